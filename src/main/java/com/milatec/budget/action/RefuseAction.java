package com.milatec.budget.action;

import com.milatec.budget.frame.Operation.Refuse;
import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;

import java.awt.event.ActionEvent;

//退回操作
public class RefuseAction extends CommonAction {

    public RefuseAction() {
    }

    public void actionPerformed(ActionEvent e) {
        // 判断是否选择数据
        if (((BGPanel) this.getModulePanel()).billTable.getSelectedData()
            .size() > 0) {
            new Refuse((BGPanel) this.getModulePanel(), this.getActionType());
        } else {
            new MessageBox("请选择您要退回的数据！", 2, 1)
                .show();
        }
    }
}
