package com.milatec.budget.action;

import com.milatec.budget.adjust.ui.BABetween;
import com.milatec.budget.adjust.ui.BAStraight;
import com.milatec.budget.assign.ui.EBModify;
import com.milatec.budget.assign.ui.UTBModify;
import com.milatec.budget.bgcontrol.ui.ControlModify;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.input.ui.Modify;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.XMLData;

import java.awt.event.ActionEvent;
import java.util.List;

public class ModifyAction extends CommonAction {

    public ModifyAction() {
    }

    public void actionPerformed(ActionEvent e) {
        // 判断是否选择了指标单
        if (((BGPanel) this.getModulePanel()).billTable.getSelectedData().size() == 0) {
            new MessageBox("请选择您要修改的指标单！", 2, 1)
                .show();
            return;
        }

        // 判断选择的指标单的状态，不能选择已删除或已作废的指标单
        List list = ((BGPanel) this.getModulePanel()).billTable.getSelectedData();
        for (int i = 0; i < list.size(); i++) {
            try {
                XMLData billdata = ((BGPanel) this.getModulePanel()).op
                    .getBillById(((XMLData) list.get(i)).get("b_voubill_id")
                        .toString(), "001",
                        ((BGPanel) this.getModulePanel()).vw_bill_name);
                if (billdata.get("bill_status").toString()
                    .equalsIgnoreCase("0")) {
                    new MessageBox("你选择的第" + (i + 1) + "条数据已经被删除或已作废！", 2, 1).show();
                    return;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        if (((BGPanel) this.getModulePanel()).billTable.getSelectedData().size() == 1) {

            String billtype = "";
            String inputtype = "";
            XMLData xmlData = (XMLData) ((BGPanel) this.getModulePanel()).billTable
                .getSelectedData().get(0);
            if (xmlData != null && !xmlData.isEmpty()) {
                if (xmlData.containsKey("billtype_code")
                    && xmlData.get("billtype_code") != null) {
                    billtype = xmlData.get("billtype_code").toString();
                }
                if (xmlData.containsKey("input_type")
                    && xmlData.get("input_type") != null) {
                    inputtype = xmlData.get("input_type").toString();
                }
            }
            if (billtype.equalsIgnoreCase("111")) {
                new Modify((BGPanel) this.getModulePanel(), "111",
                    this.getActionType());
            }
            else if (billtype.equalsIgnoreCase("121")
                && inputtype.equalsIgnoreCase("0")) {
                new Modify((BGPanel) this.getModulePanel(), "121",
                    this.getActionType());
            }
            else if (billtype.equalsIgnoreCase("121")
                && inputtype.equalsIgnoreCase("1")) {
                new EBModify((BGPanel) this.getModulePanel());
            }
            else if (billtype.equalsIgnoreCase("121")
                && inputtype.equalsIgnoreCase("2")) {
                // 不处理
            }
            else if (billtype.equalsIgnoreCase("131")
                && inputtype.equalsIgnoreCase("0")) {
                new Modify((BGPanel) this.getModulePanel(), "131",
                    this.getActionType());
            }
            else if (billtype.equalsIgnoreCase("131")
                && inputtype.equalsIgnoreCase("1")) {
                new UTBModify((BGPanel) this.getModulePanel());
            }
            else if (billtype.equalsIgnoreCase("131")
                && inputtype.equalsIgnoreCase("2")) {
                // 不处理
            }

            if ("112".equals(billtype) || "122".equals(billtype)
                || "132".equals(billtype)) {
                new BAStraight((BGMain) this.getModulePanel(), xmlData);
            }

            if ("113".equals(billtype) || "123".equals(billtype)
                || "133".equals(billtype)) {
                new BABetween((BGMain) this.getModulePanel(), xmlData);
            }

            if (billtype.equals("151")) {
                if (inputtype.equalsIgnoreCase("0")) {
                    new ControlModify((BGPanel) this.getModulePanel(), billtype, this.getActionType());
                }
                else {
                    // 不处理
                }

            }

        } else {
            new MessageBox("请只选择一条您要修改的指标单！", 2, 1)
                .show();
        }
    }
}
