/*
 * Stand-in for the host platform (com.milatec.pf): a query form; its condition is one clause a filled control:
 * " and alias.id like '%text%'" for text, " and alias.id = 'value'" otherwise.
 */
package com.milatec.pf.gl.viewer;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.gl.dao.ConditionObj;

import java.util.List;

public class FQueryPanel extends FInputPanel {

    public String getCondition(String alias) {
        return condition(alias).toString();
    }

    public Object getBalanceConditionObj() {
        return condition(null);
    }

    private ConditionObj condition(String alias) {
        ConditionObj condition = new ConditionObj();
        List controls = getSubControls();
        for (int i = 0; i < controls.size(); i++) {
            Control control = (Control) controls.get(i);
            Object value = control.getValue();
            if (value == null || value.toString().trim().length() == 0)
                continue;
            String field = (alias == null || alias.length() == 0 ? "" : alias + ".") + control.getId();
            boolean text = control.getClass() == FTextField.class;
            condition.add(field, text ? "like" : "=", text ? "%" + value.toString().trim() + "%" : value.toString());
        }
        return condition;
    }
}
