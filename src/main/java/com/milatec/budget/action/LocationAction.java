package com.milatec.budget.action;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.util.Location;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;

import java.awt.event.ActionEvent;

public class LocationAction extends CommonAction {

    private static final long serialVersionUID = -6962954052616815164L;

    public LocationAction() {
    }

    public void actionPerformed(ActionEvent e) {
        BGPanel bgMain = (BGPanel) getModulePanel();
        try {
            new Location(bgMain.billTable, "定位");
        } catch (Exception ex) {
            new MessageBox(ex.getMessage(), 2, 1).show();
        }

    }

}
