/*
 * Drives the budget input window through its toolbar buttons and dialogs, then checks both what
 * the window shows and the rows saved to the database. One main window is opened for the whole
 * class. Each test gets a fresh Input window from the 新增 button and disposes of it afterwards on
 * the event thread. The helpers table, click and choose reach the detail list, buttons by id and
 * tree-assist dialogs. The later tests call InputOperation, ProgressFrame, Menu and
 * PfAssistantTools directly, without the Input window.
 */
package com.milatec.budget.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.input.ui.Input;
import com.milatec.budget.util.InputOB;
import com.milatec.budget.util.Menu;
import com.milatec.budget.util.PfAssistantTools;
import com.milatec.budget.util.ProgressFrame;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FToolBar;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 指标单录入：保存与校验、金额单位、自定义字段、批量录入、默认值、导入、原件、文号选取
 */
public class InputTest extends BudgetTestCase {
    private static BGMain main;
    private Input input;

    @BeforeClass
    public static void openModule() throws Exception {
        // The custom field and its link to bill type 111 are inserted before openMain, because
        // main is opened only once and is shared by every test in the class.
        db().update("insert into budget_field (chr_id,chr_name,chr_code,user_id,width,set_year) values "
                + "('FD1','项目编号','1','U001',100,'2026')");
        db().update("insert into budget_field_billtype (id,chr_id,billtype_code) values ('FB1','FD1','111')");
        main = openMain("101");
    }

    @Before
    public void openInput() throws Exception {
        // waitForWindow returns the new Input window, so input is set before the test body runs.
        press(toolbar(main, "新增"));
        input = waitForWindow(Input.class, null);
    }

    @After
    public void closeInput() throws Exception {
        // The window is disposed on the event dispatch thread, like every other Swing change in
        // these tests.
        onEdt(new Callable<Object>() {
            public Object call() {
                input.dispose();
                return null;
            }
        });
    }

    private FListPanel table() {
        return input.getTable();
    }

    /**
     * Buttons are found by control id, such as btn_save, not by caption; the cast fails if the id
     * names another kind of control.
     */
    private void click(String button) {
        press((FButton) UITools.getFirstControlById(input, button));
    }

    /** chooses rows of a tree-assist input of a card through its tree dialog */
    private static void choose(FTreeAssistInput control, String... ids) throws Exception {
        // Opens the tree dialog, marks each id by its chr_id value on the event thread and
        // confirms. The final wait for the dialog to hide means the card already holds the chosen
        // values when the caller goes on.
        press(button(control, "…"));
        final JDialog dialog = waitForWindow(JDialog.class, control.getTitle());
        final FTree tree = find(dialog, FTree.class);
        for (final String id : ids)
            onEdt(new Callable<Object>() {
                public Object call() {
                    tree.markSelectionBySpecFieldValue("chr_id", id);
                    return null;
                }
            });
        press(button(dialog, "确定"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    @Test
    public void saveStoresTheBillAndRefusesMissingFields() throws Exception {
        set(input, "file_num", "70");
        // Save is tried with only a file number, to check the required-field messages in order:
        // the title first, then the details once the title and remark are set.
        click("btn_save");
        assertEquals("指标标题必须输入！", answer(true));
        set(input, "file_title", "追加教育经费");
        set(input, "remark", "年中追加");
        click("btn_save");
        assertEquals("请输入明细！", answer(true));

        click("btn_increase");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table().getRowCount() == 1;
            }
        });
        edit(table(), 0, "en_id", "EN001");
        edit(table(), 0, "bis_id", "办公经费");
        // A zero amount is refused with the "not below zero" message, so zero counts as invalid
        // input here.
        edit(table(), 0, "budget_money", new Double(0));
        edit(table(), 0, "hode1", "P-001");
        click("btn_save");
        assertEquals("金额不能小于零！", answer(true));

        edit(table(), 0, "budget_money", new Double(50000));
        set(input, "unit", "4");
        // Unit "4" changes only the display: 50000 shows as 5.0, that is money divided by 10000,
        // while the stored BUDGET_MONEY checked below stays 50000.
        assertEquals(5.0, Double.parseDouble(table().getDataByIndex(0).get("budget_money").toString()), 1e-9);
        click("btn_save");
        assertEquals("保存成功！", answer(true));

        // The file name 财预［2026］70号 is built from the prefix, the year and number 70. The view
        // gives the unit name for EN001, the money, the custom column hode1 and workflow node 001.
        Map detail = db().queryForMap("select v.* from vw_budget_voucher v where v.file_name='财预［2026］70号'");
        assertEquals("市教育局", detail.get("EN_NAME"));
        assertEquals(50000, ((Number) detail.get("BUDGET_MONEY")).intValue());
        assertEquals("P-001", detail.get("HODE1"));
        assertEquals("001", detail.get("WF_NODE"));
        assertEquals("追加教育经费", db().queryForObject(
                "select title from budget_fileno where chr_name='财预［2026］70号'", String.class));
        // The main window refreshes on its own, so the test waits until its upper list starts with
        // the new file and its lower list shows the single detail row.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (main.getHightable().getRowCount() == 0)
                    return false;
                XMLData first = main.getHightable().getDataByIndex(0);
                return "财预［2026］70号".equals(first.get("file_name")) && main.getLowtable().getRowCount() == 1;
            }
        });
    }

    @Test
    public void deleteRemovesTheClickedRowWhileItsCellIsEdited() throws Exception {
        set(input, "file_num", "71");
        set(input, "file_title", "删行测试");
        set(input, "remark", "删除中间一行");
        // Three rows get amounts 1000, 2000 and 3000. The row count is awaited after each increase
        // so that edit addresses a row that exists.
        String[] units = {"EN001", "EN002", "EN003"};
        for (int i = 0; i < units.length; i++) {
            click("btn_increase");
            final int rows = i + 1;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return table().getRowCount() == rows;
                }
            });
            edit(table(), i, "en_id", units[i]);
            edit(table(), i, "budget_money", new Double(1000 * rows));
        }
        // Clicking row 1 leaves a cell editor open. Delete must still remove EN002, which gives
        // the stored list EN001:1000,EN003:3000 in en_id order.
        clickRow(table(), 1, java.awt.event.MouseEvent.BUTTON1);
        assertTrue(table().getRightActiveTable().isEditing());
        click("btn_delete");
        click("btn_save");
        assertEquals("保存成功！", answer(true));
        assertEquals("EN001:1000,EN003:3000", db().queryForObject("select listagg(en_id || ':' || cast(budget_money as int), ',')"
                + " within group (order by en_id) from vw_budget_voucher where file_name='财预［2026］71号'", String.class));
    }

    @Test
    public void batchMakesARowForEachChosenCombination() throws Exception {
        click("btn_batch");
        JDialog batch = waitForWindow(JDialog.class, "批量录入");
        choose((FTreeAssistInput) UITools.getFirstControlById(batch, "en_id"), "EN001", "EN002");
        choose((FTreeAssistInput) UITools.getFirstControlById(batch, "bs_id"), "BS201", "BS202");
        set(batch, "budget_money", "100");
        press((FButton) UITools.getFirstControlById(batch, "btn_ok"));
        // Two units times two bs values give 2 × 2 = 4 rows, each with money shown as "100.0" and
        // the unit name filled in.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table().getRowCount() == 4;
            }
        });
        assertEquals("100.0", table().getDataByIndex(3).get("budget_money"));
        assertTrue(table().getDataByIndex(3).get("en_name") != null);
    }

    @Test
    public void defaultValuesFillNewRows() throws Exception {
        // The is_default box is checked before btn_increase, and the new row then carries 专项经费 and
        // 300.0 from the dialog.
        click("btn_dv");
        JDialog values = waitForWindow(JDialog.class, "默认值设置");
        set(values, "bis_id", "专项经费");
        set(values, "budget_money", "300");
        press((FButton) UITools.getFirstControlById(values, "btn_ok"));
        set(input, "is_default", Boolean.TRUE);
        click("btn_increase");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table().getRowCount() == 1;
            }
        });
        assertEquals("专项经费", table().getDataByIndex(0).get("bis_id"));
        assertEquals("300.0", table().getDataByIndex(0).get("budget_money").toString());
    }

    @Test
    public void importReadsTxtAndXlsWithCodesAndNames() throws Exception {
        // The text line holds five tab-separated fields and the xls row holds a name and a code in
        // cells 0 and 1, with the amount in cell 4. The two imports append, so the list reaches
        // two rows. The asserts show each code or name resolved to its id, for example 市卫生局 to
        // EN002.
        File txt = File.createTempFile("rows", ".txt");
        FileWriter writer = new FileWriter(txt);
        writer.write("001\t教育支出\t预算处\t办公经费\t800\n");
        writer.close();
        click("btn_import");
        chooseFile(txt);
        File xls = File.createTempFile("rows", ".xls");
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFRow row = book.createSheet().createRow(0);
        row.createCell(0).setCellValue("市卫生局");
        row.createCell(1).setCellValue("202");
        row.createCell(4).setCellValue(1200.5);
        FileOutputStream out = new FileOutputStream(xls);
        book.write(out);
        out.close();
        click("btn_import");
        chooseFile(xls);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table().getRowCount() == 2;
            }
        });
        assertEquals("EN001", table().getDataByIndex(0).get("en_id"));
        assertEquals("BS201", table().getDataByIndex(0).get("bs_id"));
        assertEquals("MB001", table().getDataByIndex(0).get("mb_id"));
        assertEquals("EN002", table().getDataByIndex(1).get("en_id"));
        assertEquals("BS202", table().getDataByIndex(1).get("bs_id"));
        assertEquals("1200.5", table().getDataByIndex(1).get("budget_money"));
    }

    @Test
    public void attachmentsAreStoredWithTheFileNumber() throws Exception {
        set(input, "file_num", "9");
        // The attachment is added before the bill exists. After save it is found through
        // budget_fileno by the file name for number 9, with ob_name equal to the temp file name
        // without .txt.
        click("btn_ob");
        final InputOB ob = waitForWindow(InputOB.class, null);
        File file = File.createTempFile("批复文件", ".txt");
        press((FButton) UITools.getFirstControlById(ob, "btn_add"));
        chooseFile(file);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // ob.oblist is read directly; one entry means the chosen file was taken.
                return ob.oblist.getModel().getSize() == 1;
            }
        });
        press((FButton) UITools.getFirstControlById(ob, "btn_close"));
        set(input, "file_title", "原件测试");
        set(input, "remark", "带原件");
        click("btn_increase");
        edit(table(), 0, "budget_money", new Double(10));
        click("btn_save");
        assertEquals("保存成功！", answer(true));
        assertEquals(file.getName().replaceAll("\\.txt$", ""), db().queryForObject("select o.ob_name from budget_ob o,"
                + " budget_fileno f where o.file_id=f.chr_id and f.chr_name='财预［2026］9号'", String.class));
    }

    @Test
    public void treeButtonFillsTheFileNumberFromAnExistingOne() throws Exception {
        // The choose panel holds the tree button. This dialog's confirm caption is "确 定" with a
        // space, unlike "确定" in choose.
        FPanel choose = (FPanel) UITools.getFirstControlById(input, "choose");
        press(find(choose, JButton.class));
        final JDialog dialog = waitForWindow(JDialog.class, "内容选择");
        // Only the root's direct children are searched, and the one whose text equals 财预［2026］5号
        // is selected; if none matches, nothing is selected.
        onEdt(new Callable<Object>() {
            public Object call() {
                FTree tree = find(dialog, FTree.class);
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
                for (int i = 0; i < root.getChildCount(); i++)
                    if (root.getChildAt(i).toString().equals("财预［2026］5号"))
                        tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath()));
                return null;
            }
        });
        press(button(dialog, "确 定"));
        // Picking the existing file fills file_num, file_title and file_pre from its record, here
        // 5, its notice title and 财预.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "5".equals(UITools.getFirstControlById(input, "file_num").getValue());
            }
        });
        assertEquals("关于下达2026年第5批预算指标的通知", UITools.getFirstControlById(input, "file_title").getValue());
        assertEquals("财预", UITools.getFirstControlById(input, "file_pre").getValue());
    }

    @Test
    public void importTakesTheFirstFieldsOfALongerTxtLine() throws Exception {
        File txt = File.createTempFile("rows", ".txt");
        FileWriter writer = new FileWriter(txt);
        // The line has seven fields. The two after the amount are ignored, and the fifth field,
        // 800, becomes budget_money.
        writer.write("001\t教育支出\t预算处\t办公经费\t800\t备用1\t备用2\n");
        writer.close();
        click("btn_import");
        chooseFile(txt);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table().getRowCount() == 1;
            }
        });
        assertEquals("800", table().getDataByIndex(0).get("budget_money"));
    }

    /**
     * Joins the b_voubill_no of each record in list order with commas and no leading comma; an
     * empty list yields "".
     */
    private static String numbers(XMLData data) {
        StringBuffer sb = new StringBuffer();
        List rows = data.getRecordList();
        for (int i = 0; i < rows.size(); i++)
            sb.append(i == 0 ? "" : ",").append(((XMLData) rows.get(i)).get("b_voubill_no"));
        return sb.toString();
    }

    @Test
    public void pagesAreSlicesOfTheSortedList() throws Exception {
        // 单据ID的顺序与单据编号的顺序相反
        db().update("insert into budget_voucher_bill (b_voubill_id,set_year,b_voubill_no,billtype_code,bill_type,module_id)"
                + " select 'Z0' || x,'2026','111-2026-090' || (4 - x),'111','161','109' from system_range(1, 3)");
        // system_range(1, 3) gives x = 1..3. So x=1 makes bill Z01 numbered 111-2026-0903, and x=3
        // makes Z03 numbered 0901. Each bill gets one voucher in node 001 of module 109.
        db().update("insert into budget_voucher (b_vou_id,b_voubill_id,set_year,billtype_code,module_id,wf_node,is_valid,"
                + "budget_money) select 'Z0' || x,'Z0' || x,'2026','161','109','001','1',100 from system_range(1, 3)");
        InputOperation op = new InputOperation();
        String[] statuses = {"000", "001"};
        // Page 1 of size 2 holds 0901 and 0902, and page 2 holds 0903, so paging follows the bill
        // number, not the id. Node 000 returns the same page as 001, since both are in statuses.
        // getDetail slices the view the same way.
        assertEquals("111-2026-0901,111-2026-0902", numbers(op.getBill(1, 2, "", "109", "001", statuses, new XMLData())));
        assertEquals("111-2026-0901,111-2026-0902", numbers(op.getBill(1, 2, "", "109", "000", statuses, new XMLData())));
        assertEquals("111-2026-0903", numbers(op.getBill(2, 2, "", "109", "001", statuses, new XMLData())));
        assertEquals("111-2026-0901,111-2026-0902",
                numbers(op.getDetail(1, 2, "", "109", "001", statuses, new XMLData(), "VW_BUDGET_VOUCHER")));
    }

    @Test
    public void aModalProgressFrameReturnsAndCloses() throws Exception {
        // The array lets the background thread hand back the frame. The frame is built with true
        // off the event thread. join waits at most five seconds, and returned records whether the
        // constructor came back while the frame was still shown. The frame is disposed before the
        // assertion so that it does not outlive a failing test.
        final ProgressFrame[] pf = new ProgressFrame[1];
        Thread save = new Thread() {
            public void run() {
                pf[0] = new ProgressFrame(input, "正在保存数据，请稍候......", true);
            }
        };
        save.start();
        save.join(5000);
        boolean returned = pf[0] != null;
        final ProgressFrame shown = waitForWindow(ProgressFrame.class, "请稍候");
        onEdt(new Callable<Object>() {
            public Object call() {
                shown.dispose();
                return null;
            }
        });
        assertTrue(returned);
    }

    @Test
    public void aPopupMenuItemClicksItsToolbarButton() throws Exception {
        final int[] clicks = {0};
        // A bare toolbar with one button. The Menu built from it must expose a menu item at index
        // 0 whose click fires the button's listener exactly once.
        FToolBar bar = new FToolBar();
        FButton button = new FButton("btn_save", "保存");
        button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                clicks[0]++;
            }
        });
        bar.add(button);
        ((JMenuItem) new Menu(bar).getComponent(0)).doClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void workflowRecordsCopyTheRowAndReadEmptyControls() throws Exception {
        XMLData row = new XMLData();
        row.put("b_vou_id", "V001-1");
        // vo.row.entityid takes the b_vou_id value, while row keeps its single entry, so the
        // source row is not extended. An empty combo read through getVlaueByControlID gives "".
        XMLData vo = PfAssistantTools.getWorkflowVoByXmlData(row, "budget_voucher", "b_vou_id", "101", "送审", "", "0");
        assertEquals("V001-1", ((XMLData) vo.get("row")).get("entityid"));
        assertEquals(1, row.size());
        FPanel page = new FPanel();
        FComboBox empty = new FComboBox();
        empty.setId("bis_id");
        page.add(empty);
        assertEquals("", PfAssistantTools.getVlaueByControlID(page, "bis_id", 0));
    }
}
