/*
 * Exercises the initial control-figure module 501: browsing by status, details and amount unit,
 * the task label, export, new and modified bills, and the workflow actions. The panel is opened
 * once and kept in the static main, so each test first calls list or select to bring it to a known
 * status instead of relying on what an earlier test left. Expected counts come from count, which
 * reads budget_control directly. After each workflow action, node reports the highest wf_node
 * among the bill's rows.
 */
package com.milatec.budget.bgcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.bgcontrol.ui.ControlInput;
import com.milatec.budget.bgcontrol.ui.ControlModify;
import com.milatec.budget.bgcontrol.ui.ControlPanel;
import com.milatec.budget.frame.Operation.Check;
import com.milatec.budget.frame.Operation.Refuse;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.XMLData;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 年初控制数：按状态浏览（含“全部”）、明细与金额单位、任务数、导出；录入与修改；工作流动作
 */
public class ControlTest extends BudgetTestCase {
    /**
     * The panel is shared by every test, so settings such as the status combo and the page size
     * carry over from one test to the next.
     */
    private static ControlPanel main;

    @BeforeClass
    public static void openModule() throws Exception {
        main = (ControlPanel) open("501");
        // pageroller may still be null when open returns; polling until it exists keeps later
        // calls from reaching it too early.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.pageroller != null;
            }
        });
    }

    /**
     * Counts the distinct bills of module 501 in a status; "000" means all statuses and adds no
     * wf_node filter, while count("001") appends " and wf_node='001'".
     */
    private static int count(String status) {
        return db().queryForObject("select count(distinct b_voubill_id) from budget_control where module_id='501'"
                + ("000".equals(status) ? "" : " and wf_node='" + status + "'"), Integer.class).intValue();
    }

    /**
     * With the three-digit node codes used here, the string maximum over a bill's detail rows is
     * also the numerically furthest node.
     */
    private static String node(String billId) {
        return db().queryForObject("select max(wf_node) from budget_control where b_voubill_id=?", String.class, billId);
    }

    /** lists the bills of the status and waits for them; again if a late refresh of an action lists others */
    private static void list(final String status) throws Exception {
        // The target is read from the database first, so success means the pager total matches the
        // stored bills of that status.
        final int total = count(status);
        Callable<Boolean> listed = new Callable<Boolean>() {
            public Boolean call() {
                return main.pageroller.getTotalRows() == total && main.getHightable().isShowing();
            }
        };
        for (int attempt = 0; attempt < 5; attempt++) {
            onEdt(new Callable<Object>() {
                public Object call() {
                    // Setting the total to -1 keeps a total left from the previous listing from
                    // satisfying the check before the new query finishes.
                    main.pageroller.setTotalRows(-1);
                    FComboBox combo = (FComboBox) main.getSearchCard().getSubControl("status");
                    // When the combo already holds this status, the method calls refresh to reload
                    // rather than setting the same value again.
                    if (status.equals(combo.getValue()))
                        main.refresh();
                    else
                        combo.setValue(status);
                    return null;
                }
            });
            // Polls up to 100 times at 50 ms, about five seconds, then waits 300 ms and checks
            // again, so a late refresh that replaces the list is caught; there are up to five
            // attempts before the AssertionError.
            for (int i = 0; i < 100 && !onEdt(listed).booleanValue(); i++)
                Thread.sleep(50);
            Thread.sleep(300);
            if (onEdt(listed).booleanValue())
                return;
        }
        throw new AssertionError("状态" + status + "的单据未列出");
    }

    /** lists the bills of the status and selects the bill of that number; again if a late refresh takes it away */
    private static void select(String status, final String billNo) throws Exception {
        // Stops once the bill is current and its details have loaded, or after the sixth pass
        // (attempt 5) without failing, leaving any later assertion to report the problem.
        for (int attempt = 0; ; attempt++) {
            list(status);
            // row stays -1 when the bill number is not on the listed page.
            int row = -1;
            for (int i = 0; i < main.getHightable().getRowCount(); i++)
                if (billNo.equals(main.getHightable().getDataByIndex(i).get("b_voubill_no")))
                    row = i;
            clickRow(main.getHightable(), row, MouseEvent.BUTTON1);
            Thread.sleep(300);
            if (attempt == 5 || onEdt(new Callable<Boolean>() {
                public Boolean call() {
                    return current(billNo, "b_voubill_no") && main.getLowtable().getRowCount() > 0;
                }
            }).booleanValue())
                return;
        }
    }

    private static boolean current(String value, String column) {
        // Compares one column of the current upper-table row with value; returns false when no row
        // is current.
        XMLData row = main.getHightable().getCurrentRow();
        return row != null && value.equals(row.get(column));
    }

    /**
     * Presses the shared panel's toolbar button with this title.
     */
    private static void press(String title) {
        press(toolbar(main, title));
    }

    /**
     * Presses the button found by control id inside a dialog window.
     */
    private static void press(Window window, String button) {
        press((FButton) UITools.getFirstControlById(window, button));
    }

    @Test
    public void browseListsBillsByStatusWithDetailsUnitAndTasks() throws Exception {
        list("001");
        assertEquals("001", main.getHightable().getDataByIndex(0).get("status"));
        // The task label begins with the counts for unsent (001) and awaiting-check (002) bills,
        // both read from the database.
        String task = ((FLabel) UITools.getFirstControlById(main, "task")).getTitle();
        assertTrue(task, task.startsWith("未送审: " + count("001") + "条    待审核: " + count("002") + "条"));

        // 全部：各状态的单据合在一起，按单据编号排序
        list("000");
        assertEquals(count("000"), main.getHightable().getRowCount());
        // The all-status list is sorted by bill number, so 151-2026-0001 comes first.
        assertEquals("151-2026-0001", main.getHightable().getDataByIndex(0).get("b_voubill_no"));

        final FTextField billNo = (FTextField) main.getSearchCard().getSubControl("b_voubill_no");
        // A bill-number fragment plus Enter filters the list; with the total reset beforehand, the
        // wait finishes only on the new result of one bill.
        main.pageroller.setTotalRows(-1);
        billNo.setText("0005");
        pressEnter(billNo.getEditor());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.pageroller.getTotalRows() == 1 && main.getHightable().isShowing();
            }
        });
        // The field is cleared so that later listings are not filtered.
        billNo.setText("");

        clickRow(main.getHightable(), 0, MouseEvent.BUTTON1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getLowtable().getRowCount() == 2;
            }
        });
        XMLData detail = main.getLowtable().getDataByIndex(0);
        // The order of the two detail rows is not assumed; the row for C005-1 is picked from
        // either position.
        if (!"C005-1".equals(detail.get("b_vou_id")))
            detail = main.getLowtable().getDataByIndex(1);
        assertEquals("C005-1", detail.get("b_vou_id"));
        assertEquals(150000, Double.parseDouble(detail.get("budget_money").toString()), 1e-9);
        set(main, "unit", "4");
        assertEquals(15, Double.parseDouble(detail.get("budget_money").toString()), 1e-9);
        set(main, "unit", "0");

        list("001");
        File file = File.createTempFile("controls", ".xls");
        press("导出");
        chooseFile(file);
        assertEquals("导出成功！", answer(true));
        // Row 0 holds the headers and getLastRowNum is zero-based, so it equals the number of data
        // rows, which is one per bill in status 001.
        HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(file)).getSheetAt(0);
        assertEquals("单据编号", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals(count("001"), sheet.getLastRowNum());
    }

    @Test
    public void newBillIsSavedAndThenModified() throws Exception {
        list("001");
        press("新增");
        final ControlInput input = waitForWindow(ControlInput.class, null);
        // The new bill takes the next number after the fixture's last, 0005.
        assertEquals("151-2026-0006", ((FLabel) UITools.getFirstControlById(input, "b_voubill_no")).getTitle());
        // Saving checks the title first, then the presence of details, then the amount; an amount
        // of 0 is refused.
        press(input, "btn_save");
        assertEquals("指标标题必须输入！", answer(true));
        set(input, "file_title", "2026年追加控制数");
        set(input, "remark", "第6批");
        press(input, "btn_save");
        assertEquals("请输入明细！", answer(true));
        press(input, "btn_increase");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return input.getTable().getRowCount() == 1;
            }
        });
        // Only the entity code EN003 is entered; the saved row holds the entity name, so the code
        // is resolved when saving.
        edit(input.getTable(), 0, "en_id", "EN003");
        edit(input.getTable(), 0, "bis_id", "专项经费");
        edit(input.getTable(), 0, "budget_money", new Double(0));
        press(input, "btn_save");
        assertEquals("金额不能小于零！", answer(true));
        edit(input.getTable(), 0, "budget_money", new Double(80000));
        press(input, "btn_save");
        assertEquals("保存成功！", answer(true));

        Map bill = db().queryForMap("select * from budget_control_bill where b_voubill_no='151-2026-0006'");
        assertEquals("2026年追加控制数", bill.get("FILE_TITLE"));
        assertEquals("第6批", bill.get("REMARK"));
        assertEquals(80000, ((Number) bill.get("TOTAL_MONEY")).intValue());
        final String id = (String) bill.get("B_VOUBILL_ID");
        Map detail = db().queryForMap("select * from budget_control where b_voubill_id=?", id);
        assertEquals("市财政局", detail.get("EN_NAME"));
        assertEquals("专项经费", detail.get("BIS_NAME"));
        assertEquals("501", detail.get("MODULE_ID"));
        assertEquals("001", detail.get("WF_NODE"));
        // After the save, the main panel is expected to make the new bill current with its single
        // detail; the state is polled because the refresh can finish later.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current(id, "b_voubill_id") && main.getLowtable().getRowCount() == 1;
            }
        });

        select("001", "151-2026-0006");
        press("修改");
        final ControlModify modify = waitForWindow(ControlModify.class, null);
        final FTable table = modify.getTable();
        assertEquals("专项经费", table.getDataByIndex(0).get("bis_id"));
        // The existing detail drops to 60000 and a second detail of 5000 for EN001 is added, so
        // the bill total becomes 60000 + 5000 = 65000; ordering by budget_money puts the 5000 row
        // first.
        edit(table, 0, "budget_money", new Double(60000));
        press(modify, "btn_increase");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 2;
            }
        });
        edit(table, 1, "en_id", "EN001");
        edit(table, 1, "budget_money", new Double(5000));
        press(modify, "btn_save");
        assertEquals("保存成功！", answer(true));
        List details = db().queryForList("select * from budget_control where b_voubill_id=? order by budget_money", id);
        assertEquals(2, details.size());
        assertEquals("市教育局", ((Map) details.get(0)).get("EN_NAME"));
        assertEquals(60000, ((Number) ((Map) details.get(1)).get("BUDGET_MONEY")).intValue());
        assertEquals(65000, db().queryForObject("select total_money from budget_control_bill where b_voubill_id=?",
                Integer.class, id).intValue());

        select("001", "151-2026-0006");
        press("修改");
        final ControlModify again = waitForWindow(ControlModify.class, null);
        onEdt(new Callable<Object>() {
            public Object call() {
                // Deleting the selected first row and saving leaves one detail out of the two.
                again.getTable().setRowSelectionInterval(0, 0);
                return null;
            }
        });
        press(again, "btn_delete");
        press(again, "btn_save");
        assertEquals("保存成功！", answer(true));
        assertEquals(1, db().queryForObject("select count(*) from budget_control where b_voubill_id=?", Integer.class,
                id).intValue());
    }

    @Test
    public void workflowActionsMoveControlBillsInTheirOwnTables() throws Exception {
        // Each action starts by selecting the bill in the status the previous step should have
        // produced; sending moves C001 from 001 to 002.
        select("001", "151-2026-0001");
        press("送审");
        assertEquals("送审成功！", answer(true));
        assertEquals("002", node("C001"));

        select("002", "151-2026-0003");
        press("审核");
        // In the check dialog the modify button stays hidden; confirming moves C003 to 003 and
        // fills check_money, 90000 on C003-1 and 150000 in the bill's total_checkmoney.
        final Check check = waitForWindow(Check.class, null);
        assertFalse(((FButton) UITools.getFirstControlById(check, "btn_modify")).isVisible());
        press(check, "btn_ok");
        assertEquals("审核成功！", answer(true));
        assertEquals("003", node("C003"));
        assertEquals(90000, db().queryForObject("select check_money from budget_control where b_vou_id='C003-1'",
                Integer.class).intValue());
        assertEquals(150000, db().queryForObject("select total_checkmoney from budget_control_bill where"
                + " b_voubill_id='C003'", Integer.class).intValue());

        select("003", "151-2026-0004");
        // Taking effect moves C004 to 004 and sets is_end to "1" on all of its rows, since the
        // minimum is "1".
        press("生效");
        assertEquals("指标生效成功！", answer(true));
        assertEquals("004", node("C004"));
        assertEquals("1", db().queryForObject("select min(is_end) from budget_control where b_voubill_id='C004'",
                String.class));
        select("004", "151-2026-0005");
        // Cancelling effect sends C005 back to 003, and cancelling the check sends it to 002;
        // afterwards no balance row has a b_vou_id starting with C.
        press("取消生效");
        assertEquals("指标取消生效成功！", answer(true));
        assertEquals("003", node("C005"));
        select("003", "151-2026-0005");
        press("取消审核");
        assertEquals("取消审核成功！", answer(true));
        assertEquals("002", node("C005"));
        assertEquals(0, db().queryForObject("select count(*) from budget_gl_balance where b_vou_id like 'C%'",
                Integer.class).intValue());

        select("002", "151-2026-0001");
        // Returning with a remark sends C001 back to 001.
        press("退回");
        final Refuse refuse = waitForWindow(Refuse.class, null);
        set(refuse, "remark", "请补充说明");
        press(refuse, "btn_ok");
        assertEquals("指标已成功退回！", answer(true));
        assertEquals("001", node("C001"));

        select("001", "151-2026-0002");
        // Delete first asks for confirmation, which the first answer(true) accepts. The bill row
        // stays in the database with node 103 and bill_status "0".
        press("删除");
        answer(true);
        assertEquals("指标删除成功！", answer(true));
        assertEquals("103", node("C002"));
        assertEquals("0", db().queryForObject("select bill_status from budget_control_bill where b_voubill_id='C002'",
                String.class));
        assertEquals(14, db().queryForObject("select count(*) from budget_wf_log where b_voubill_id like 'C00%'"
                + " and action_type<>'input'", Integer.class).intValue());
    }

    @Test
    public void pagesFollowTheBillNumberOrder() throws Exception {
        // 两张未送审的单据，单据ID排在前而编号排在后
        for (String id : new String[] {"A100", "B099"}) {
            // Copies C001 as A100 and B099 numbered 151-2026-0100 and 151-2026-0099 ("0" + "100",
            // "0" + "099"). Both ids sort before the C ids, while their numbers sort after them.
            db().update("insert into budget_control_bill (b_voubill_id, set_year, b_voubill_no, billtype_code, bill_type,"
                    + " module_id, file_title, create_date, create_user) select ?, set_year, ?, billtype_code, bill_type,"
                    + " module_id, file_title, create_date, create_user from budget_control_bill where b_voubill_id='C001'",
                    id, "151-2026-0" + id.substring(1));
            db().update("insert into budget_control (b_vou_id, b_voubill_id, set_year, billtype_code, module_id, wf_node,"
                    + " budget_money, en_id, en_name, bis_id, bis_name) select ?, ?, set_year, billtype_code, module_id, '001',"
                    + " budget_money, en_id, en_name, bis_id, bis_name from budget_control where b_vou_id='C001-1'",
                    id + "-1", id);
        }
        // With two rows per page, the first page must start with 0001 and must not hold 0100
        // second, which requires paging by bill number rather than by id.
        main.pageroller.setPageRows(2);
        try {
            for (String status : new String[] {"000", "001"}) {
                list(status);
                assertEquals("151-2026-0001", main.getHightable().getDataByIndex(0).get("b_voubill_no"));
                assertFalse("151-2026-0100".equals(main.getHightable().getDataByIndex(1).get("b_voubill_no")));
            }
        } finally {
            // The finally block restores 20 rows per page and removes the copies, so the shared
            // panel and later counts see the fixture unchanged.
            main.pageroller.setPageRows(20);
            db().update("delete from budget_control where b_voubill_id in ('A100','B099')");
            db().update("delete from budget_control_bill where b_voubill_id in ('A100','B099')");
        }
    }
}
