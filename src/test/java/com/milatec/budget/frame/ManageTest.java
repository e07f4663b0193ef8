/*
 * Covers the attachment manager, local original-file handling in InputOperation, the
 * original-document module 201, the modification contrast dialog and the util.Test window. Most
 * tests share the module 101 panel kept in main. The module 201 test calls openModule at its end
 * to set main again. Tests that open originals call deleteAllFile afterwards to clear the local
 * files.
 */
package com.milatec.budget.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.budget.frame.ui.OBFrame;
import com.milatec.budget.frame.ui.OBManager;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.Test;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FList;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;

/**
 * 原件管理、指标原件模块、修改对比、util.Test演示窗口
 */
public class ManageTest extends BudgetTestCase {
    private static BGMain main;

    @BeforeClass
    public static void openModule() throws Exception {
        main = openMain("101");
    }

    @org.junit.Test
    public void attachmentsManagerAddsRemovesAndSavesFiles() throws Exception {
        // Two temporary files are added and the first is removed, so saving is expected to leave
        // exactly one stored row under file_id demo_file; the count is polled because the save can
        // finish later.
        selectBill(main, "001", "111-2026-0001");
        press(toolbar(main, "原件管理"));
        final OBManager manager = waitForWindow(OBManager.class, null);
        final FList list = (FList) UITools.getFirstControlById(manager, "list");
        press((FButton) UITools.getFirstControlById(manager, "add"));
        chooseFile(File.createTempFile("文件一", ".doc"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getModel().getSize() == 1;
            }
        });
        press((FButton) UITools.getFirstControlById(manager, "add"));
        chooseFile(File.createTempFile("文件二", ".xls"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getModel().getSize() == 2;
            }
        });
        onEdt(new Callable<Object>() {
            public Object call() {
                list.setSelectedIndex(0);
                return null;
            }
        });
        press((FButton) UITools.getFirstControlById(manager, "remove"));
        press((FButton) UITools.getFirstControlById(manager, "save"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return db().queryForObject("select count(*) from budget_ob where file_id='demo_file'", Integer.class) == 1;
            }
        });
        onEdt(new Callable<Object>() {
            public Object call() {
                manager.dispose();
                return null;
            }
        });
    }

    @org.junit.Test
    public void savingOriginalsWithoutTheTempFolderKeepsTheStoredOnes() throws Exception {
        // Seeds one stored original for F009, then removes the local files and the obtemp folder.
        // saveOB must then throw with the save-failed message and still leave that single stored
        // row in place.
        db().update("insert into budget_ob (ob_id,file_id,ob_name,ob_type,ob) values ('OB9','F009','批复','txt',X'41')");
        InputOperation op = new InputOperation();
        op.deleteAllFile();
        new File("C:\\Documents and Settings\\foundercy", "obtemp").delete();
        try {
            op.saveOB("F009");
            fail();
        } catch (Exception e) {
            assertEquals("保存原件失败！", e.getMessage());
        }
        assertEquals(1, db().queryForObject("select count(*) from budget_ob where file_id='F009'", Integer.class).intValue());
    }

    @org.junit.Test
    public void anAttachmentOpensOnADoubleClickOnly() throws Exception {
        // Records each name passed to the overridden openFile; the manager for F031 is built on
        // the event thread through invokeLater.
        final List opened = new ArrayList();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new OBManager(new InputOperation() {
                    public void openFile(String name) {
                        opened.add(name);
                    }
                }, "F031");
            }
        });
        final OBManager manager = waitForWindow(OBManager.class, null);
        final FList list = (FList) UITools.getFirstControlById(manager, "list");
        // A single click opens nothing, while a MOUSE_CLICKED event with click count 2 opens
        // exactly one file.
        click(list, MouseEvent.BUTTON1);
        assertEquals(0, opened.size());
        onEdt(new Callable<Object>() {
            public Object call() {
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2,
                        false, MouseEvent.BUTTON1));
                manager.dispose();
                return null;
            }
        });
        assertEquals(1, opened.size());
        new InputOperation().deleteAllFile();
    }

    @org.junit.Test
    public void originalDocumentModuleOpensWithItsParts() throws Exception {
        final OBFrame frame = (OBFrame) open("201");
        final FTree tree = find(frame, FTree.class);
        FListPanel table = find(frame, FListPanel.class);
        JEditorPane pane = find(frame, JEditorPane.class);
        assertNotNull(tree);
        assertNotNull(table);
        assertNotNull(pane);
        // 点击文号财预［2026］31号：右上是它的两条明细，右下是它的原件
        Rectangle row = onEdt(new Callable<Rectangle>() {
            public Rectangle call() {
                for (int i = 0; i < tree.getRowCount(); i++)
                    if (tree.getPathForRow(i).getLastPathComponent().toString().endsWith("财预［2026］31号"))
                        return tree.getRowBounds(i);
                return null;
            }
        });
        click(tree, row.x + 5, row.y + row.height / 2, MouseEvent.BUTTON1);
        assertEquals(2, table.getRowCount());
        assertEquals("财预［2026］31号", table.getDataByIndex(1).get("file_name"));
        assertTrue(pane.getDocument().getText(0, pane.getDocument().getLength()).contains("教育专项指标批复.txt"));
        // Local files are cleared and module 101 is opened again so that main is set for the tests
        // that follow.
        new InputOperation().deleteAllFile();
        openModule();
    }

    @org.junit.Test
    public void contrastShowsOldAndNewValuesOfAModifiedBill() throws Exception {
        // B008's first detail is changed to 50000 directly through InputOperation with an empty
        // delete list. The contrast dialog should then mark the amount title as changed with old
        // value 48000, and it should be the only changed title.
        InputOperation op = new InputOperation();
        XMLData bill = op.getBillById("B008", "001", "VW_BUDGET_VOUCHER_BILL");
        List details = op.getDetail("B008", null, "", "VW_BUDGET_VOUCHER").getRecordList();
        ((XMLData) details.get(0)).put("budget_money", "50000");
        XMLData mod = new XMLData();
        mod.put("row", details);
        XMLData del = new XMLData();
        del.put("row", new ArrayList());
        op.modify(bill, mod, del);

        selectBill(main, "001", "111-2026-0008");
        press(toolbar(main, "修改对比"));
        final JDialog contrast = waitForWindow(JDialog.class, "指标对比");
        final FTable changes = (FTable) UITools.getFirstControlById(contrast, "ltable");
        XMLData money = onEdt(new Callable<XMLData>() {
            public XMLData call() {
                for (int i = 0; i < changes.getRowCount(); i++)
                    if ("指标金额".equals(changes.getDataByIndex(i).get("title")))
                        return changes.getDataByIndex(i);
                return null;
            }
        });
        assertEquals("已改变", money.get("ischanged"));
        assertEquals("48000", money.get("old"));
        assertEquals("指标金额", onEdt(new Callable<String>() {
            public String call() {
                String changed = "";
                for (int i = 0; i < changes.getRowCount(); i++)
                    if ("已改变".equals(changes.getDataByIndex(i).get("ischanged")))
                        changed += changes.getDataByIndex(i).get("title");
                return changed;
            }
        }));
        onEdt(new Callable<Object>() {
            public Object call() {
                contrast.dispose();
                return null;
            }
        });
    }

    @org.junit.Test
    public void testWindowOpens() throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Test.main(new String[0]);
            }
        });
        Test window = waitForWindow(Test.class, null);
        assertEquals(20, find(window, FList.class).getModel().getSize());
        window.dispose();
    }
}
