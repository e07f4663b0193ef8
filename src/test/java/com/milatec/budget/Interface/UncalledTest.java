/*
 * Exercises two dialogs and an Excel reader directly, with no screen in between. Each dialog is
 * built inside invokeLater, so construction runs on the event thread while the test thread waits
 * for the window to show. A blocking modal dialog is therefore no obstacle. The reader test needs
 * no window: it builds a workbook in memory and passes its bytes as a stream.
 */
package com.milatec.budget.Interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.Interface.ui.BIOriginalData;
import com.milatec.budget.Interface.ui.BillSelect;
import com.milatec.budget.importExcel.ConvertInputStream;
import com.milatec.budget.importExcel.ImportDialog;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.XMLData;

import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * 没有调用者的部分：单据类型选择窗口、导出页数窗口、按输入流读Excel
 */
public class UncalledTest extends BudgetTestCase {

    @Test
    public void billSelectOffersTheThreeBillTypesAndCloses() throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Nothing calls setVisible here, so the constructor itself is expected to show the
                // dialog.
                new BillSelect(new BIOriginalData());
            }
        });
        final BillSelect dialog = waitForWindow(BillSelect.class, "选择单据类型");
        // The bill-type combo is expected to offer three types, and cancel is expected to close
        // the dialog.
        assertEquals(3, ((FComboBox) UITools.getFirstControlById(dialog, "billtype")).getItemCount());
        click((FButton) UITools.getFirstControlById(dialog, "btn_cancel"), MouseEvent.BUTTON1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    @Test
    public void importDialogChecksThePageRange() throws Exception {
        // A one-element array lets the runnable hand the dialog it builds to the test thread.
        final ImportDialog[] dialog = new ImportDialog[1];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The last argument is the total page count, which the error message below repeats
                // as 5.
                dialog[0] = new ImportDialog((JDialog) null, "页数", true, 5);
                dialog[0].setVisible(true);
            }
        });
        waitForWindow(ImportDialog.class, null);
        final JTextField from = find(dialog[0].getContentPane(), JTextField.class);
        // The end field is taken as the third child of the start field's parent, so the test
        // depends on that layout.
        final JTextField to = (JTextField) from.getParent().getComponent(2);
        final JButton ok = find(dialog[0].getContentPane(), JButton.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                from.setText("2");
                // An end page of 9 exceeds the total of 5, so OK is refused with a message; 4 is
                // within range and closes the dialog.
                to.setText("9");
                return null;
            }
        });
        press(ok);
        assertEquals("结束页数不可以大于总页数5页 ！", answer(true));
        onEdt(new Callable<Object>() {
            public Object call() {
                to.setText("4");
                return null;
            }
        });
        press(ok);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog[0].isShowing();
            }
        });
        // After a valid OK the dialog reports the range 2 to 4 as entered, and isSelected stays
        // false because nothing toggled it.
        assertTrue(dialog[0].isOk());
        assertEquals(2, dialog[0].getFromPageNum());
        assertEquals(4, dialog[0].getEndPageNum());
        assertFalse(dialog[0].isSelected());
    }

    @Test
    public void convertInputStreamMakesARowOfEachLineUnderTheHeader() throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet();
        // The header row's texts become the keys of each row's map, and each row below the header
        // gives one entry.
        HSSFRow head = sheet.createRow(0);
        head.createCell(0).setCellValue("en_code");
        head.createCell(1).setCellValue("budget_money");
        HSSFRow row = sheet.createRow(1);
        row.createCell(0).setCellValue("001");
        row.createCell(1).setCellValue(2500);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        List list = ConvertInputStream.convetExcelToList(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(1, list.size());
        assertEquals("001", ((XMLData) list.get(0)).get("en_code"));
        // The numeric cell 2500 comes back as the text "2500", with no decimal part.
        assertEquals("2500", ((XMLData) list.get(0)).get("budget_money"));
    }
}
