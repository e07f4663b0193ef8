/*
 * Marks the bill table's selected bills as effective and submits them through the workflow audit
 * on a background thread. actionPerformed builds the workflow payload from the module panel, flags
 * every record with is_end "1" and copies the panel's view, table and mapping names onto it. It
 * then starts a thread named "audit" on this same object. On that thread, run passes the payload
 * to the operation's audit, then refreshes the panel and clears the detail table. The op, wfData
 * and bgMain fields carry state from actionPerformed to run, so run depends on a finished
 * actionPerformed.
 */
package com.milatec.budget.action;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.ProgressFrame;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.List;

public class InsureAction extends CommonAction implements Runnable {
    /**
     * Operation object taken from the panel and used by run.
     */
    private InputOperation op;

    private XMLData wfData;

    private BGPanel bgMain;

    public InsureAction() {
    }

    public void actionPerformed(ActionEvent e) {
        bgMain = (BGPanel) getModulePanel();
        op = bgMain.op;

        // When nothing is selected, no workflow data is fetched and only a prompt is shown.
        List dataList = bgMain.billTable.getSelectedData();
        if (dataList.size() > 0) {
            try {
                // 获取工作流数据
                this.wfData = op.getwfData(bgMain, bgMain.vw_bill_name);

                List list = wfData.getRecordList();
                // Every record returned by getwfData is marked is_end "1" before submission.
                for (int j = 0; j < list.size(); j++) {
                    XMLData data = (XMLData) list.get(j);
                    data.put("is_end", "1");
                }

                // 添加操作参数
                wfData.put("operation_name", "指标生效");
                wfData.put("action_type", this.getActionType());
                wfData.put("vw_bill_name", bgMain.vw_bill_name);
                wfData.put("vw_name", bgMain.vw_name);
                wfData.put("table_bill_name", bgMain.table_bill_name);
                wfData.put("table_name", bgMain.table_name);
                wfData.put("mapping_bill", bgMain.mapping_bill);
                wfData.put("mapping", bgMain.mapping);

                // 多线程处理
                Thread audit = new Thread(this, "audit");
                audit.start();
            } catch (Exception ex) {
                // If building the payload fails, the error is shown and no thread is started.
                new MessageBox(ex.getMessage(), 2, 1).show();
            }
        } else {
            new MessageBox("请选择您要生效的数据！", 2, 1).show();
        }
    }

    public void run() {
        if (Thread.currentThread().getName().equalsIgnoreCase("audit")) {
            Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            ProgressFrame pf = new ProgressFrame(Global.mainFrame, "正在提交数据，请稍候......", false);
            try {
                op.audit(null, this.wfData, true);
                bgMain.refresh();
                bgMain.detailTable.removeData();
                pf.dispose();
                new MessageBox("指标生效成功！", 2, 1).show();
                Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            } catch (Exception e) {
                pf.dispose();
                Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                bgMain.refresh();
                bgMain.detailTable.removeData();
                e.printStackTrace();
                new MessageBox(e.getMessage(), 2, 1).show();
            }
        }
    }
}
