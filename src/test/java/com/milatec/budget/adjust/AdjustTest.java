/*
 * Exercises the indicator adjustment dialogs of the budget main window and the service that maps
 * adjust types to workflow nodes. The dialogs covered are a reduction bill saved, edited and
 * deleted, a transfer from an existing record to a new indicator, and an import whose save fails.
 * Amounts typed into the dialogs are in ten-thousands: entering 10 shows up as 100000 in
 * MINUS_MONEY of budget_gl_balance, which the tests read back after each save. Both dialogs use
 * the same record picker through pick. Opening another module replaces the shared main, so the
 * test that opens module 103 reopens 101 when it ends.
 */
package com.milatec.budget.adjust;

import static org.junit.Assert.assertEquals;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.adjust.ibs.IBudgetAdjust;
import com.milatec.budget.adjust.ui.BABetween;
import com.milatec.budget.adjust.ui.BASelect;
import com.milatec.budget.adjust.ui.BAStraight;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 指标调整：追减单（新增、修改）、调剂单、指标选取
 */
public class AdjustTest extends BudgetTestCase {
    private static BGMain main;

    @BeforeClass
    public static void openModule() throws Exception {
        main = openMain("101");
    }

    private static void clickIn(Container dialog, String id) throws Exception {
        click((FButton) UITools.getFirstControlById(dialog, id), MouseEvent.BUTTON1);
    }

    /** the picker: searches, takes the rows of those files and gives their count before */
    private static int pick(Container dialog, String button, final String... sums) throws Exception {
        // Opens the picker, searches, and requires the results to start on page 1. The row count
        // is taken before any click, and only rows whose sum_id is listed are clicked.
        clickIn(dialog, button);
        final BASelect select = waitForWindow(BASelect.class, null);
        clickIn(select, "btn_search");
        final FListPanel list = find(select, FListPanel.class);
        assertEquals(1, find(select, FPageRoller.class).getCurrentPageIndex());
        int shown = list.getRowCount();
        for (int i = 0; i < shown; i++)
            for (String sum : sums)
                if (sum.equals(list.getDataByIndex(i).get("sum_id")))
                    clickRow(list, i, MouseEvent.BUTTON1);
        // btn_ok hands the clicked rows back to the dialog that opened the picker.
        clickIn(select, "btn_ok");
        return shown;
    }

    private static Map record(String sumId) {
        return db().queryForMap("select * from budget_gl_balance where sum_id=?", sumId);
    }

    /**
     * Fills in the file number, title and remark of the dialog ahead of a save.
     */
    private static void fileNumber(Container dialog, String num) throws Exception {
        set(dialog, "file_num", num);
        set(dialog, "file_title", "指标调整");
        set(dialog, "remark", "调整说明");
    }

    @Test
    public void reductionLowersTheRecordAndItsEditReleasesTheOldAmountOnce() throws Exception {
        press(toolbar(main, "追减"));
        final BAStraight straight = waitForWindow(BAStraight.class, null);
        pick(straight, "btn_choose", "S031-1");
        final FListPanel table = find(straight, FListPanel.class);
        assertEquals(1, table.getRowCount());
        fileNumber(straight, "50");
        // Saving with no amount is refused, and 80 is refused as more than the record has left. 10
        // saves and lowers S031-1 by 10 × 10000 = 100000.
        clickIn(straight, "btn_save");
        assertEquals("请录入‘调减金额’！", answer(true));
        edit(table, 0, "budget_money", new Double(80));
        clickIn(straight, "btn_save");
        assertEquals("第1条记录调减金额不能大于剩余金额！", answer(true));
        edit(table, 0, "budget_money", new Double(10));
        clickIn(straight, "btn_save");
        assertEquals("保存成功！", answer(true));
        assertEquals(100000, ((Number) record("S031-1").get("MINUS_MONEY")).intValue());
        // Waits until the new bill 112-2026-0001 is the current row of the main table, which shows
        // the list has been refreshed after the save.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getHightable().getCurrentRow() != null
                        && "112-2026-0001".equals(main.getHightable().getCurrentRow().get("b_voubill_no"));
            }
        });

        selectBill(main, "001", "112-2026-0001");
        press(toolbar(main, "修改"));
        final BAStraight edit = waitForWindow(BAStraight.class, null);
        final FListPanel rows = find(edit, FListPanel.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getRowCount() == 1;
            }
        });
        assertEquals("财预［2026］31号", rows.getDataByIndex(0).get("file_name"));
        // On edit the new amount replaces the old one. 75 is refused, and 65 saves with
        // MINUS_MONEY ending at 650000 rather than 100000 + 650000, so the old amount is released
        // exactly once.
        edit(rows, 0, "budget_money", new Double(75));
        clickIn(edit, "btn_save");
        assertEquals("第1条记录调减金额不能大于剩余金额！", answer(true));
        edit(rows, 0, "budget_money", new Double(65));
        clickIn(edit, "btn_save");
        assertEquals("修改成功！", answer(true));
        assertEquals(650000, ((Number) record("S031-1").get("MINUS_MONEY")).intValue());

        // Deleting the bill releases the whole reduction, so MINUS_MONEY returns to 0.
        selectBill(main, "001", "112-2026-0001");
        press(toolbar(main, "删除"));
        answer(true);
        assertEquals("指标删除成功！", answer(true));
        assertEquals(0, ((Number) record("S031-1").get("MINUS_MONEY")).intValue());
    }

    @Test
    public void transferMovesMoneyFromTheOutRecordToANewIndicator() throws Exception {
        press(toolbar(main, "调剂"));
        final BABetween between = waitForWindow(BABetween.class, null);
        // The first list panel holds the out side of the transfer and the second holds the in
        // side.
        List tables = UITools.getControlByType(between, "listpanel");
        final FListPanel out = (FListPanel) tables.get(0);
        final FListPanel in = (FListPanel) tables.get(1);
        int all = pick(between, "btn_choose_out", "S028-1");
        clickIn(between, "btn_add");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return out.getRowCount() == 1 && in.getRowCount() == 1;
            }
        });
        // The in picker lists one row fewer than the out picker did, leaving out the record
        // already taken out.
        assertEquals(all - 1, pick(between, "btn_choose_in"));
        // Out 5 against in 4 is refused as unbalanced. With both at 5, the save takes 5 × 10000 =
        // 50000 from S028-1 and creates a balance record holding 50000 available.
        edit(out, 0, "budget_money", new Double(5));
        edit(in, 0, "en_id", "EN001");
        edit(in, 0, "bs_id", "BS202");
        edit(in, 0, "bis_name", "办公经费");
        edit(in, 0, "budget_money", new Double(4));
        fileNumber(between, "51");
        clickIn(between, "btn_save");
        assertEquals("调出的金额和调入的金额不相等，无法保存！", answer(true));
        edit(in, 0, "budget_money", new Double(5));
        clickIn(between, "btn_save");
        assertEquals("保存成功！", answer(true));
        assertEquals(50000, ((Number) record("S028-1").get("MINUS_MONEY")).intValue());
        // Finds the new record through the in-side voucher (adjust_way 1) of a type 113 bill,
        // joining on both toctrlid and b_vou_id.
        Map created = db().queryForMap("select g.* from budget_gl_balance g, budget_voucher v where g.sum_id=v.toctrlid"
                + " and g.b_vou_id=v.b_vou_id and v.adjust_way='1' and v.b_voubill_id in"
                + " (select b_voubill_id from budget_voucher_bill where billtype_code='113')");
        assertEquals(50000, ((Number) created.get("AVI_MONEY")).intValue());
        assertEquals("卫生健康支出", created.get("BS_NAME"));
    }

    @Test
    public void aSaveThatFailsBeforeTheConversionKeepsTheAmountsShown() throws Exception {
        // 单位可执行指标的追减单，不占财政待分指标追减单的编号
        press(toolbar(openMain("103"), "追减"));
        final BAStraight straight = waitForWindow(BAStraight.class, null);
        try {
            // Writes one tab-separated line of six fields to a temporary file, with 10 in the
            // sixth field, for the import button to read.
            File file = File.createTempFile("reduction", ".txt");
            FileWriter out = new FileWriter(file);
            out.write("a\tb\tc\td\t\t10\n");
            out.close();
            clickIn(straight, "btn_import");
            chooseFile(file);
            final FListPanel table = find(straight, FListPanel.class);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return table.getRowCount() == 1;
                }
            });
            // 导入的行没有可用金额：校验出错，调减金额仍是录入的万元数
            clickIn(straight, "btn_save");
            // The failure message is answered without comparing its text; the check is only that
            // the row still holds 10 after the failed save.
            answer(true);
            assertEquals(10, Double.parseDouble(table.getDataByIndex(0).get("budget_money").toString()), 1e-9);
        } finally {
            // Cancelling the dialog and reopening module 101 puts the shared main back for the
            // other tests, whether the test passed or failed.
            clickIn(straight, "btn_cancel");
            main = openMain("101");
        }
    }

    @Test
    public void anUnconfiguredOtherAdjustTypeKeepsTheConfiguredWorkflows() throws Exception {
        // Removes the workflow row of 002003 and sets in_code of 002001 to 102, then reads the
        // mapping for bill type 181 from the service bean.
        db().update("delete from budget_adjust_wf where adjust_type='002003'");
        db().update("update budget_adjust_wf set in_code='102' where adjust_type='002001'");
        List info = ((IBudgetAdjust) BeanFactoryUtil.getSpringBeanFactory("com/milatec/budget/adjust/conf/"
                + "budgetAdjustConf.xml").getBean("bg.budgetAddService")).getAdjustTypeToWfInfo("181");
        // Element 0 lists the key fields. The map at index 1 gives 002001 the configured 103 and
        // 102, and the map at index 3 still gives 002003 a 103, 103 pair although its row was
        // deleted.
        assertEquals(Arrays.asList("bis_id", "bs_id"), info.get(0));
        assertEquals(Arrays.asList("103", "102"), ((Map) info.get(1)).get("002001"));
        assertEquals(Arrays.asList("103", "103"), ((Map) info.get(3)).get("002003"));
    }
}
