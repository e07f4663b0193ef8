/*
 * Defines custom fields in the field-setting dialog of module 301, then assigns one to a bill type
 * on the field panel. The saved rows are checked in budget_field and budget_field_billtype.
 */
package com.milatec.budget.frame;

import static org.junit.Assert.assertEquals;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.frame.ui.FieldPanel;
import com.milatec.budget.frame.ui.FieldSet;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FList;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;

import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * 自定义字段：设置字段（字段设置），把字段分配给单据类型（保存）
 */
public class FieldTest extends BudgetTestCase {

    @Test
    public void fieldsAreDefinedAndAssignedToABillType() throws Exception {
        final FieldPanel panel = (FieldPanel) open("301");
        press(toolbar(panel, "字段设置"));
        final FieldSet set = waitForWindow(FieldSet.class, null);
        final FListPanel table = (FListPanel) UITools.getFirstControlById(set, "table");
        // Two blank rows are added; saving with only the first named is refused, and after the
        // second is named and given width 80 the save succeeds.
        press((FButton) UITools.getFirstControlById(set, "btn_add"));
        press((FButton) UITools.getFirstControlById(set, "btn_add"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 2;
            }
        });
        edit(table, 0, "chr_name", "项目编号");
        press((FButton) UITools.getFirstControlById(set, "btn_save"));
        assertEquals("请输入字段名！", answer(true));
        edit(table, 1, "chr_name", "资金性质");
        edit(table, 1, "width", "80");
        press((FButton) UITools.getFirstControlById(set, "btn_save"));
        assertEquals("保存成功！", answer(true));
        // The first field, saved without a width, is stored with "100", and the second row
        // receives code "2".
        assertEquals("100", db().queryForObject("select width from budget_field where chr_name='项目编号'", String.class));
        assertEquals("2", db().queryForObject("select chr_code from budget_field where chr_name='资金性质'", String.class));

        final FList billtypes = (FList) UITools.getFirstControlById(panel, "billtype");
        final FTree fields = (FTree) UITools.getFirstControlById(panel, "field");
        // The field tree is expected to reach three rows, the two new fields among them, before
        // any marking starts.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fields.getRowCount() == 3;
            }
        });
        // 选单据类型之前的标记不属于任何单据类型：选类型时不问是否保存
        onEdt(new Callable<Object>() {
            public Object call() {
                fields.markSelectionBySpecFieldValue("chr_name", "项目编号");
                billtypes.setSelectedIndex(0);
                return null;
            }
        });
        // Selecting the bill type drops the earlier mark, so only 资金性质 is linked, as one row under
        // bill type 111.
        click(billtypes, MouseEvent.BUTTON1);
        onEdt(new Callable<Object>() {
            public Object call() {
                fields.markSelectionBySpecFieldValue("chr_name", "资金性质");
                return null;
            }
        });
        press(toolbar(panel, "保存"));
        assertEquals("保存成功！", answer(true));
        assertEquals("111", db().queryForObject("select b.billtype_code from budget_field_billtype b, budget_field f"
                + " where b.chr_id=f.chr_id and f.chr_name='资金性质'", String.class));
        assertEquals(1, db().queryForObject("select count(*) from budget_field_billtype", Integer.class).intValue());
    }
}
