/*
 * Exercises the special-edit screens through their Swing UI and checks both the screens and the
 * database: bill search, paging, deletion and modification on module 802, control amount records
 * on module 803, and the modification log on module 804. The helpers find controls by id or type
 * through UITools, click buttons and tree nodes, and read single numbers by SQL through db(). Each
 * test opens its module, acts as a user would, waits with waitFor until the lists refresh, and
 * then asserts table contents and rows in tables such as budget_voucher_bill and the history
 * tables. The log tests first make their edits through the ISpecialEdit service bean itself, so
 * that history rows already exist when the log screen opens.
 */
package com.milatec.budget.specialedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.specialedit.ibs.ISpecialEdit;
import com.milatec.budget.specialedit.ui.BillSpecialModify;
import com.milatec.budget.specialedit.ui.SpecialEditForBill;
import com.milatec.budget.specialedit.ui.SpecialEditForMoney;
import com.milatec.budget.specialedit.ui.SpecialEditLogInfo;
import com.milatec.budget.specialedit.ui.SpecialModifyForMoney;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * 特殊修改：单据（浏览、删除、修改）、控制记录额度（修改、删除）与特殊修改日志
 */
public class SpecialEditTest extends BudgetTestCase {

    /**
     * The tests take index 0 as the bill header list and index 1 as its detail list, relying on
     * the order in which UITools.getControlByType returns the panels.
     */
    private static FListPanel[] tables(Container c) {
        return (FListPanel[]) UITools.getControlByType(c, "listpanel").toArray(new FListPanel[0]);
    }

    /**
     * The cast throws ClassCastException if the control with that id is not an FButton.
     */
    private static void clickButton(Container c, String id) throws Exception {
        click((FButton) UITools.getFirstControlById(c, id), MouseEvent.BUTTON1);
    }

    /** lists the bills of a file number in the bill panel */
    private static FListPanel[] bills(SpecialEditForBill main, String file, int details) throws Exception {
        set(main, "file_name", file);
        clickButton(main, "search");
        FListPanel[] tables = tables(main);
        // The wait ends only when the header list holds exactly one bill and the detail list
        // exactly the given number of rows, so the file number must match a single bill.
        waitFor(() -> tables[0].getRowCount() == 1 && tables[1].getRowCount() == details);
        return tables;
    }

    /**
     * Serves both counts and amounts. A null result, such as a sum over no rows, throws
     * NullPointerException at intValue.
     */
    private static int count(String sql) {
        return db().queryForObject(sql, Integer.class).intValue();
    }

    @Test
    public void billsAreQueriedInTenThousandsAndDeletedWithTheirDetails() throws Exception {
        // At the start the first page holds 20 bills while the roller reports more in total, so
        // the unfiltered list is already paged.
        SpecialEditForBill main = (SpecialEditForBill) open("802");
        FListPanel[] tables = tables(main);
        assertEquals(20, tables[0].getRowCount());
        FPageRoller pages = (FPageRoller) UITools.getFirstControlById(main, "pageroller");
        assertEquals(1, pages.getCurrentPageIndex());
        assertTrue(pages.getTotalRows() > 20);
        FListPanel[] found = bills(main, "财预［2026］28号", 2);
        // The roller is read again on the EDT after the search. Its total of 1 shows that paging
        // follows the filter, not the earlier full listing.
        assertEquals(1, onEdt(() -> ((FPageRoller) UITools.getFirstControlById(main, "pageroller")).getTotalRows()).intValue());
        // Amounts appear in units of ten thousand, so 16.8 here stands for 168000 in the database.
        assertEquals(16.8, found[1].getDataByIndex(0).get("budget_money"));
        assertEquals(28.0, found[0].getDataByIndex(0).get("total_money"));
        // Marking part of the bill's balance S028-2 as used makes the delete refused. The first
        // answer accepts the confirmation and the second returns the refusal text.
        db().update("update budget_gl_balance set use_money=100 where sum_id='S028-2'");
        clickRow(found[0], 0, MouseEvent.BUTTON1);
        clickButton(main, "delete");
        answer(true);
        assertEquals("单据111-2026-0028的指标已被使用，不能删除！", answer(true));
        assertEquals(1, count("select count(*) from budget_voucher_bill where b_voubill_id='B028'"));

        // No row is clicked here. The delete acts on the single bill the search left in the list.
        bills(main, "财预［2026］2号", 2);
        clickButton(main, "delete");
        answer(true);
        // found is reused because tables(main) returns the same live panels each time, so both
        // lists emptying shows that the header and its details went away together.
        waitFor(() -> found[0].getRowCount() == 0 && found[1].getRowCount() == 0);
        // The two counts are added so that a row left in either the detail or the header table
        // fails the check.
        assertEquals(0, count("select count(*) from budget_voucher where b_voubill_id='B002'")
                + count("select count(*) from budget_voucher_bill where b_voubill_id='B002'"));
        // A delete writes one bill history row marked 删除, plus one detail history row for each of
        // the bill's two details.
        assertEquals(1, count("select count(*) from budget_special_bill_his where obj_id='B002' and edit_type='删除'"));
        assertEquals(2, count("select count(*) from budget_special_detail_his where b_voubill_no='111-2026-0002'"));
    }

    @Test
    public void searchFindsAFileNumberWithAQuoteAndPagesKeepTheChosenSize() throws Exception {
        // The doubled quote is SQL escaping, so the stored name holds a single apostrophe. The
        // later search checks that the screen's filter copes with a quote.
        db().update("update budget_voucher_bill set file_name='Xi''an［2026］7号' where b_voubill_id='B007'");
        SpecialEditForBill main = (SpecialEditForBill) open("802");
        FPageRoller pages = (FPageRoller) UITools.getFirstControlById(main, "pageroller");
        // Sets the page size to 5 and jumps to page 2 on the EDT. The following assertion shows
        // that the jump keeps the chosen size instead of reverting to 20.
        onEdt(() -> {
            pages.setPageRows(5);
            pages.onJump(2);
            return null;
        });
        assertEquals(5, tables(main)[0].getRowCount());
        assertEquals("111-2026-0007", bills(main, "Xi'an［2026］7号", 2)[0].getDataByIndex(0).get("b_voubill_no"));
    }

    @Test
    public void billModifyChangesTheFileNumberAndAmountsAndDropsDeletedDetails() throws Exception {
        SpecialEditForBill main = (SpecialEditForBill) open("802");
        FListPanel[] tables = bills(main, "财预［2026］5号", 2);
        clickRow(tables[0], 0, MouseEvent.BUTTON1);
        clickButton(main, "modify");
        BillSpecialModify dialog = waitForWindow(BillSpecialModify.class, "指标单据特殊修改");
        FListPanel details = find(dialog, FListPanel.class);
        // The dialog splits the file name 财预［2026］5号 into its parts, and this field holds only the
        // number.
        assertEquals("5", UITools.getFirstControlById(dialog, "file_num").getValue());
        set(dialog, "file_num", "32");
        set(dialog, "file_title", "关于调整第5批预算指标的通知");
        onEdt(() -> {
            // Selects the second detail so that btn_delete removes it. The answer that follows
            // accepts the confirmation.
            details.setRowSelectionInterval(1, 1);
            return null;
        });
        clickButton(dialog, "btn_delete");
        answer(true);
        // Detail amounts are entered in ten thousands, so 4.0 is saved as 40000.
        edit(details, 0, "budget_money", 4.0);
        clickButton(dialog, "btn_save");
        assertEquals("保存成功！", answer(true));

        // Only the number part changed, so the name is rebuilt from the same prefix and year with
        // 32.
        assertEquals("财预［2026］32号", db().queryForObject("select file_name from budget_voucher_bill where b_voubill_id='B005'",
                String.class));
        // The total is recomputed from the one remaining detail: 4.0 × 10000 = 40000. The deleted
        // detail no longer counts.
        assertEquals(40000, count("select total_money from budget_voucher_bill where b_voubill_id='B005'"));
        assertEquals(1, count("select count(*) from budget_fileno where chr_name='财预［2026］32号'"));
        assertEquals(40000, count("select sum(budget_money) from budget_voucher where b_voubill_id='B005'"));
        // The list shows the new total in ten thousands, as the string "4.0".
        assertEquals("4.0", tables[0].getDataByIndex(0).get("total_money"));
        assertEquals(1, tables[1].getRowCount());
        assertEquals(3, count("select count(*) from budget_special_detail_his where b_voubill_no='111-2026-0005'"));
    }

    @Test
    public void controlAmountsAreSearchedModifiedAndDeletedUnlessUsed() throws Exception {
        // Module 803 starts with 10 records. Filtering on sum_type_code 121 narrows both the list
        // and the roller total to 2.
        SpecialEditForMoney main = (SpecialEditForMoney) open("803");
        FListPanel list = tables(main)[0];
        FPageRoller pages = (FPageRoller) UITools.getFirstControlById(main, "pageroller");
        assertEquals(10, list.getRowCount());
        assertEquals(10, pages.getTotalRows());
        set(main, "sum_type_code", "121");
        clickButton(main, "search");
        waitFor(() -> list.getRowCount() == 2 && pages.getTotalRows() == 2);

        clickRow(list, 0, MouseEvent.BUTTON1);
        clickButton(main, "modify");
        SpecialModifyForMoney modify = waitForWindow(SpecialModifyForMoney.class, "单位指标额度特殊修改");
        set(modify, "use_money", "60000");
        clickButton(modify, "btn_ok");
        // A used amount of 60000 would leave a negative available amount, so the dialog refuses it
        // and stays open for another try.
        assertEquals("修改后的可用金额不能小于0！", answer(true));
        set(modify, "use_money", "10000");
        set(modify, "avi_money", "70000");
        clickButton(modify, "btn_ok");
        assertEquals("保存成功！", answer(true));
        // Unlike the bill screen, this list shows avi_money unscaled, as the string "70000". The
        // first row is record S803.
        waitFor(() -> "70000".equals(list.getDataByIndex(0).get("avi_money")));
        assertEquals(70000, count("select avi_money from budget_gl_balance where sum_id='S803'"));

        // S803 now carries a used amount of 10000, so deleting it is refused. The unused second
        // row, S804, is then deleted.
        clickButton(main, "delete");
        answer(true);
        assertEquals("该指标已被使用，不能删除！", answer(true));
        clickRow(list, 1, MouseEvent.BUTTON1);
        clickButton(main, "delete");
        answer(true);
        assertEquals("删除成功！", answer(true));
        waitFor(() -> list.getRowCount() == 1);
        assertEquals(0, count("select count(*) from budget_gl_balance where sum_id='S804'"));
    }

    /** a left click on the tree node of that row */
    private static void clickNode(JTree tree, int row) throws Exception {
        // Dispatches press, release and click straight to the tree inside invokeAndWait, so all
        // three are handled before the method returns. Each event hits 5 pixels into the row at
        // its vertical middle with click count 1, and only the press carries BUTTON1_DOWN_MASK, as
        // on a real left click.
        Rectangle r = onEdt(() -> tree.getRowBounds(row));
        SwingUtilities.invokeAndWait(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(),
                        id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, r.x + 5, r.y + r.height / 2, 1,
                        false, MouseEvent.BUTTON1));
        });
    }

    /**
     * Matches on b_voubill_no, which on the log screen also holds a record id such as S802. It
     * returns -1 when absent, so callers test for >= 0.
     */
    private static int rowOf(FListPanel log, String billNo) {
        for (int i = 0; i < log.getRowCount(); i++)
            if (billNo.equals(log.getDataByIndex(i).get("b_voubill_no")))
                return i;
        return -1;
    }

    /** a new title for the bill, saved as 单据特殊修改 saves it */
    private static void retitle(ISpecialEdit bean, String billId, String fileNum) throws Exception {
        // Only the header card changes: prefix 财预, year 2026, the given number and a fixed title.
        // The bill is fetched by a where fragment with paging arguments 1, 1, and its details are
        // passed back as loaded.
        XMLData card = new XMLData();
        card.put("file_pre", "财预");
        card.put("file_year", "2026");
        card.put("file_num", fileNum);
        card.put("file_title", "改过的标题");
        bean.saveBillData((XMLData) bean.getBillData(" and b_voubill_id='" + billId + "'", 1, 1).get(0), card,
                bean.getDetailData(billId), "0");
    }

    /** the colors of the cells of a row, rendered alone */
    private static Color[] colors(FListPanel log, int row, String... columns) throws Exception {
        // Runs on the EDT. For each column name, the model index is converted to a view index so
        // that reordered columns still map correctly. Because prepareRenderer prepares the
        // renderer for that one cell, the foreground read reflects only this row and not whatever
        // was painted last.
        return onEdt(() -> {
            JTable table = log.getRightActiveTable();
            Color[] colors = new Color[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int col = table.convertColumnIndexToView(table.getColumn(columns[i]).getModelIndex());
                colors[i] = table.prepareRenderer(table.getCellRenderer(row, col), row, col).getForeground();
            }
            return colors;
        });
    }

    @Test
    public void logComparesEachHistoryRowWithItsOwnBillWhateverIsRenderedBefore() throws Exception {
        // The service bean is looked up by name from the configuration file, so that the edits
        // below create history without going through the UI.
        ISpecialEdit bean = (ISpecialEdit) BeanFactoryUtil.getBeanFactory(
                "com/milatec/budget/specialedit/conf/specialEditConf.xml").getBean("bg.specialEditService");
        retitle(bean, "B008", "8");
        retitle(bean, "B009", "9");
        SpecialEditLogInfo main = (SpecialEditLogInfo) open("804");
        // Tree row 1 lists bill changes, and the later test uses row 2 for control amount records.
        clickNode(main.datatree, 1);
        FListPanel log = find(main, FListPanel.class);
        waitFor(() -> rowOf(log, "111-2026-0009") >= 0);
        int first = rowOf(log, "111-2026-0008");
        // Clicking a bill expands its history beneath it, which pushes bill 0009 down by at least
        // one row.
        clickRow(log, first, MouseEvent.BUTTON1);
        waitFor(() -> rowOf(log, "111-2026-0009") > first + 1);
        int second = rowOf(log, "111-2026-0009");
        clickRow(log, second, MouseEvent.BUTTON1);
        waitFor(() -> log.getRowCount() > second + 1);
        // 部分重绘：先绘第二张单据的行，再只绘第一张单据以前的版本
        colors(log, second, "status");
        // The expanded earlier version of bill 0008 is compared with bill 0008's own current row,
        // not with bill 0009 rendered just before. Its changed title is red and its unchanged
        // number is black.
        assertArrayEquals(new Color[] {Color.RED, Color.BLACK}, colors(log, first + 1, "file_title", "b_voubill_no"));
    }

    @Test
    public void logExpandsAndCollapsesTheHistoryWithChangedCellsRed() throws Exception {
        ISpecialEdit bean = (ISpecialEdit) BeanFactoryUtil.getBeanFactory(
                "com/milatec/budget/specialedit/conf/specialEditConf.xml").getBean("bg.specialEditService");
        retitle(bean, "B006", "6");
        // Record S802 is saved twice, with 90000 and then 95000. The same data is passed as both
        // arguments, leaving two history versions.
        XMLData record = bean.qryAfterModifyMoneyInfo("S802");
        for (String avi : new String[] {"90000", "95000"}) {
            record.put("avi_money", avi);
            bean.saveSumData(record, record);
        }

        SpecialEditLogInfo main = (SpecialEditLogInfo) open("804");
        // Opening the record view first checks that the bill view still loads correctly after
        // another view.
        clickNode(main.datatree, 2);
        clickNode(main.datatree, 1);
        FListPanel log = find(main, FListPanel.class);
        waitFor(() -> rowOf(log, "111-2026-0006") >= 0);
        int row = rowOf(log, "111-2026-0006");
        clickRow(log, row, MouseEvent.BUTTON1);
        // Once expanded, the bill row shows status "-" and the inserted row shows "---" with edit
        // type 原始.
        waitFor(() -> log.getRowCount() > row + 1 && "---".equals(log.getDataByIndex(row + 1).get("status")));
        assertEquals("-", log.getDataByIndex(row).get("status"));
        assertEquals("原始", log.getDataByIndex(row + 1).get("edit_type"));
        assertArrayEquals(new Color[] {Color.RED, Color.BLACK}, colors(log, row + 1, "file_title", "b_voubill_no"));
        int rows = log.getRowCount();
        clickRow(log, row, MouseEvent.BUTTON1);
        // A second click collapses the history, and the single inserted row disappears.
        waitFor(() -> log.getRowCount() == rows - 1);

        clickNode(main.datatree, 2);
        waitFor(() -> rowOf(log, "S802") >= 0);
        int record2 = rowOf(log, "S802");
        assertEquals("95000", log.getDataByIndex(record2).get("budget_money"));
        clickRow(log, record2, MouseEvent.BUTTON1);
        waitFor(() -> log.getRowCount() > record2 + 2);
        // The current row shows 95000. Expanding lists the earlier values newest first: 90000,
        // then 80000, the value before both saves.
        assertEquals("90000", log.getDataByIndex(record2 + 1).get("budget_money"));
        assertEquals("80000", log.getDataByIndex(record2 + 2).get("budget_money"));
        assertTrue(rowOf(log, "111-2026-0006") < 0);
    }
}
