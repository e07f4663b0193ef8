/*
 * Drives the budget grant screen (module 401) and the grant query screen (module 402) through
 * their Swing controls. Each step selects rows on the event thread, edits a cell, presses a
 * toolbar button and reads the resulting message with answer. It then checks the amounts stored in
 * budget_gl_balance and budget_grant. The row helper finds a table row by a key column, so the
 * steps do not depend on the order in which rows are shown.
 */
package com.milatec.budget.assign;

import static org.junit.Assert.assertEquals;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.assign.ui.BAQuery;
import com.milatec.budget.assign.ui.BGAccredit;
import com.milatec.budget.assign.ui.BGAuser;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * 指标授权：授权（不能超过可授权金额）、批量授权、取消授权（已用的不能取消，不能超过余额）
 */
public class GrantTest extends BudgetTestCase {

    /**
     * Reads the used amount recorded on a source balance row; the tests compare it before and
     * after an action to see how much was granted or returned.
     */
    private static int used(String sumId) {
        return db().queryForObject("select use_money from budget_gl_balance where sum_id=?", Integer.class, sumId).intValue();
    }

    @Test
    public void grantsAreLimitedToWhatIsLeftAndBatchGrantTakesTheRest() throws Exception {
        final BGAccredit module = (BGAccredit) open("401");
        final int source = row(module.leflist, "sum_id", "S101-1");
        assertEquals(2, module.rightlist.getRowCount());
        // Row selection is changed on the event thread through onEdt; the selected source row on
        // the left and the user row on the right decide where the grant goes.
        onEdt(new Callable<Object>() {
            public Object call() {
                module.leflist.setRowSelectionInterval(source, source);
                module.rightlist.setRowSelectionInterval(1, 1);
                return null;
            }
        });
        // 250000 is refused as above the grantable limit; 50000 is then accepted, after which
        // use_money of S101-1 reads 150000 and U002's grant row holds 50000.
        edit(module.rightlist, 1, "budget_money", new Double(250000));
        press(toolbar(module, "授权"));
        assertEquals("授权失败 金额超出最大限额！", answer(true));
        edit(module.rightlist, 1, "budget_money", new Double(50000));
        press(toolbar(module, "授权"));
        assertEquals("授权成功！", answer(true));
        assertEquals(150000, used("S101-1"));
        assertEquals(50000, db().queryForObject("select budget_money from budget_grant where user_id='U002'",
                Integer.class).intValue());

        onEdt(new Callable<Object>() {
            public Object call() {
                module.leflist.setRowSelectionInterval(source, source);
                return null;
            }
        });
        // Batch grant opens a user dialog; after a user is chosen and confirmed, the source's used
        // amount rises from 150000 to 300000.
        press(toolbar(module, "批量授权"));
        BGAuser user = waitForWindow(BGAuser.class, null);
        set(user, "user", "张会计");
        press((FButton) UITools.getFirstControlById(user, "btn_ok"));
        assertEquals("授权成功！", answer(true));
        assertEquals(300000, used("S101-1"));
        // The left list is expected to settle at two rows; it is polled because the list can
        // refresh after the success message has been read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return module.leflist.getRowCount() == 2;
            }
        });
    }

    @Test
    public void cancelRefusesUsedGrantsAndAmountsAboveTheRest() throws Exception {
        // Seeds G009, an unused grant of 50000, marks G001 as partly used, and adds the same 50000
        // to the balance's used amount; before records the resulting figure.
        db().update("insert into budget_grant (grant_id,sum_id,user_id,user_code,user_name,budget_money,used_money,set_year)"
                + " values ('G009','S101-1','U002','002','李处长',50000,0,'2026')");
        db().update("update budget_grant set used_money=10 where grant_id='G001'");
        db().update("update budget_gl_balance set use_money=use_money+50000 where sum_id='S101-1'");
        final int before = used("S101-1");
        final BAQuery module = (BAQuery) open("402");
        final int used = row(module.queryPanel, "grant_id", "G001");
        final int rest = row(module.queryPanel, "grant_id", "G009");
        onEdt(new Callable<Object>() {
            public Object call() {
                module.queryPanel.setRowSelectionInterval(used, used);
                return null;
            }
        });
        press(toolbar(module, "取消授权"));
        assertEquals("金额已使用,不能取消授权 ！", answer(true));
        onEdt(new Callable<Object>() {
            public Object call() {
                module.queryPanel.setRowSelectionInterval(rest, rest);
                return null;
            }
        });
        // only_money is the amount to cancel: 60000 is more than G009's 50000 and is refused,
        // while 20000 is accepted, leaving 50000 - 20000 = 30000 on the grant and lowering the
        // balance's used amount by 20000.
        edit(module.queryPanel, rest, "only_money", new Double(60000));
        press(toolbar(module, "取消授权"));
        assertEquals("金额不足 ！", answer(true));
        edit(module.queryPanel, rest, "only_money", new Double(20000));
        press(toolbar(module, "取消授权"));
        assertEquals("取消授权成功！", answer(true));
        assertEquals(30000, db().queryForObject("select budget_money from budget_grant where grant_id='G009'",
                Integer.class).intValue());
        assertEquals(before - 20000, used("S101-1"));
    }

    /**
     * Scans rows in order and returns the first whose column equals id; when no row matches it
     * throws AssertionError carrying the id, so a missing fixture row fails the test at once.
     */
    private static int row(FTable table, String key, String id) {
        for (int i = 0; i < table.getRowCount(); i++)
            if (id.equals(table.getDataByIndex(i).get(key)))
                return i;
        throw new AssertionError(id);
    }
}
