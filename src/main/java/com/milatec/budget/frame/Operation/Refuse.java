/*
 * A modal dialog that sends back ("退回") the bills selected in the main panel's bill table,
 * together with a required remark. The constructor builds the layout from an XML description and
 * routes every button to click. It also totals the money of the selected rows and shows that total
 * in the current unit. Pressing OK starts a thread named "save", whose run converts the shared
 * bill table to the base unit and sends the workflow data to op.audit. It then converts the table
 * back and refreshes the main panel whether or not the audit succeeds.
 */
package com.milatec.budget.frame.Operation;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.NumberUtils;
import com.milatec.budget.util.ProgressFrame;
import com.milatec.budget.util.RefAdapter;
import com.milatec.budget.util.Remark;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JDialog;

/**
 * 编制模块 退回 界面
 */

public class Refuse extends JDialog implements Runnable {
    private BGPanel bgMain; //编制模块 主界面
    /**
     * 单据金额Label
     */
    public FLabel bill_money;
    /**
     * 金额单位Label
     */
    private FLabel money;
    /**
     * 退回意见
     */
    private FTextArea remark;
    /**
     * 常用意见
     */
    private Remark remark_menu;
    /**
     * 是否保存意见复选框
     */
    private FCheckBox is_save;
    /**
     * 单据表
     */
    private FListPanel table;
    /**
     * 业务层
     */
    private InputOperation op;
    /**
     * 模块代码
     */
    private String moduleId;
    /**
     * 操作类型
     */
    private String action_type;
    /**
     * 单位
     */
    private String current_unit;

    /**
     *
     * @param bgMain BGPanel
     * @param action_type String
     */
    public Refuse(BGPanel bgMain, String action_type) {
        // The dialog is modal and owned by Global.mainFrame, so the main window is blocked while
        // it is open.
        super(Global.mainFrame, "退回", true);
        this.bgMain = bgMain;
        moduleId = bgMain.getModuleID();
        // This is the same table object as bgMain.billTable; run converts its amounts in place, so
        // the main panel sees every unit change.
        this.table = bgMain.billTable;
        this.action_type = action_type;
        this.op = bgMain.op;
        current_unit = bgMain.current_unit;
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        try {
            UIControlFactory factory = new UIControlFactory("com/milatec/budget/frame/xml/checkcancel.xml");
            this.getContentPane().add((FPanel) factory.createControlById("panel"));
            // Every control of type "button" in the layout gets a listener; click tells them apart
            // by id, so a new button needs an id that click handles.
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; list != null && i < list.size(); i++) {
                ((com.milatec.pf.control.FButton) list.get(i)).
                        addActionListener(new RefAdapter(this));
            }
            List list_panel = UITools.getControlById(this, "panel");
            FPanel panel = (FPanel) list_panel.get(0);
            this.remark = (FTextArea) panel.getSubControl("remark");
            this.bill_money = (FLabel) panel.getSubControl("bill_money");
            // An exception anywhere in this block, such as a null money value or a non-numeric
            // current_unit, is only printed, and the remaining setup steps are skipped.
            List listData = table.getSelectedData();
            Double total_money = new Double(0);
            for (int i = 0; i < listData.size(); i++) {
                Object money = ((XMLData) listData.get(i)).get("total_checkmoney");
                // For each row, total_checkmoney is used unless it is null, "0" or parses to zero.
                // For example, "0.00" parses to 0, so total_money is used for that row instead.
                if (money == null || money.toString().equalsIgnoreCase("0") ||
                    Double.valueOf(money.
                                   toString()).doubleValue() == 0) {
                    money = ((XMLData) listData.get(i)).get("total_money");
                }
                total_money = new Double(total_money.doubleValue() +
                                         Double.valueOf(money.toString()).
                                         doubleValue());
            }
            total_money = new Double(NumberUtils.bitToFloat(total_money.
                    doubleValue(), 2));
            // The BigDecimal step fixes the display at two decimals and avoids exponent form. For
            // example, a total of 1.0E7 shows as "10000000.00" and 12.5 shows as "12.50".
            this.bill_money.setTitle(new BigDecimal(total_money.toString()).
                                     setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
            this.bill_money.setForeground(Color.blue);
            this.money = (FLabel) panel.getSubControl("money");
            money.setTitle(UnitConvert.getUnitName(Integer.valueOf(current_unit)));
            this.is_save = (FCheckBox) panel.getSubControl("is_save");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Dimension d = new Dimension(500, 280);
        this.setSize(d);
        remark_menu = new Remark(1, remark, d.width, 200);
        remark.setValue(remark_menu.getFirstValue());
        // The dialog is centred horizontally and placed one third of the way down. On a 1920x1080
        // screen that gives x=(1920-500)/2=710 and y=(1080-280)/3=266.
        this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width -
                          d.width) / 2,
                         (Toolkit.getDefaultToolkit().getScreenSize().height -
                          d.height) / 3);
        this.setResizable(false);
        // Because the dialog is modal, this call blocks the constructor until the dialog is
        // disposed.
        setVisible(true);
    }

    /**
     * 按钮点击事件
     * @param e ActionEvent
     * @throws Exception
     */
    public void click(ActionEvent e) throws Exception {
        String id = "";
        try {
            // The id is read by reflection because the event source type is not fixed. A source
            // without getId, or a failed invoke, is logged and the click is ignored.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("btn_ok")) { //确认
            // Saving runs off the event thread so the progress frame can show. run only acts when
            // the thread name is "save", so the two names must match.
            Thread save = new Thread(this, "save");
            save.start();
        } else if (id.equalsIgnoreCase("btn_cancel")) { //取消
            this.dispose();
        } else if (id.equalsIgnoreCase("btn_kh")) { //常用意见菜单
            // Opens the saved-remarks menu at the dialog's bottom-left corner.
            remark_menu.show(this, 0, this.getHeight());
        }
    }

    /**
     * 线程运行
     */
    public void run() {
        // Any other thread name makes run do nothing.
        if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
            try {
                //金额从当前单位换算为基本单位
                UnitConvert.convertData(Integer.valueOf(
                        current_unit), 0,
                        new FListPanel[]{bgMain.billTable});
                // A null or empty remark throws here, and the catch block shows the message while
                // leaving the dialog open for another try.
                if (remark.getValue() == null || remark.getValue().toString().equalsIgnoreCase("")) {
                    throw new Exception("退回意见不能为空！");
                }
                XMLData wfData = op.getwfData(bgMain, bgMain.vw_bill_name);
                List list = wfData.getRecordList();
                // Every workflow record gets check_money "0", and each selected bill gets
                // total_checkmoney "0", before they are passed to audit.
                for (int j = 0; j < list.size(); j++) {
                    ((XMLData) list.get(j)).put("check_money", "0");
                }
                wfData.put("operation_name", "退回");
                wfData.put("action_type", action_type);
                wfData.put("operation_remark", this.remark.getValue());
                wfData.put("vw_bill_name", bgMain.vw_bill_name);
                wfData.put("vw_name", this.bgMain.vw_name);
                wfData.put("table_bill_name", this.bgMain.table_bill_name); //单据主表
                wfData.put("table_name", this.bgMain.table_name);
                wfData.put("mapping_bill", this.bgMain.mapping_bill);
                wfData.put("mapping", this.bgMain.mapping);
                List bill_list = bgMain.billTable.getSelectedData();
                for (int i = 0; i < bill_list.size(); i++) {
                    XMLData data = (XMLData) bill_list.get(i);
                    data.put("total_checkmoney", "0");
                }
                op.audit(bill_list, wfData, false);
                //金额换回当前单位
                UnitConvert.convertData(0, Integer.valueOf(current_unit),
                        new FListPanel[]{bgMain.billTable});
                // The remark is stored as a common remark only when the box is ticked and only
                // after audit has succeeded.
                if ( (Boolean) this.is_save.getValue()) {
                    remark_menu.saveRemark();
                }
                // On success the progress frame and dialog close first, then the message shows,
                // and then the main panel reloads and its detail table is cleared.
                pf.dispose();
                this.dispose();
                new MessageBox("指标已成功退回！", 2, 1).show();
                bgMain.refresh();
                bgMain.detailTable.removeData();
            } catch (Exception e1) {
                // On failure the dialog stays open. The cursor is restored, amounts are converted
                // back, and the main panel is refreshed before the error message is shown.
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                pf.dispose();
                //金额换回当前单位
                UnitConvert.convertData(0, Integer.valueOf(current_unit),
                                        new FListPanel[]{bgMain.billTable});
                bgMain.refresh();
                bgMain.detailTable.removeData();
                new MessageBox(e1.getMessage(), 2, 1).show();
            }
        }
    }
}
