package com.milatec.budget.action;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.frame.ui.OBManager;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.pf.framework.systemmanager.CommonAction;

import java.awt.event.ActionEvent;

//操作附件
public class OBAction extends CommonAction {

    private InputOperation op;

    public OBAction() {
    }

    public void actionPerformed(ActionEvent e) {
        BGPanel bgMain = (BGPanel) getModulePanel();
        op = bgMain.op;
        if (getParameter("operation_name").toString().equalsIgnoreCase("modify")) {
            new OBManager(op, "demo_file");
            // 删除临时文件
            op.deleteAllFile();
        } else if (getParameter("operation_name").toString().equalsIgnoreCase(
            "replace")) {

            String initFile1 = System.getProperty("user.dir")
                + System.getProperty("file.separator") + "123.doc";
            String initFile2 = System.getProperty("user.dir")
                + System.getProperty("file.separator") + "222.xls";
            String fileNamePaths[] = { initFile1, initFile2 };

            op.getOBByFileId("demo_file");
        }

    }
}
