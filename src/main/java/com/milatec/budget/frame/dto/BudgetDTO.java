/*
 * Voucher data object that adds a budget adjustment value and a budget type code to the inherited
 * voucher fields.
 */
package com.milatec.budget.frame.dto;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.XMLData;

public class BudgetDTO
    extends FVoucherDTO {
    private String budget_adjust = "";
    private String budgettype_code = "";

    public BudgetDTO() {
    }

    public String getBudget_adjust() {
        return budget_adjust;
    }

    public void setBudget_adjust(String budget_adjust) {
        this.budget_adjust = budget_adjust;
    }

    public void copy(XMLData data) {
        super.copy(data);
        // copy fills the inherited fields first and then takes budget_adjust only when the key is
        // present, so a missing key keeps the empty default; budgettype_code is never read here.
        if (data.get("budget_adjust") != null) {
            setBudget_adjust(data.get("budget_adjust").toString());
        }
    }

    public String getBudgettype_code() {
        return budgettype_code;
    }

    public void setBudgettype_code(String budgettype_code) {
        this.budgettype_code = budgettype_code;
    }

}
