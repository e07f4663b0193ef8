/*
 * Checks the main bill browser of module 101, opened once through openMain and kept in the static
 * main. The expected counts come from the fixture: 22 bills awaiting sending, 3 awaiting check and
 * 31 in all statuses. search and setStatus both reset the pager total to -1 and then poll until
 * the total equals the expected count and the upper table is showing, so a stale total cannot end
 * the wait early.
 */
package com.milatec.budget.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.XMLData;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JMenuBar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 指标浏览：启动、按状态查询与翻页、按单据类型/编号/文号过滤、明细与金额单位
 */
public class BGMainTest extends BudgetTestCase {
    private static BGMain main;

    @BeforeClass
    public static void openModule() throws Exception {
        main = openMain("101");
    }

    /** presses 查询 (or Enter in the field) and waits for the list of that many bills */
    private static void search(Component source, final int total) throws Exception {
        // A null source clicks the search-card button; otherwise Enter is pressed in the given
        // field.
        main.pageroller.setTotalRows(-1);
        if (source == null)
            click((FButton) UITools.getFirstControlById(main, "btn_searchCard"), MouseEvent.BUTTON1);
        else
            pressEnter(source);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.pageroller.getTotalRows() == total && main.getHightable().isShowing();
            }
        });
    }

    @Test
    public void startShowsTheModuleMenu() throws Exception {
        JMenuBar bar = frame.getJMenuBar();
        assertEquals("指标管理", bar.getMenu(0).getText());
        assertEquals("财政待分指标", bar.getMenu(0).getItem(0).getText());
    }

    @Test
    public void searchListsBillsOfTheStatusWithPagingAndFilters() throws Exception {
        // 22 bills at 20 rows per page give a first page of 20 rows, and page 2 starts with bill
        // 111-2026-0021.
        search(null, 22);
        assertTrue(((FLabel) UITools.getFirstControlById(main, "task")).getTitle().startsWith("未送审: 22条    待审核: 3条"));
        assertEquals(20, main.getHightable().getRowCount());
        assertEquals("001", main.getHightable().getDataByIndex(0).get("status"));
        main.pageroller.onJump(2);
        assertEquals("111-2026-0021", main.getHightable().getDataByIndex(0).get("b_voubill_no"));

        setStatus("000", 31);

        // Filters remain in the search card until cleared, so each one is reset to empty after its
        // search to keep later searches unfiltered.
        FTextField billNo = (FTextField) main.getSearchCard().getSubControl("b_voubill_no");
        billNo.setText("0021");
        search(billNo.getEditor(), 1);
        billNo.setText("");

        ((FComboBox) main.getSearchCard().getSubControl("file_name")).setValue("财预［2026］25号");
        search(null, 1);
        assertEquals("002", main.getHightable().getDataByIndex(0).get("status"));
        ((FComboBox) main.getSearchCard().getSubControl("file_name")).setValue("");

        ((FComboBox) main.getSearchCard().getSubControl("billtype_name")).setValue("财政待分指标调剂单");
        // A bill type with no bills gives a total of 0.
        search(null, 0);
        ((FComboBox) main.getSearchCard().getSubControl("billtype_name")).setValue("");
        // The status goes back to 001 because later tests share the panel.
        setStatus("001", 22);
    }

    /** choosing a status lists its bills */
    private static void setStatus(final String code, final int total) throws Exception {
        main.pageroller.setTotalRows(-1);
        // The combo is changed on the event thread; choosing a status is what starts the listing.
        onEdt(new Callable<Object>() {
            public Object call() {
                ((FComboBox) main.getSearchCard().getSubControl("status")).setValue(code);
                return null;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.pageroller.getTotalRows() == total && main.getHightable().isShowing();
            }
        });
    }

    @Test
    public void clickOnABillShowsItsDetailsAndTheUnitRescales() throws Exception {
        search(null, 22);
        // Clicking the second bill loads its two detail rows, and the first detail carries the
        // same bill id.
        clickRow(main.getHightable(), 1, MouseEvent.BUTTON1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getLowtable().getRowCount() == 2;
            }
        });
        final XMLData bill = main.getHightable().getCurrentRow();
        XMLData detail = main.getLowtable().getDataByIndex(0);
        assertEquals(bill.get("b_voubill_id"), detail.get("b_voubill_id"));
        double money = Double.parseDouble(detail.get("budget_money").toString());

        // Unit "4" divides amounts by 10000. The same bill and detail row objects are read
        // afterwards, so rescaling rewrites row data in place; the bill total falls below 100, and
        // unit "0" restores the raw amounts.
        final FComboBox unit = (FComboBox) UITools.getFirstControlById(main, "unit");
        onEdt(new Callable<Object>() {
            public Object call() {
                unit.setValue("4");
                return null;
            }
        });
        assertEquals(money / 10000, Double.parseDouble(detail.get("budget_money").toString()), 1e-9);
        assertTrue(Double.parseDouble(bill.get("total_money").toString()) < 100);
        onEdt(new Callable<Object>() {
            public Object call() {
                unit.setValue("0");
                return null;
            }
        });
        assertEquals(money, Double.parseDouble(detail.get("budget_money").toString()), 1e-9);
    }
}
