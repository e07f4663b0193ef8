/*
 * Opens module 302, selects the first leaf under the first branch of the workflow-type tree, and
 * waits until the element list and the workflow table each show two rows. It then sets the two
 * elements' statuses and the two workflow codes, saves, and checks the rows stored in
 * budget_adjust_wf.
 */
package com.milatec.budget.wfmanager;

import static org.junit.Assert.assertEquals;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.wfmanager.ui.AdjustTypeToWorkflow;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.gl.viewer.FListPanel;

import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * 调整类型对应工作流：选调整类型，设要素状态和调出、调入工作流，保存
 */
public class AdjustTypeTest extends BudgetTestCase {

    @Test
    public void anAdjustTypesElementsAndWorkflowsAreSaved() throws Exception {
        final AdjustTypeToWorkflow module = (AdjustTypeToWorkflow) open("302");
        final FTree tree = (FTree) UITools.getFirstControlById(module, "wftypetree");
        // The parent is expanded first, because getPathBounds returns null for a path under a
        // collapsed node and the click would have no target.
        java.awt.Rectangle leaf = onEdt(new Callable<java.awt.Rectangle>() {
            public java.awt.Rectangle call() {
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
                TreePath path = new TreePath(((DefaultMutableTreeNode) root.getChildAt(0).getChildAt(0)).getPath());
                tree.expandPath(path.getParentPath());
                return tree.getPathBounds(path);
            }
        });
        click(tree, leaf.x + 5, leaf.y + leaf.height / 2, MouseEvent.BUTTON1);
        final FListPanel elements = find(module, FListPanel.class);
        final FTable wf = (FTable) UITools.getFirstControlById(module, "wftable");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return elements.getRowCount() == 2 && wf.getRowCount() == 2;
            }
        });
        assertEquals("bs_id", elements.getDataByIndex(0).get("char_id"));
        edit(elements, 0, "status", "1");
        edit(elements, 1, "status", "0");
        edit(wf, 0, "adjusttype", "101");
        edit(wf, 1, "adjusttype", "102");
        click((FButton) UITools.getFirstControlById(module, "save"), MouseEvent.BUTTON1);
        assertEquals("保存成功！", answer(true));
        // The leaf's adjust type is 000001, and element bs_id keeps the status 1 entered in the
        // first row.
        assertEquals("1", db().queryForObject("select status from budget_adjust_wf where adjust_type='000001'"
                + " and char_id='bs_id'", String.class));
        // The largest in_code is 102, the code put in the second workflow row.
        assertEquals("102", db().queryForObject("select max(in_code) from budget_adjust_wf where adjust_type='000001'",
                String.class));
    }
}
