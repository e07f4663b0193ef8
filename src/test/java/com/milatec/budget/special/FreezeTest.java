/*
 * Drives the indicator freeze window: querying balance levels, freezing and unfreezing selected
 * rows through the FreezeMoney dialog, and viewing logs and source or destination vouchers. The
 * module window is opened once and shared. Tests therefore reload the list through query and
 * restore any page size or data they change. Amounts in the list are in ten-thousands while
 * budget_gl_balance holds units, so a displayed 5 freezes 50000. One test calls the freeze service
 * bean from two threads at once, to check that concurrent freezes cannot exceed the available
 * money.
 */
package com.milatec.budget.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.special.ibs.FBudget;
import com.milatec.budget.special.ui.BGFreeze;
import com.milatec.budget.special.ui.FreezeMoney;
import com.milatec.budget.util.FindCtrledVoucher;
import com.milatec.budget.util.Message;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 指标冻结：浏览可冻结的指标、冻结与解冻、冻结日志与来源去向
 */
public class FreezeTest extends BudgetTestCase {
    private static BGFreeze main;

    @BeforeClass
    public static void openModule() throws Exception {
        // Linking V011-2 to S028-2 gives that balance a destination voucher, bill 111-2026-0011,
        // which the last test reads.
        db().update("update budget_voucher set fromctrlid='S028-2' where b_vou_id='V011-2'");
        main = (BGFreeze) open("801");
        // Waiting for pageroller ensures the module has built its list before any query; later
        // tests change its page size.
        waitFor(() -> main.pageroller != null);
    }

    /** queries the balances of a level and waits for the list */
    private static void query(String level, int rows) throws Exception {
        // The list is cleared first, so the wait below cannot be met by an old result that happens
        // to have the same row count.
        onEdt(() -> {
            main.mtable.removeData();
            ((FComboBox) main.getSearchCard().getSubControl("sum_type_name")).setValue(level);
            return null;
        });
        click((FButton) UITools.getFirstControlById(main, "btn_searchCard"), MouseEvent.BUTTON1);
        // isShowing is also required, so the count is read from the list on screen.
        waitFor(() -> main.mtable.isShowing() && main.mtable.getRowCount() == rows);
    }

    private static Object cell(int row, String column) throws Exception {
        return onEdt(() -> main.mtable.getDataByIndex(row).get(column));
    }

    /**
     * Reads the stored frozen amount in units, not ten-thousands.
     */
    private static double frozen(String sumId) {
        return db().queryForObject("select freezed_money from budget_gl_balance where sum_id=?", Double.class, sumId);
    }

    /** presses 冻结 or 解冻 on the selected rows and fills the dialog */
    private static FreezeMoney dialog(String action, int... rows) throws Exception {
        // Earlier selection is cleared and rows are added on the right active table, so only the
        // listed rows are acted on; the dialog's title is 指标 plus the action.
        onEdt(() -> {
            main.mtable.clearSelection();
            for (int row : rows)
                main.mtable.getRightActiveTable().addRowSelectionInterval(row, row);
            return null;
        });
        press(toolbar(main, action));
        return waitForWindow(FreezeMoney.class, "指标" + action);
    }

    private static void ok(FreezeMoney dialog) {
        press((FButton) UITools.getFirstControlById(dialog, "btn_ok"));
    }

    @Test
    public void browseShowsTheLevelInTenThousandsWithFrozenMoneyMarkedAndExports() throws Exception {
        // At this level the first row is S801, with 2.0 frozen and 8.0 usable in ten-thousands.
        query("处室待分指标", 3);
        assertEquals("S801", cell(0, "toctrlid"));
        assertEquals(2.0, cell(0, "freezed_money"));
        assertEquals(8.0, cell(0, "canuse_budget_money"));
        // The renderer is prepared at the view index of the freezed_money column. Row 0, which has
        // frozen money, must render red, and row 1 must render black.
        Color[] colors = onEdt(() -> {
            JTable table = main.mtable.getRightActiveTable();
            int col = table.convertColumnIndexToView(table.getColumn("freezed_money").getModelIndex());
            Component frozen = table.prepareRenderer(table.getCellRenderer(0, col), 0, col);
            Color first = frozen.getForeground();
            return new Color[] {first, table.prepareRenderer(table.getCellRenderer(1, col), 1, col).getForeground()};
        });
        assertEquals(Color.red, colors[0]);
        assertEquals(Color.BLACK, colors[1]);

        query("单位可执行指标", 2);
        assertEquals(4.0, cell(0, "canuse_budget_money"));
        File file = File.createTempFile("balances", ".xls");
        press(toolbar(main, "导出"));
        chooseFile(file);
        assertEquals("导出成功！", answer(true));
        // getLastRowNum is zero-based, so 2 means three sheet rows for a list of two balances.
        assertEquals(2, new HSSFWorkbook(new FileInputStream(file)).getSheetAt(0).getLastRowNum());
    }

    @Test
    public void pagesAreSlicesOfTheSortedBalances() throws Exception {
        // The five rows are read in sorted order before the data change.
        query("财政待分指标", 5);
        List<Object> sorted = new ArrayList<>();
        for (int i = 0; i < 5; i++)
            sorted.add(cell(i, "toctrlid"));
        // 第一条的文号排到最后
        String fileName = db().queryForObject("select file_name from budget_gl_balance where sum_id=?", String.class,
                sorted.get(0));
        // Setting the file name to 龥 moves that row to the end of the order. With pages of two,
        // the first page must then hold the old second and third rows, sorted.subList(1, 3).
        db().update("update budget_gl_balance set file_name='龥' where sum_id=?", sorted.get(0));
        main.pageroller.setPageRows(2);
        try {
            query("财政待分指标", 2);
            assertEquals(sorted.subList(1, 3), Arrays.asList(cell(0, "toctrlid"), cell(1, "toctrlid")));
        } finally {
            main.pageroller.setPageRows(20);
            db().update("update budget_gl_balance set file_name=? where sum_id=?", fileName, sorted.get(0));
        }
    }

    @Test
    public void freezeByAmountUnfreezeByProportionAndFreezeSeveralByProportion() throws Exception {
        query("财政待分指标", 5);
        // Row 0 is S028-1. Freezing 5 stores 50000. Unfreezing 40 percent then releases 20000,
        // leaving 30000, which shows as 3. The log row with result_money 20000 is that unfreeze.
        FreezeMoney freeze = dialog("冻结", 0);
        set(freeze, "money", "5");
        set(freeze, "remark", "年中预留");
        ok(freeze);
        assertEquals("冻结成功！", answer(true));
        assertEquals(50000, frozen("S028-1"), 0);
        waitFor(() -> Double.valueOf(5).equals(main.mtable.getDataByIndex(0).get("freezed_money")));

        FreezeMoney unfreeze = dialog("解冻", 0);
        set(unfreeze, "radio", "1");
        set(unfreeze, "proportion", "40");
        ok(unfreeze);
        assertEquals("解冻成功！", answer(true));
        assertEquals(30000, frozen("S028-1"), 0);
        waitFor(() -> Double.valueOf(3).equals(main.mtable.getDataByIndex(0).get("freezed_money")));

        // Freezing 50 percent of rows 2 and 3 stores 87000 on S029-1 and 58000 on S029-2. The log
        // then holds one row for each of the four operations above.
        FreezeMoney batch = dialog("冻结", 2, 3);
        set(batch, "radio", "1");
        set(batch, "proportion", "50");
        set(batch, "remark", "压缩支出");
        ok(batch);
        assertEquals("冻结成功！", answer(true));
        assertEquals(87000, frozen("S029-1"), 0);
        assertEquals(58000, frozen("S029-2"), 0);
        assertEquals(4, db().queryForObject("select count(*) from vw_budget_freeze_log where fromctrlid like 'S02%'",
                Integer.class).intValue());
        assertEquals("解冻", db().queryForObject("select operation_name from vw_budget_freeze_log where fromctrlid='S028-1'"
                + " and result_money=20000", String.class));
    }

    @Test
    public void freezeRefusesNoSelectionNoReasonAndTooMuchHereAndOnTheServer() throws Exception {
        query("财政待分指标", 5);
        // With nothing selected, the freeze button answers before any dialog opens.
        onEdt(() -> {
            main.mtable.clearSelection();
            return null;
        });
        press(toolbar(main, "冻结"));
        assertEquals("请选择您要冻结的数据！", answer(true));

        // The checks run in order: missing reason, amount over the freezable money, then zero
        // proportion. The same dialog is reused after each refused ok.
        FreezeMoney freeze = dialog("冻结", 1);
        set(freeze, "money", "20");
        ok(freeze);
        assertEquals("冻结事由不能为空！", answer(true));
        set(freeze, "remark", "预留");
        ok(freeze);
        assertEquals("冻结金额不能超过可冻结金额！", answer(true));
        set(freeze, "radio", "1");
        set(freeze, "proportion", "0");
        ok(freeze);
        assertEquals("冻结比例应大于0！", answer(true));

        set(freeze, "radio", "0");
        // Raising freezed_money in the database behind the list lets the client check pass for 1
        // while the server refuses it. The message names row 1, the stored 108000 is unchanged,
        // and it is reset afterwards.
        db().update("update budget_gl_balance set freezed_money=108000 where sum_id='S028-2'");
        set(freeze, "money", "1");
        ok(freeze);
        assertEquals("第1行数据出现问题！\n冻结金额不能超过可冻结金额！", answer(true));
        assertEquals(108000, frozen("S028-2"), 0);
        db().update("update budget_gl_balance set freezed_money=0 where sum_id='S028-2'");

        FreezeMoney longReason = dialog("冻结", 1);
        set(longReason, "money", "1");
        set(longReason, "remark", String.join("", Collections.nCopies(30, "预留给年中调整，待批准后再分配。")));
        // Thirty copies of the reason are too long for OPERATION_REMARK, and the error text names
        // that column. The balance is reset afterwards in any case.
        ok(longReason);
        assertTrue(answer(true).contains("OPERATION_REMARK"));
        db().update("update budget_gl_balance set freezed_money=0 where sum_id='S028-2'");
    }

    @Test
    public void twoFreezesAtOnceFreezeNoMoreThanTheAvailableMoney() throws Exception {
        db().update("insert into budget_gl_balance (sum_id, set_year, sum_type_code, billtype_code, avi_money)"
                + " values ('S990', '2025', '101', '161', 100)");
        // The service is taken from the bean factory, so the check and update run without the
        // window.
        FBudget bean = (FBudget) BeanFactoryUtil.getBeanFactory("com/milatec/budget/special/conf/specialconf.xml")
                .getBean("bg.budgetFreezeService");
        XMLData row = new XMLData();
        row.put("toctrlid", "S990");
        row.put("op_money", "100");
        ExecutorService users = Executors.newFixedThreadPool(2);
        List<Future<Boolean>> freezes = new ArrayList<>();
        // 另一个会话正改着这条记录：两次冻结都在检查之后等着更新
        try (Connection other = db().getDataSource().getConnection()) {
            other.setAutoCommit(false);
            other.createStatement().executeUpdate("update budget_gl_balance set bis_name='专项经费' where sum_id='S990'");
            for (int i = 0; i < 2; i++)
                freezes.add(users.submit(() -> bean.saveFreeze(Collections.singletonList(row.clone()), "0")));
            Thread.sleep(1000);
            other.commit();
        }
        users.shutdown();
        int done = 0;
        // A refused freeze surfaces as an ExecutionException whose cause carries the row index and
        // the message.
        for (Future<Boolean> freeze : freezes)
            try {
                done += freeze.get() ? 1 : 0;
            } catch (ExecutionException e) {
                assertEquals("1|冻结金额不能超过可冻结金额！", e.getCause().getMessage());
            }
        assertEquals(1, done);
        assertEquals(100, frozen("S990"), 0);
    }

    /** right-clicks the row and chooses the popup menu item */
    private static void menu(int row, String item) throws Exception {
        // Any showing window that contains a popup supplies it. The menu item is looked up before
        // the popup is hidden, and only then pressed.
        clickRow(main.mtable, row, MouseEvent.BUTTON3);
        JPopupMenu[] popup = new JPopupMenu[1];
        waitFor(() -> {
            for (Window window : Window.getWindows())
                if (window.isShowing() && find(window, JPopupMenu.class) != null)
                    popup[0] = find(window, JPopupMenu.class);
            return popup[0] != null && popup[0].isShowing();
        });
        AbstractButton chosen = button(popup[0], item);
        onEdt(() -> {
            popup[0].setVisible(false);
            return null;
        });
        press(chosen);
    }

    private static FListPanel table(JDialog dialog) throws Exception {
        // The panel is taken before the dialog is disposed, and its rows are read afterwards.
        FListPanel table = find(dialog, FListPanel.class);
        onEdt(() -> {
            dialog.dispose();
            return null;
        });
        return table;
    }

    @Test
    public void freezeLogAndSourceAndDestinationFromTheMenuAndTheToolbar() throws Exception {
        // Row 0 of 处室待分指标 must show one freeze log with reason 年中预留. Row 1 of 财政待分指标 must show the
        // destination bill 111-2026-0011, both from the menu and from the 来源去向 button on a
        // left-clicked row.
        query("处室待分指标", 3);
        menu(0, "查看操作日志");
        FListPanel log = table(waitForWindow(Message.class, null));
        assertEquals(1, log.getRowCount());
        assertEquals("冻结", log.getDataByIndex(0).get("operation_name"));
        assertEquals("年中预留", log.getDataByIndex(0).get("operation_remark"));

        query("财政待分指标", 5);
        menu(1, "查看来源去向");
        FListPanel used = table(waitForWindow(FindCtrledVoucher.class, null));
        assertEquals(1, used.getRowCount());
        assertEquals("去向", used.getDataByIndex(0).get("direction"));
        assertEquals("111-2026-0011", used.getDataByIndex(0).get("b_voubill_no"));

        clickRow(main.mtable, 1, MouseEvent.BUTTON1);
        press(toolbar(main, "来源去向"));
        assertEquals("111-2026-0011", table(waitForWindow(FindCtrledVoucher.class, null)).getDataByIndex(0).get("b_voubill_no"));
    }
}
