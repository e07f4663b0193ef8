/*
 * Exercises the allocation dialogs of the budget main window, checking that sources are drawn on
 * and released correctly. It covers an allocation in module 102, an append on a user's grant in
 * module 103, unsaved details staying on their source row, and a tree check editor. Each dialog
 * has a source table above a detail table. A source row is clicked, btn_increase adds a detail,
 * the detail is filled in, and the dialog is saved. The test then reads use_money of
 * budget_gl_balance or used_money of budget_grant to see the source drawn on when saved, and
 * released again on modification and on deletion. Each test opens its own main window.
 */
package com.milatec.budget.assign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.assign.ui.EBInput;
import com.milatec.budget.assign.ui.EBModify;
import com.milatec.budget.assign.ui.UTBInput;
import com.milatec.budget.assign.ui.UTBModify;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * 指标分配：处室分配单（新增、修改）、单位追加单，来源的可用金额随之变化
 */
public class AssignTest extends BudgetTestCase {

    /** the up (source) and down (detail) tables of an allocation dialog */
    private static FListPanel[] tables(Container dialog) {
        // Takes the first two list panels of the dialog in the order they were found, the source
        // first and the detail second.
        List tables = UITools.getControlByType(dialog, "listpanel");
        return new FListPanel[] {(FListPanel) tables.get(0), (FListPanel) tables.get(1)};
    }

    private static void pressIn(Container dialog, String id) {
        press((FButton) UITools.getFirstControlById(dialog, id));
    }

    /** chooses the node of that text in the tree of a tree-assist input */
    private static void choose(FTreeAssistInput input, final String node) throws Exception {
        // Opens the tree through the … button of the input, then works inside the dialog titled
        // like the input.
        press(button(input, "…"));
        final JDialog dialog = waitForWindow(JDialog.class, input.getTitle());
        onEdt(new Callable<Object>() {
            public Object call() {
                FTree tree = find(dialog, FTree.class);
                // Every row whose text ends with the node is selected in turn, so when several
                // match, the last one stays selected.
                for (int i = 0; i < tree.getRowCount(); i++)
                    if (tree.getPathForRow(i).getLastPathComponent().toString().endsWith(node))
                        tree.setSelectionRow(i);
                return null;
            }
        });
        // 确定 hands the selected node back to the input.
        press(button(dialog, "确定"));
    }

    /**
     * Returns the index of the source row with this sum_id, or throws an AssertionError naming the
     * sum_id when no row holds it.
     */
    private static int row(FListPanel table, String sumId) {
        for (int i = 0; i < table.getRowCount(); i++)
            if (sumId.equals(table.getDataByIndex(i).get("sum_id")))
                return i;
        throw new AssertionError(sumId);
    }

    /** a detail added on one source row; another row clicked and the save agreed to fails: the detail stays */
    private static void failedSaveOnChangingRowsKeepsTheDetail(Container dialog, final FListPanel[] t, final int from,
            int to) throws Exception {
        // Adds one detail on the from row, then clicks the to row, which makes the dialog ask
        // whether to save that detail.
        clickRow(t[0], from, MouseEvent.BUTTON1);
        pressIn(dialog, "btn_increase");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return t[1].getRowCount() == 1;
            }
        });
        clickRow(t[0], to, MouseEvent.BUTTON1);
        // Agreeing to save fails because no prefix was filled in. The detail must still be there
        // and the source selection back on from, both read on the event thread.
        assertEquals("上条指标新分配了 1 条指标，是否保存？", answer(true));
        assertEquals("没有填写前缀 ！", answer(true));
        assertTrue(onEdt(new Callable<Boolean>() {
            public Boolean call() {
                return t[1].getRowCount() == 1 && t[0].getCurrentRowIndex() == from;
            }
        }).booleanValue());
    }

    /**
     * Spring's queryForObject throws unless exactly one row matches, so the sum_id must name a
     * single balance record.
     */
    private static int usedOf(String sumId) {
        return db().queryForObject("select use_money from budget_gl_balance where sum_id=?", Integer.class, sumId).intValue();
    }

    @Test
    public void allocationDrawsOnTheSourceAndItsModificationReleasesTheOldAmount() throws Exception {
        BGMain main = openMain("102");
        press(toolbar(main, "分配"));
        final EBInput input = waitForWindow(EBInput.class, null);
        final FListPanel[] t = tables(input);
        // Five source rows show before filtering, and choosing file number 31 narrows them to the
        // one row from that file.
        assertEquals(5, t[0].getRowCount());
        String billNo = ((FLabel) UITools.getFirstControlById(input, "b_voubill_no")).getTitle();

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
        // The new detail takes its bs_id and bis_id from the source row.
        assertEquals("BS201", t[1].getDataByIndex(0).get("bs_id"));
        assertEquals("专项经费", t[1].getDataByIndex(0).get("bis_id"));
        // the unit is chosen in the cell's tree, where a unit without children there is a leaf
        clickRow(t[1], 0, MouseEvent.BUTTON1);
        // The unit is chosen through the sub control of the en_id cell, and choosing 区县单位 sets
        // en_id to EN900.
        choose((FTreeAssistInput) t[1].getSubControl("en_id_sub"), "区县单位");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "EN900".equals(t[1].getDataByIndex(0).get("en_id"));
            }
        });
        // a unit the tree does not hold (as batch entry puts in) stays through an edit of its cell
        edit(t[1], 0, "en_id", "EN001");
        // Clicking the cell and stopping its edit must not overwrite EN001 with a value from the
        // tree.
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
        // Save refuses an empty amount, then refuses 800000 as more than the source has left;
        // 200000 saves.
        pressIn(input, "btn_save");
        assertEquals("金额不能为空！！！", answer(true));
        edit(t[1], 0, "budget_money", new Double(800000));
        pressIn(input, "btn_save");
        assertEquals("录入总金额 不能超出剩余金额！", answer(true));
        edit(t[1], 0, "budget_money", new Double(200000));
        pressIn(input, "btn_save");
        assertEquals("保存成功！", answer(true));
        // use_money of S031-1 rises from 300000 to 500000. The new voucher is found by a file name
        // made of the prefix 财预 and number 40, and it points back to S031-1 through fromctrlid.
        assertEquals(500000, usedOf("S031-1"));
        assertEquals("S031-1", db().queryForObject("select v.fromctrlid from vw_budget_voucher v where v.file_name="
                + "'财预［2026］40号' and v.module_id='102' and v.billtype_code='171' and v.wf_node='001'", String.class));

        // The bill number read from the label before saving is used to find the new bill at node
        // 001.
        selectBill(main, "001", billNo);
        press(toolbar(main, "修改"));
        final EBModify modify = waitForWindow(EBModify.class, null);
        final FListPanel[] m = tables(modify);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return m[1].getRowCount() == 1;
            }
        });
        // Modifying to 250000 releases the old 200000 once, giving 300000 + 250000 = 550000.
        // Deleting then leaves the 300000 that was held before the allocation.
        edit(m[1], 0, "budget_money", new Double(250000));
        pressIn(modify, "btn_save");
        assertEquals("修改成功！", answer(true));
        assertEquals(550000, usedOf("S031-1"));

        selectBill(main, "001", billNo);
        press(toolbar(main, "删除"));
        answer(true);
        assertEquals("指标删除成功！", answer(true));
        assertEquals(300000, usedOf("S031-1"));
    }

    @Test
    public void unitAppendUsesTheUsersGrant() throws Exception {
        // In module 103 this user sees a single source row.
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
        // The 30000 saved is recorded in used_money of grant G001, and the voucher drawn on S101-1
        // gets bill type 181.
        assertEquals("保存成功！", answer(true));
        assertEquals(30000, db().queryForObject("select used_money from budget_grant where grant_id='G001'",
                Integer.class).intValue());
        assertEquals("181", db().queryForObject("select billtype_code from budget_voucher where fromctrlid='S101-1'"
                + " and module_id='103'", String.class));

        // the grant used up (by other appends), the bill is still modified on it
        db().update("update budget_grant set used_money=budget_money where grant_id='G001'");
        // The newest bill drawn on S101-1 is found by taking the largest b_voubill_id among its
        // vouchers.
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
        // Although used_money equals budget_money, changing 30000 to 20000 still saves. The old
        // 30000 is released and 20000 drawn, giving 90000, 10000 below the grant's budget.
        edit(m[1], 0, "budget_money", new Double(20000));
        pressIn(modify, "btn_save");
        assertEquals("修改成功！", answer(true));
        assertEquals(90000, db().queryForObject("select used_money from budget_grant where grant_id='G001'",
                Integer.class).intValue());
    }

    @Test
    public void detailsStayWithTheSourceRowTheyAreFor() throws Exception {
        BGMain main = openMain("102");
        press(toolbar(main, "分配"));
        final EBInput input = waitForWindow(EBInput.class, null);
        final FListPanel[] t = tables(input);
        // Source rows are located by their sum_id, so the test does not depend on the order of the
        // rows.
        final int first = row(t[0], "S028-1"), second = row(t[0], "S028-2");
        failedSaveOnChangingRowsKeepsTheDetail(input, t, first, second);

        // the detail deleted, the source row chosen by keyboard is the one the allocation draws on
        onEdt(new Callable<Object>() {
            public Object call() {
                // Selects the detail directly so that btn_delete removes it.
                t[1].setRowSelectionInterval(0, 0);
                return null;
            }
        });
        pressIn(input, "btn_delete");
        onEdt(new Callable<Object>() {
            public Object call() {
                // Sets the source selection without a mouse click; btn_increase must still take
                // S028-2, whose detail carries BS202.
                t[0].setRowSelectionInterval(second, second);
                return null;
            }
        });
        pressIn(input, "btn_increase");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return t[1].getRowCount() == 1 && "BS202".equals(t[1].getDataByIndex(0).get("bs_id"));
            }
        });
        edit(t[1], 0, "budget_money", new Double(1000));
        set(input, "file_pre", "财预");
        set(input, "file_num", "42");
        set(input, "file_title", "分配卫生经费");
        pressIn(input, "btn_save");
        assertEquals("保存成功！", answer(true));
        // Only S028-2 is drawn on: it holds 1000, while S028-1, the row left earlier, stays at 0.
        assertEquals(1000, usedOf("S028-2"));
        assertEquals(0, usedOf("S028-1"));

        // the same for a unit append, on a second grant of the user: all that was left of its budget
        db().update("insert into budget_grant (grant_id,sum_id,user_id,user_code,user_name,budget_money,used_money,set_year)"
                + " values ('G021','S802','U001','001','张会计',80000,0,'2026')");
        db().update("update budget_gl_balance set use_money=80000 where sum_id='S802'");
        // The finally block removes G021 and resets S802 so that later tests find that data as it
        // was before.
        try {
            BGMain units = openMain("103");
            press(toolbar(units, "追加"));
            UTBInput append = waitForWindow(UTBInput.class, null);
            FListPanel[] u = tables(append);
            // The same check runs between S101-1 and S802, and then the dialog is cancelled.
            failedSaveOnChangingRowsKeepsTheDetail(append, u, row(u[0], "S101-1"), row(u[0], "S802"));
            pressIn(append, "btn_cancel");
        } finally {
            db().update("delete from budget_grant where grant_id='G021'");
            db().update("update budget_gl_balance set use_money=0 where sum_id='S802'");
        }
    }

    /** each node of a check tree is checked on its own */
    @Test
    public void aTreeNodeKeepsItsOwnCheck() throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // The editor's constructor is reached through reflection with setAccessible. All
                // of this runs on the event thread because it builds Swing components.
                java.lang.reflect.Constructor make = Class.forName("com.milatec.budget.assign.ui.MyCellEditor")
                        .getDeclaredConstructor();
                make.setAccessible(true);
                DefaultCellEditor editor = (DefaultCellEditor) make.newInstance();
                DefaultMutableTreeNode root = new DefaultMutableTreeNode("全部");
                DefaultMutableTreeNode a = new DefaultMutableTreeNode("财预"), b = new DefaultMutableTreeNode("财教");
                root.add(a);
                root.add(b);
                JTree tree = new JTree(root);
                ((JCheckBox) editor.getTreeCellEditorComponent(tree, a, true, false, true, 1)).setSelected(true);
                ((DefaultTreeModel) tree.getModel()).valueForPathChanged(new TreePath(a.getPath()),
                        editor.getCellEditorValue());
                // Checks a and commits the editor value to a through the model, then asks the
                // editor for b and a again. b must come back unchecked and a checked, so one
                // node's check does not carry over to another.
                assertFalse(((JCheckBox) editor.getTreeCellEditorComponent(tree, b, true, false, true, 2)).isSelected());
                assertTrue(((JCheckBox) editor.getTreeCellEditorComponent(tree, a, true, false, true, 1)).isSelected());
                return null;
            }
        });
    }
}
