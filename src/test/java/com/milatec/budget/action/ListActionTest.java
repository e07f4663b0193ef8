/*
 * Tests the list actions of the module 101 bill browser: locate, detail search and export, plus
 * the right-click menu of a detail row. openModule runs once and the tests share its static main
 * window. It first edits data: V010-1 and V011-2 get the same control id S1, and file F010 gets an
 * attachment. Most tests start by selecting the first bill of node 001, so they start from the
 * same list whichever test ran before. menu and showDetails wrap the right-click and the wait for
 * a bill's two detail rows.
 */
package com.milatec.budget.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.frame.dto.MenuDTO;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.budget.frame.ui.DetailSearch;
import com.milatec.budget.util.FindCtrlMenu;
import com.milatec.budget.util.FindCtrledVoucher;
import com.milatec.budget.util.InputOB;
import com.milatec.budget.util.Location;
import com.milatec.budget.util.Message;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 列表动作：定位、明细查询、导出，明细右键菜单（来源去向、原件、操作日志）
 */
public class ListActionTest extends BudgetTestCase {
    private static BGMain main;

    @BeforeClass
    public static void openModule() throws Exception {
        // The two details are linked through the shared id S1, one as its destination and one as
        // its source; the source/destination view later reads this link.
        db().update("update budget_voucher set toctrlid='S1' where b_vou_id='V010-1'");
        db().update("update budget_voucher set fromctrlid='S1' where b_vou_id='V011-2'");
        // A one-byte attachment for file F010, which 查看原件 is expected to list.
        db().update("insert into budget_ob (ob_id,file_id,ob_name,ob_type,ob) values ('OB1','F010','批复','txt',X'41')");
        main = openMain("101");
    }

    @Test
    public void locateFindsARowByAColumnsText() throws Exception {
        selectBill(main, "001", "111-2026-0001");
        press(toolbar(main, "定位"));
        Location location = waitForWindow(Location.class, null);
        set(location, "cond", "文号");
        set(location, "text", "财预［2026］12号");
        // An exact document number finds bill 0012.
        click((FButton) UITools.getFirstControlById(location, "btn_ok"), MouseEvent.BUTTON1);
        assertEquals("111-2026-0012", main.getHightable().getCurrentRow().get("b_voubill_no"));
        set(location, "text", "财预［2026］1");
        // With the shorter text, next moves from 0012 on to 0013, and past steps back to 0012.
        click((FButton) UITools.getFirstControlById(location, "btn_next"), MouseEvent.BUTTON1);
        assertEquals("111-2026-0013", main.getHightable().getCurrentRow().get("b_voubill_no"));
        click((FButton) UITools.getFirstControlById(location, "btn_past"), MouseEvent.BUTTON1);
        assertEquals("111-2026-0012", main.getHightable().getCurrentRow().get("b_voubill_no"));
        set(location, "text", "没有的文号");
        click((FButton) UITools.getFirstControlById(location, "btn_ok"), MouseEvent.BUTTON1);
        // A text that matches no row reports that the search finished without a match.
        assertEquals("搜索完毕，未找到搜索项", answer(true));
        click((FButton) UITools.getFirstControlById(location, "btn_cancel"), MouseEvent.BUTTON1);
    }

    @Test
    public void locatePassesOverRowsWithAnEmptyCell() throws Exception {
        // Clearing the remark of two bills makes the search step over rows whose cell is null.
        db().update("update budget_voucher_bill set remark=null where b_voubill_id in ('B002','B005')");
        selectBill(main, "001", "111-2026-0001");
        press(toolbar(main, "定位"));
        Location location = waitForWindow(Location.class, null);
        set(location, "cond", "备注");
        set(location, "text", "第3批");
        click((FButton) UITools.getFirstControlById(location, "btn_ok"), MouseEvent.BUTTON1);
        assertEquals("111-2026-0003", main.getHightable().getCurrentRow().get("b_voubill_no"));
        set(location, "text", "第1");
        click((FButton) UITools.getFirstControlById(location, "btn_next"), MouseEvent.BUTTON1);
        // Next with 第1 from 0003 is expected to land on 0010.
        assertEquals("111-2026-0010", main.getHightable().getCurrentRow().get("b_voubill_no"));
        set(location, "text", "第3批");
        click((FButton) UITools.getFirstControlById(location, "btn_past"), MouseEvent.BUTTON1);
        assertEquals("111-2026-0003", main.getHightable().getCurrentRow().get("b_voubill_no"));
        click((FButton) UITools.getFirstControlById(location, "btn_cancel"), MouseEvent.BUTTON1);
    }

    @Test
    public void detailSearchPagesDetailsAndLocatesTheirBill() throws Exception {
        selectBill(main, "001", "111-2026-0001");
        press(toolbar(main, "明细查询"));
        final DetailSearch search = waitForWindow(DetailSearch.class, null);
        set(search, "b_voubill_no", "0017");
        // The result table only exists once the filter has run, so the test waits for it before
        // using it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(search, FListPanel.class) != null;
            }
        });
        final FListPanel table = find(search, FListPanel.class);
        // the card fits the dialog: a click on 查询 lands on it; the result table fills its panel
        final Container content = search.getContentPane();
        final AbstractButton find = button(search, "查询");
        Component landed = onEdt(new Callable<Component>() {
            public Component call() {
                // The centre of the 查询 button, in content-pane coordinates. The deepest component
                // at that point must be the button itself, so nothing covers it.
                Point p = SwingUtilities.convertPoint(find, find.getWidth() / 2, find.getHeight() / 2, content);
                return SwingUtilities.getDeepestComponentAt(content, p.x, p.y);
            }
        });
        assertSame(find, landed);
        click(landed, 5, 5, MouseEvent.BUTTON1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Rectangle shown = SwingUtilities.convertRectangle(table.getParent(), table.getBounds(), content);
                // Two detail rows are expected, in a table taller than 100 px that lies wholly
                // inside the content pane.
                return table.getRowCount() == 2 && shown.height > 100 && new Rectangle(content.getSize()).contains(shown);
            }
        });
        onEdt(new Callable<Object>() {
            public Object call() {
                table.setRowSelectionInterval(1, 1);
                return null;
            }
        });
        // Locate on the second detail is expected to move the main list to the detail's bill,
        // B017.
        press(button(search, "定位"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getHightable().getCurrentRow() != null
                        && "B017".equals(main.getHightable().getCurrentRow().get("b_voubill_id"));
            }
        });
        onEdt(new Callable<Object>() {
            public Object call() {
                search.dispose();
                return null;
            }
        });
    }

    @Test
    public void exportWritesTheListToAnXlsFile() throws Exception {
        selectBill(main, "001", "111-2026-0001");
        File file = File.createTempFile("bills", ".xls");
        press(toolbar(main, "导出"));
        chooseFile(file);
        assertEquals("导出成功！", answer(true));
        // Row 0 holds the headers. A last row index of 20 means 21 rows: the header and 20 bills.
        HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file));
        assertEquals("单据编号", book.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
        assertEquals("111-2026-0001", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        assertEquals("未送审", book.getSheetAt(0).getRow(1).getCell(2).getStringCellValue());
        // Column 2 holds the status as text and column 6 a positive number.
        assertTrue(book.getSheetAt(0).getRow(1).getCell(6).getNumericCellValue() > 0);
        assertEquals(20, book.getSheetAt(0).getLastRowNum());
    }

    /** right-clicks the detail row and chooses the menu item */
    private static void menu(final int row, String item) throws Exception {
        // Button 3 is the right mouse button, which opens the row's popup menu.
        clickRow(main.getLowtable(), row, MouseEvent.BUTTON3);
        final FindCtrlMenu[] menu = new FindCtrlMenu[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Every showing window is searched, since the popup is not looked for inside the
                // main window; if several hold one, the last found is kept.
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (windows[i].isShowing() && find(windows[i], FindCtrlMenu.class) != null)
                        menu[0] = find(windows[i], FindCtrlMenu.class);
                return menu[0] != null && menu[0].isShowing();
            }
        });
        // The item is looked up while the popup is showing, and pressed only after the popup has
        // been hidden.
        AbstractButton chosen = button(menu[0], item);
        onEdt(new Callable<Object>() {
            public Object call() {
                menu[0].setVisible(false);
                return null;
            }
        });
        press((JMenuItem) chosen);
    }

    /**
     * Every bill used here has two detail rows, so a count of 2 shows that the new bill's details
     * are loaded.
     */
    private static void showDetails(String billNo) throws Exception {
        selectBill(main, "001", billNo);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getLowtable().getRowCount() == 2;
            }
        });
    }

    @Test
    public void detailMenuShowsSourceAndDestinationAttachmentsAndLog() throws Exception {
        showDetails("111-2026-0010");
        menu(0, "查看来源去向");
        final FindCtrledVoucher ctrled = waitForWindow(FindCtrledVoucher.class, null);
        final FListPanel destinations = find(ctrled, FListPanel.class);
        // The S1 link gives detail 0 of bill 0010 one destination: bill 0011.
        assertEquals(1, destinations.getRowCount());
        assertEquals("去向", destinations.getDataByIndex(0).get("direction"));
        assertEquals("111-2026-0011", destinations.getDataByIndex(0).get("b_voubill_no"));
        close(ctrled);

        menu(0, "查看原件");
        final InputOB ob = waitForWindow(InputOB.class, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The one attachment inserted in openModule.
                return ob.oblist.getModel().getSize() == 1;
            }
        });
        close(ob);

        // The second detail of bill 0010 has one log entry, of type 录入.
        menu(1, "查看操作日志");
        Message message = waitForWindow(Message.class, null);
        FListPanel log = find(message, FListPanel.class);
        assertEquals(1, log.getRowCount());
        assertEquals("录入", log.getDataByIndex(0).get("operation_name"));
        assertTrue(log.getDataByIndex(0).get("b_vou_id").toString().startsWith("V010"));
        close(message);
    }

    @Test
    public void aMenuFilledFromADetailRowOffersItsSourceAndDestination() throws Exception {
        showDetails("111-2026-0010");
        MenuDTO dto = new MenuDTO();
        // Copying the detail row carries its toctrlid S1 into the DTO. The source/destination item
        // of a menu built from that DTO is then enabled.
        dto.copy(main.getLowtable().getDataByIndex(0));
        assertEquals("S1", dto.getToctrlid());
        assertTrue(button(new FindCtrlMenu(dto), "查看来源去向").isEnabled());
    }

    private static void close(final JDialog dialog) throws Exception {
        // The dialog is disposed on the event thread, as every other dialog in these tests is.
        onEdt(new Callable<Object>() {
            public Object call() {
                dialog.dispose();
                return null;
            }
        });
    }
}
