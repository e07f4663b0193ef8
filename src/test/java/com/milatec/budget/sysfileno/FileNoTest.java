/*
 * Drives file-number management (module 901) and prefix maintenance (module 902) through the UI
 * and checks the database after each action. openModule inserts file number F099 with one
 * attachment row, then opens a single FileNOMain that every test shares. A number added, retitled
 * or deleted in one test therefore remains visible to the others. The helpers click a tree node by
 * its text after bringing its tab forward, read the right table's row count on the EDT, select the
 * first listed row, and wait for dialogs to close.
 */
package com.milatec.budget.sysfileno;

import static org.junit.Assert.assertEquals;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.sysfileno.ui.FNOFindBudgets;
import com.milatec.budget.sysfileno.ui.FileNOInput;
import com.milatec.budget.sysfileno.ui.FileNOMain;
import com.milatec.budget.sysfileno.ui.FileNOModify;
import com.milatec.budget.sysfileno.ui.FileNOReplace;
import com.milatec.budget.sysfileno.ui.FileNOSearch;
import com.milatec.budget.sysfileno.ui.FileNoProMain;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FList;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.UITools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 文号管理：按前缀、发文时间、预算单位浏览，增加、修改、查询、查看指标、替换、删除；文号前缀维护
 */
public class FileNoTest extends BudgetTestCase {
    private static FileNOMain main;

    @BeforeClass
    public static void openModule() throws Exception {
        // 一个未被指标使用、带原件的文号
        db().update("insert into budget_fileno (chr_id, chr_code, chr_name, file_pre, file_year, file_num, file_date)"
                + " values ('F099', '099', '财预［2026］99号', 'FP01', '2026', '99', '2026-07-01')");
        db().update("insert into budget_ob (ob_id, file_id, ob_name) values ('O099', 'F099', '通知')");
        main = (FileNOMain) open("901");
    }

    /** a click on the node of that text, in its tab, as the user makes it */
    private static void clickNode(final FTree tree, final String text) throws Exception {
        // The tabs != null check lets trees outside a tabbed pane pass. Selecting the tab that
        // holds the tree puts it on screen so that the click can reach it.
        Rectangle r = onEdt(() -> {
            JTabbedPane tabs = (JTabbedPane) javax.swing.SwingUtilities.getAncestorOfClass(JTabbedPane.class, tree);
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++)
                if (((Container) tabs.getComponentAt(i)).isAncestorOf(tree))
                    tabs.setSelectedIndex(i);
            // Nodes are searched breadth first, and the first whose user object's text equals the
            // given text wins. makeVisible expands its ancestors, because getPathBounds returns
            // null for a path hidden under a collapsed parent.
            for (Enumeration e = tree.getRoot().breadthFirstEnumeration(); e.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (text.equals(String.valueOf(node.getUserObject()))) {
                    TreePath path = new TreePath(node.getPath());
                    tree.makeVisible(path);
                    return tree.getPathBounds(path);
                }
            }
            // Thrown when no node has that text.
            throw new AssertionError("没有结点 " + text);
        });
        click(tree, r.x + 5, r.y + r.height / 2, MouseEvent.BUTTON1);
    }

    private static FTree tree(Container root, String id) {
        return (FTree) UITools.getFirstControlById(root, id);
    }

    private static void clickButton(Container dialog, String id) throws Exception {
        // Accepts any Component, unlike an FButton cast, so these ids may name other clickable
        // controls.
        click((Component) UITools.getFirstControlById(dialog, id), MouseEvent.BUTTON1);
    }

    private static int rows() throws Exception {
        return onEdt(() -> main.righttable.getRowCount());
    }

    private static void list(String treeId, String node, int rows) throws Exception {
        clickNode(tree(main, treeId), node);
        assertEquals(rows, rows());
    }

    private static void selectFirst(String treeId, String node) throws Exception {
        clickNode(tree(main, treeId), node);
        clickRow(main.righttable, 0, MouseEvent.BUTTON1);
    }

    private static void waitClosed(final JDialog dialog) throws Exception {
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Pages hold at most 20 rows. Enterprise 002 has 30 numbers but shows 20, and 全部 shows 20 of
     * 35. The year node 2025年 includes its month nodes, 3 against 2.
     */
    @Test
    public void treesListTheNumbersOfAPrefixAPeriodOrAnEnterprise() throws Exception {
        list("filepro", "财教", 3);
        list("fileperiod", "2025年12月", 2);
        list("fileperiod", "2025年", 3);
        list("enterprise", "002 市卫生局", 20);
        assertEquals(30, main.pageroller.getTotalRows());
        list("filepro", "全部", 20);
        assertEquals(35, main.pageroller.getTotalRows());
    }

    @Test
    public void addSavesTheNumberAndItsAttachmentsAndRefusesMissingOrExistingOnes() throws Exception {
        // The new number's code is expected to be 1000, one above this raised 999.
        db().update("update budget_fileno set chr_code='999' where chr_id='F903'");
        list("filepro", "全部", 20);
        press(toolbar(main, "增加"));
        FileNOInput input = waitForWindow(FileNOInput.class, "增加");
        // An empty form is refused on the prefix first. Number 5 under 财预 already exists, so the
        // next attempt is refused as a duplicate.
        clickButton(input, "btn_ok");
        assertEquals("没有填写前缀 ！", answer(true));
        set(input, "file_pre", "财预");
        set(input, "file_num", "5");
        set(input, "file_date", "2026-03-31");
        set(input, "title", "关于追加预算的通知");
        set(input, "memo", "追加");
        clickButton(input, "btn_ok");
        assertEquals("该文号已经存在！", answer(true));
        set(input, "file_num", "32");
        // The attachment is picked through the file chooser. The wait lasts until the ob list
        // shows the one chosen file.
        clickButton(input, "add");
        chooseFile(File.createTempFile("追加通知", ".doc"));
        final FList ob = (FList) UITools.getFirstControlById(input, "ob");
        waitFor(() -> ob.getModel().getSize() == 1);
        clickButton(input, "btn_ok");
        assertEquals("新增成功！", answer(true));
        waitClosed(input);
        assertEquals(20, rows());
        // The prefix is stored as its id FP01, not the name 财预. No year field is filled, so the
        // year comes from the entered date, and mb_id is the user's department.
        assertEquals("FP01|2026|32|关于追加预算的通知|MB001", db().queryForObject("select file_pre||'|'||file_year||'|'"
                + "||file_num||'|'||title||'|'||mb_id from budget_fileno where chr_name='财预［2026］32号'", String.class));
        // The attachment is typed doc, after the extension of the chosen file.
        assertEquals(1, db().queryForObject("select count(*) from budget_ob o join budget_fileno f on f.chr_id=o.file_id"
                + " where f.chr_name='财预［2026］32号' and o.ob_type='doc'", Integer.class).intValue());
        assertEquals("1000", db().queryForObject("select chr_code from budget_fileno where chr_name='财预［2026］32号'",
                String.class));
    }

    @Test
    public void modifyChecksAndSavesTheTitleAndMemo() throws Exception {
        // The first row under 财教 is F901. Clearing memo makes the save fail on the missing
        // description.
        selectFirst("filepro", "财教");
        press(toolbar(main, "修改"));
        FileNOModify modify = waitForWindow(FileNOModify.class, "修改");
        set(modify, "memo", "");
        clickButton(modify, "btn_ok");
        assertEquals("没有填写文号说明 ！", answer(true));
        set(modify, "title", "新标题");
        set(modify, "memo", "新说明");
        clickButton(modify, "btn_ok");
        assertEquals("修改成功！", answer(true));
        // Only the title and memo change, and file_pre keeps FP02.
        assertEquals("新标题|新说明|FP02", db().queryForObject("select title||'|'||memo||'|'||file_pre from budget_fileno"
                + " where chr_id='F901'", String.class));
        // The selected row shows the new title straight after the save.
        assertEquals("新标题", onEdt(() -> main.righttable.getCurrentRow().get("title")));
    }

    @Test
    public void searchListsTheNumbersOfARangeAndReplaceOpensItsCard() throws Exception {
        press(toolbar(main, "查询"));
        FileNOSearch search = waitForWindow(FileNOSearch.class, null);
        set(search, "file_pre", "财教");
        set(search, "begin_num", "2");
        set(search, "end_num", "3");
        // Numbers 2 to 3 under 财教 give 2 rows, and adding a begin date narrows them to 1. The
        // dialog stays open between searches.
        clickButton(search, "btn_ok");
        assertEquals(2, rows());
        set(search, "begin_date", "2025-12-13");
        clickButton(search, "btn_ok");
        assertEquals(1, rows());
        clickButton(search, "btn_quit");
        waitClosed(search);

        press(toolbar(main, "替换文号"));
        FileNOReplace replace = waitForWindow(FileNOReplace.class, "替换文号");
        clickButton(replace, "btn_quit");
        waitClosed(replace);
    }

    @Test
    public void findBudgetsListsTheDetailsUsingTheNumber() throws Exception {
        // The first row under 财预 is 财预［2026］1号, F001, which two bill details use.
        selectFirst("filepro", "财预");
        press(toolbar(main, "查看指标"));
        final FNOFindBudgets find = waitForWindow(FNOFindBudgets.class, "查看指标");
        assertEquals("财预［2026］1号", UITools.getFirstControlById(find, "chr_name").getValue());
        assertEquals(2, onEdt(() -> find.table.getRowCount()).intValue());
        assertEquals("111-2026-0001", find.table.getDataByIndex(1).get("b_voubill_no"));
        clickButton(find, "btn_quit");
        waitClosed(find);
    }

    @Test
    public void deleteRefusesANumberInUseAndDeletesAnUnusedOne() throws Exception {
        selectFirst("filepro", "财预");
        press(toolbar(main, "删除"));
        // A number in use is refused at once, with no confirmation before it, so a single answer
        // is enough.
        assertEquals("该文号已被指标使用，不能删除！", answer(true));
        assertEquals(1, db().queryForObject("select count(*) from budget_fileno where chr_id='F001'", Integer.class).intValue());

        // This period holds only F099. The delete asks for confirmation, removes the number and
        // its attachment, and leaves the list empty.
        selectFirst("fileperiod", "2026年7月");
        press(toolbar(main, "删除"));
        assertEquals("确定删除选中的文号？", answer(true));
        assertEquals("删除成功！", answer(true));
        assertEquals(0, db().queryForObject("select count(*) from budget_fileno where chr_id='F099'", Integer.class).intValue());
        assertEquals(0, db().queryForObject("select count(*) from budget_ob where file_id='F099'", Integer.class).intValue());
        assertEquals(0, rows());
    }

    @Test
    public void prefixesAreListedByDepartmentAndAddedOnceWithTheRight() throws Exception {
        final FileNoProMain pro = (FileNoProMain) open("902");
        assertEquals(2, pro.table.getRowCount());
        clickNode(pro.mb, "002 教科文处");
        assertEquals("财教", pro.table.getDataByIndex(0).get("chr_name"));
        final FComboBox filepre = (FComboBox) UITools.getFirstControlById(pro, "filepre");
        // Types the prefix straight into the combo box's editor, as if keyed in, rather than
        // choosing an item.
        onEdt(() -> {
            ((JTextField) filepre.getEditor().getEditorComponent()).setText("财社");
            return null;
        });
        clickButton(pro, "add");
        assertEquals("添加成功！", answer(true));
        // The prefix is stored under the department of the selected node, MB002. The list then
        // holds 2 rows, and a second add of the same prefix is refused.
        assertEquals("MB002", db().queryForObject("select mb_id from budget_file_no_pre where chr_name='财社'", String.class));
        waitFor(() -> pro.table.getRowCount() == 2);
        clickButton(pro, "add");
        assertEquals("添加失败，该前缀已经存在 ！", answer(true));

        clickNode(pro.mb, "全部处室");
        clickButton(pro, "add");
        // With a department assigned to the user, the all-departments node makes the add ask for a
        // department. Once the user's department is cleared, the add is refused for lack of rights
        // instead.
        assertEquals("请选择处室 ！", answer(true));
        db().update("update sys_usermanage set mb_id=null where user_id='U001'");
        clickButton(pro, "add");
        assertEquals("对不起，您的权限不够 ！", answer(true));
        // Restores user U001's department, since the other tests use the same database.
        db().update("update sys_usermanage set mb_id='MB001' where user_id='U001'");
    }
}
