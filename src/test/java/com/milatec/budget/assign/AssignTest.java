package com.milatec.budget.assign;

import static org.junit.Assert.assertEquals;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.assign.ui.EBInput;
import com.milatec.budget.assign.ui.EBModify;
import com.milatec.budget.assign.ui.UTBInput;
import com.milatec.budget.assign.ui.UTBModify;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;

import org.junit.Test;

/**
 * 指标分配：处室分配单（新增、修改）、单位追加单，来源的可用金额随之变化
 */
public class AssignTest extends BudgetTestCase {

    /** the up (source) and down (detail) tables of an allocation dialog */
    private static FListPanel[] tables(Container dialog) {
        List tables = UITools.getControlByType(dialog, "listpanel");
        return new FListPanel[] {(FListPanel) tables.get(0), (FListPanel) tables.get(1)};
    }

    private static void pressIn(Container dialog, String id) {
        press((FButton) UITools.getFirstControlById(dialog, id));
    }

    /** chooses the node of that text in the tree of a tree-assist input */
    private static void choose(FTreeAssistInput input, final String node) throws Exception {
        press(button(input, "…"));
        final JDialog dialog = waitForWindow(JDialog.class, input.getTitle());
        onEdt(new Callable<Object>() {
            public Object call() {
                FTree tree = find(dialog, FTree.class);
                for (int i = 0; i < tree.getRowCount(); i++)
                    if (tree.getPathForRow(i).getLastPathComponent().toString().endsWith(node))
                        tree.setSelectionRow(i);
                return null;
            }
        });
        press(button(dialog, "确定"));
    }

    private static int usedOf(String sumId) {
        return db().queryForObject("select use_money from budget_gl_balance where sum_id=?", Integer.class, sumId).intValue();
    }

    @Test
    public void allocationDrawsOnTheSourceAndItsModificationReleasesTheOldAmount() throws Exception {
        BGMain main = openMain("102");
        press(toolbar(main, "分配"));
        final EBInput input = waitForWindow(EBInput.class, null);
        final FListPanel[] t = tables(input);
        assertEquals(5, t[0].getRowCount());

        choose((FTreeAssistInput) UITools.getFirstControlById(input, "sfile"), "财预［2026］31号");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return t[0].getRowCount() == 1;
            }
        });

        clickRow(t[0], 0, MouseEvent.BUTTON1);
        pressIn(input, "btn_increase");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return t[1].getRowCount() == 1;
            }
        });
        assertEquals("BS201", t[1].getDataByIndex(0).get("bs_id"));
        assertEquals("专项经费", t[1].getDataByIndex(0).get("bis_id"));
        // the unit is chosen in the cell's tree, where a unit without children there is a leaf
        clickRow(t[1], 0, MouseEvent.BUTTON1);
        choose((FTreeAssistInput) t[1].getSubControl("en_id_sub"), "区县单位");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "EN900".equals(t[1].getDataByIndex(0).get("en_id"));
            }
        });
        // a unit the tree does not hold (as batch entry puts in) stays through an edit of its cell
        edit(t[1], 0, "en_id", "EN001");
        clickRow(t[1], 0, MouseEvent.BUTTON1);
        onEdt(new Callable<Object>() {
            public Object call() {
                t[1].stopEditing();
                return null;
            }
        });
        assertEquals("EN001", t[1].getDataByIndex(0).get("en_id"));
        set(input, "file_pre", "财预");
        set(input, "file_num", "40");
        set(input, "file_title", "分配教育专项");
        set(input, "remark", "分配区县");
        pressIn(input, "btn_save");
        assertEquals("金额不能为空！！！", answer(true));
        edit(t[1], 0, "budget_money", new Double(800000));
        pressIn(input, "btn_save");
        assertEquals("录入总金额 不能超出剩余金额！", answer(true));
        edit(t[1], 0, "budget_money", new Double(200000));
        pressIn(input, "btn_save");
        assertEquals("保存成功！", answer(true));
        assertEquals(500000, usedOf("S031-1"));
        assertEquals("S031-1", db().queryForObject("select v.fromctrlid from vw_budget_voucher v where v.file_name="
                + "'财预［2026］40号' and v.module_id='102' and v.billtype_code='171' and v.wf_node='001'", String.class));

        selectBill(main, "001", "121-2026-0002");
        press(toolbar(main, "修改"));
        final EBModify modify = waitForWindow(EBModify.class, null);
        final FListPanel[] m = tables(modify);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return m[1].getRowCount() == 1;
            }
        });
        edit(m[1], 0, "budget_money", new Double(250000));
        pressIn(modify, "btn_save");
        assertEquals("修改成功！", answer(true));
        assertEquals(550000, usedOf("S031-1"));

        selectBill(main, "001", "121-2026-0002");
        press(toolbar(main, "删除"));
        answer(true);
        assertEquals("指标删除成功！", answer(true));
        assertEquals(300000, usedOf("S031-1"));
    }

    @Test
    public void unitAppendUsesTheUsersGrant() throws Exception {
        BGMain main = openMain("103");
        press(toolbar(main, "追加"));
        final UTBInput input = waitForWindow(UTBInput.class, null);
        final FListPanel[] t = tables(input);
        assertEquals(1, t[0].getRowCount());
        clickRow(t[0], 0, MouseEvent.BUTTON1);
        pressIn(input, "btn_increase");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return t[1].getRowCount() == 1;
            }
        });
        edit(t[1], 0, "en_id", "EN001");
        edit(t[1], 0, "budget_money", new Double(30000));
        set(input, "file_pre", "财教");
        set(input, "file_num", "5");
        set(input, "file_title", "单位追加");
        set(input, "remark", "教育局");
        pressIn(input, "btn_save");
        assertEquals("保存成功！", answer(true));
        assertEquals(30000, db().queryForObject("select used_money from budget_grant where grant_id='G001'",
                Integer.class).intValue());
        assertEquals("181", db().queryForObject("select billtype_code from budget_voucher where fromctrlid='S101-1'"
                + " and module_id='103'", String.class));

        // the grant used up (by other appends), the bill is still modified on it
        db().update("update budget_grant set used_money=budget_money where grant_id='G001'");
        selectBill(main, "001", db().queryForObject("select b_voubill_no from budget_voucher_bill where b_voubill_id="
                + "(select max(b_voubill_id) from budget_voucher where fromctrlid='S101-1')", String.class));
        press(toolbar(main, "修改"));
        final UTBModify modify = waitForWindow(UTBModify.class, null);
        final FListPanel[] m = tables(modify);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return m[0].getRowCount() == 1 && m[1].getRowCount() == 1;
            }
        });
        edit(m[1], 0, "budget_money", new Double(20000));
        pressIn(modify, "btn_save");
        assertEquals("修改成功！", answer(true));
        assertEquals(90000, db().queryForObject("select used_money from budget_grant where grant_id='G001'",
                Integer.class).intValue());
    }
}
