/*
 * Opens a saved bill in the Modify window from the main window, changes, deletes and adds detail
 * rows, and checks the stored result. It also checks that a voided bill is refused. The attachment
 * row inserted before openMain belongs to file F003 and must appear in the attachment list of the
 * opened bill.
 */
package com.milatec.budget.input;

import static org.junit.Assert.assertEquals;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.budget.input.ui.Modify;
import com.milatec.budget.util.InputOB;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 单据修改：改、增、删明细后保存；已作废的单据不能修改；原件随文号带回
 */
public class ModifyTest extends BudgetTestCase {
    private static BGMain main;

    @BeforeClass
    public static void openModule() throws Exception {
        // Name and type are stored in separate columns; the attachment list shows them joined as
        // 批复.txt.
        db().update("insert into budget_ob (ob_id,file_id,ob_name,ob_type,ob) values ('OB1','F003','批复','txt',X'41')");
        main = openMain("101");
    }

    @Test
    public void changedAddedAndDeletedRowsAreSaved() throws Exception {
        selectBill(main, "001", "111-2026-0003");
        press(toolbar(main, "修改"));
        final Modify modify = waitForWindow(Modify.class, null);
        final FTable table = (FTable) UITools.getControlByType(modify, "listpanel").get(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 2;
            }
        });

        press((FButton) UITools.getFirstControlById(modify, "btn_ob"));
        final InputOB ob = waitForWindow(InputOB.class, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ob.oblist.getModel().getSize() == 1 && "批复.txt".equals(ob.oblist.getModel().getElementAt(0));
            }
        });
        press((FButton) UITools.getFirstControlById(ob, "btn_close"));

        // After this edit, row 1 is deleted and a new row is added. The count returns to 2, and
        // the new row has no b_vou_id yet.
        edit(table, 0, "budget_money", new Double(15000));
        onEdt(new Callable<Object>() {
            public Object call() {
                table.setRowSelectionInterval(1, 1);
                return null;
            }
        });
        press((FButton) UITools.getFirstControlById(modify, "btn_delete"));
        press((FButton) UITools.getFirstControlById(modify, "btn_increase"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 2 && table.getDataByIndex(1).get("b_vou_id") == null;
            }
        });
        edit(table, 1, "en_id", "EN003");
        edit(table, 1, "budget_money", new Double(500));
        press((FButton) UITools.getFirstControlById(modify, "btn_save"));
        assertEquals("保存成功！", answer(true));

        // Rows with budget_adjust 015 are left out. Sorted by money, the added 500 row for EN003
        // comes first and the edited V003-1 with 15000 second. The 18000 row linked by src_vou_id
        // is checked too, and the single budget_ob row for F003 shows the attachment was not
        // stored twice.
        List details = db().queryForList("select * from budget_voucher where b_voubill_id='B003'"
                + " and budget_adjust<>'015' order by budget_money");
        assertEquals(2, details.size());
        assertEquals("市财政局", ((Map) details.get(0)).get("EN_NAME"));
        assertEquals(15000, ((Number) ((Map) details.get(1)).get("BUDGET_MONEY")).intValue());
        assertEquals("V003-1", ((Map) details.get(1)).get("B_VOU_ID"));
        assertEquals(18000, db().queryForObject("select budget_money from budget_voucher where src_vou_id='V003-1'",
                Integer.class).intValue());
        assertEquals(1, db().queryForObject("select count(*) from budget_ob where file_id='F003'", Integer.class).intValue());
    }

    @Test
    public void aVoidedBillIsRefused() throws Exception {
        // The bill under node 103 is voided, so 修改 answers with the "first row deleted or voided"
        // message instead of opening Modify.
        selectBill(main, "103", "111-2026-0030");
        press(toolbar(main, "修改"));
        assertEquals("你选择的第1条数据已经被删除或已作废！", answer(true));
    }
}
