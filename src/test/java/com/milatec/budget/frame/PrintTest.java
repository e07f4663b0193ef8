package com.milatec.budget.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.budget.frame.ui.Preview;
import com.milatec.budget.util.Report1;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 打印与预览（平台报表），报表模块与预览对话框（润乾报表引擎，无授权时拒绝）
 */
public class PrintTest extends BudgetTestCase {
    /**
     * Opened once for the class; every test works in this one window.
     */
    private static BGMain main;

    @BeforeClass
    public static void openModule() throws Exception {
        // Runs before openMain so the window's first load already sees this file number on bill
        // B006.
        db().update("update budget_voucher_bill set file_id='F005',file_name='财预［2026］5号' where b_voubill_id='B006'");
        main = openMain("101");
    }

    /**
     * Joins every file in printout as UTF-8 and deletes each, so the next wait counts only new
     * files. Returns "" when the directory does not exist.
     */
    private static String printed() throws Exception {
        File[] files = new File("printout").listFiles();
        StringBuffer text = new StringBuffer();
        for (int i = 0; files != null && i < files.length; i++) {
            text.append(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
            files[i].delete();
        }
        return text.toString();
    }

    @Test
    public void previewShowsTheBillAndPrintMergesOnRequest() throws Exception {
        selectBill(main, "001", "111-2026-0004");
        press(toolbar(main, "打印预览"));
        final JDialog preview = waitForWindow(JDialog.class, "打印预览");
        String text = onEdt(new Callable<String>() {
            public String call() {
                String shown = find(preview, JTextArea.class).getText();
                preview.dispose();
                return shown;
            }
        });
        assertTrue(text.contains("{91eaf00b-4d35-11db-8f6b-ec1e82f46273}"));
        assertTrue(text.contains("111-2026-0004"));
        assertTrue(text.contains("市教育局"));

        // Empties printout so the file counts below start from zero.
        printed();
        onEdt(new Callable<Object>() {
            public Object call() {
                // The merged print is expected to hold bills 0005 and 0006, the fifth and sixth
                // rows.
                main.getHightable().setRowSelectionInterval(4, 5);
                return null;
            }
        });
        press(toolbar(main, "打印"));
        // Yes merges both selected bills into a single file.
        assertEquals("是否合单打印 ！", answer(true));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File("printout").list() != null && new File("printout").list().length == 1;
            }
        });
        String merged = printed();
        assertTrue(merged.contains("111-2026-0005") && merged.contains("111-2026-0006"));

        press(toolbar(main, "打印"));
        // No prints each of the two selected bills on its own, so two files appear.
        assertEquals("是否合单打印 ！", answer(false));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File("printout").list() != null && new File("printout").list().length == 2;
            }
        });
    }

    @Test
    public void reportEngineRefusesWithoutALicence() throws Exception {
        final Report1 report = (Report1) open("202");
        String shown = onEdt(new Callable<String>() {
            public String call() {
                return find(report, JTextArea.class).getText();
            }
        });
        assertTrue(shown, shown.startsWith("没有报表授权文件"));

        // invokeLater rather than onEdt: the test thread must not wait for the constructor, and
        // finds the window afterwards.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new Preview(new HashMap(), "指标汇总表");
            }
        });
        final Preview preview = waitForWindow(Preview.class, null);
        assertTrue(onEdt(new Callable<String>() {
            public String call() {
                String text = find(preview, JTextArea.class).getText();
                preview.dispose();
                return text;
            }
        }).contains("拒绝运行"));
    }
}
