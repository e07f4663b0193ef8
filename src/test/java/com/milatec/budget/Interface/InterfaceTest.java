/*
 * Drives the budget interface screens against the test database. Original rows are imported from
 * .xls and tab-separated text, then temp-saved and converted; inner/outer code mappings are
 * imported, matched and saved; converted rows become indicator bills, which are then listed and
 * deleted. count, rows and select hide the database query, the polling and the event-thread work
 * that every test repeats. xls and tempRow build input: a workbook file for the import dialogs, or
 * a converted row inserted straight into the table. The tests rely on rows already in the
 * database: three original rows and two mappings per element at the start. The bill tests first
 * delete unbilled converted rows, so their counts see only the rows they insert.
 */
package com.milatec.budget.Interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milatec.budget.BudgetTestCase;
import com.milatec.budget.Interface.ui.BIBillData;
import com.milatec.budget.Interface.ui.BICodeTranMain;
import com.milatec.budget.Interface.ui.BIContrastUI;
import com.milatec.budget.Interface.ui.BIOperation;
import com.milatec.budget.Interface.ui.BIOriginalData;
import com.milatec.budget.Interface.ui.BISystemData;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.XMLData;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * 预算接口：原始数据的导入、暂存、转换，内外部编码对照，编码对照表，由转换后的数据生成指标单据，接口指标单据的查询与删除
 */
public class InterfaceTest extends BudgetTestCase {

    /**
     * Used both for count(*) and for a bill's integer total_money. The result is unboxed with
     * intValue, so a query that yields a null value ends in a NullPointerException rather than a
     * failed assert.
     */
    private static int count(String sql) {
        return db().queryForObject(sql, Integer.class).intValue();
    }

    /**
     * The check is for an exact row count, so a table that passes the wanted count without
     * stopping on it keeps the wait going.
     */
    private static void rows(final FTable table, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == count;
            }
        });
    }

    /** waits until the bill number shown is no longer that one, and gives the new one */
    private static String nextNumber(final BISystemData main, final String old) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !old.equals(main.b_voubill_no.getTitle());
            }
        });
        // The title is read again after the wait, so what is returned is the value shown at this
        // moment, not necessarily the one that ended the wait.
        return main.b_voubill_no.getTitle();
    }

    /**
     * The selection goes through onEdt instead of being set from the test thread. Both ends count:
     * select(table, 0, 2) covers three rows, as the convert step in the first test shows by
     * leaving one of four rows.
     */
    private static void select(final FTable table, final int from, final int to) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                table.setRowSelectionInterval(from, to);
                return null;
            }
        });
    }

    /** an .xls whose first sheet holds the rows from that row index on */
    private static File xls(int first, Object[]... rows) throws Exception {
        // Row 0 always gets a title cell, so data passed with first greater than 1 leaves the rows
        // in between empty. The import is expected to skip whatever lies above the data.
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet();
        sheet.createRow(0).createCell(0).setCellValue("外部系统导出");
        for (int i = 0; i < rows.length; i++) {
            HSSFRow row = sheet.createRow(first + i);
            for (int j = 0; j < rows[i].length; j++) {
                Object v = rows[i][j];
                // Numbers are stored as numeric cells and text starting with "=" becomes a formula
                // without the "=", so "=1000+500" becomes the formula 1000+500. Any other value is
                // stored as its text; a null value would throw here.
                if (v instanceof Number)
                    row.createCell(j).setCellValue(((Number) v).doubleValue());
                else if (v.toString().startsWith("="))
                    row.createCell(j).setCellFormula(v.toString().substring(1));
                else
                    row.createCell(j).setCellValue(v.toString());
            }
        }
        // Evaluating every formula stores its result in the cell, so a reader that takes the
        // stored value sees 1500 for "=1000+500", as the first test asserts.
        book.getCreationHelper().createFormulaEvaluator().evaluateAll();
        // The temp file is left in place after the test.
        File file = File.createTempFile("bidata", ".xls");
        FileOutputStream out = new FileOutputStream(file);
        book.write(out);
        out.close();
        return file;
    }

    /** a translated row not yet in a bill (the rows left by the other tests are taken away first) */
    private static void tempRow(String id, String en, String bs, String bis, int money) {
        // row_no is the id without its first character, so "T3" gives "3". b_voubill_id stays
        // null, which is the mark of a row not yet in a bill.
        db().update("insert into budget_interface_ele_temp (temp_id,row_no,en_id,bs_id,bis_id,budget_money,create_date)"
                + " values (?,?,?,?,?,?,'2026-04-01 10:00:00')", id, id.substring(1), en, bs, bis, money);
    }

    @Test
    public void originalDataIsImportedTempSavedAndTranslated() throws Exception {
        // Module 1003 is expected to open with three original rows already stored.
        final BIOriginalData main = (BIOriginalData) open("1003");
        rows(main.table_ori, 3);
        press(toolbar(main, "导入"));
        // Data starts at row index 5. The bs code is given as a number and the amount as a
        // formula, to check how both come back through the import.
        chooseFile(xls(5, new Object[] {"A101", 2050101, "办公经费", "=1000+500"}));
        // The same four columns as one tab-separated line, imported through the same toolbar
        // action.
        File txt = File.createTempFile("bidata", ".txt");
        FileWriter writer = new FileWriter(txt);
        writer.write("A102\t2100101\t专项经费\t700\n");
        writer.close();
        press(toolbar(main, "导入"));
        chooseFile(txt);
        // Both imports are appended to the three rows already shown: 3 + 1 + 1 = 5.
        rows(main.table_ori, 5);
        // The numeric cell 2050101 must come back as the text "2050101", with no decimal part, and
        // the formula as its value 1500.
        assertEquals("2050101", main.table_ori.getDataByIndex(3).get("bs_id"));
        assertEquals(1500.0, Double.parseDouble(main.table_ori.getDataByIndex(3).get("budget_money").toString()), 1e-9);

        // Row index 2 is the last of the three rows that were there before the imports.
        select(main.table_ori, 2, 2);
        press(toolbar(main, "删除"));
        rows(main.table_ori, 4);
        press(toolbar(main, "暂存"));
        assertEquals("暂存成功！", answer(true));
        // The temp store then matches the table: four rows, and none with id OR03, the row removed
        // above.
        assertEquals(4, count("select count(*) from budget_interface_ori_temp"));
        assertEquals(0, count("select count(*) from budget_interface_ori_temp where ori_id='OR03'"));

        // Rows 0 to 2 are converted and leave the table; only the .txt row at index 3 remains.
        select(main.table_ori, 0, 2);
        press(toolbar(main, "转换"));
        assertEquals("转换成功！", answer(true));
        rows(main.table_ori, 1);
        // Each converted row lands unbilled in the converted table. The mappings turn two of them
        // into EN001/BS201 and one into EN002 with 80000.
        assertEquals(3, count("select count(*) from budget_interface_ele_temp where b_voubill_id is null"));
        assertEquals(2, count("select count(*) from budget_interface_ele_temp where en_id='EN001' and bs_id='BS201'"
                + " and b_voubill_id is null"));
        assertEquals(1, count("select count(*) from budget_interface_ele_temp where en_id='EN002' and budget_money=80000"));
        // After a refresh the only row left is A102, so converted rows are not listed again.
        press(toolbar(main, "刷新"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.table_ori.getRowCount() == 1 && "A102".equals(main.table_ori.getDataByIndex(0).get("en_id"));
            }
        });
    }

    @Test
    public void mappingsAreImportedMatchedAndSaved() throws Exception {
        // Module 1001 is expected to show two mappings before anything is imported.
        final BIContrastUI main = (BIContrastUI) open("1001");
        rows(main.table, 2);
        set(main, "inner_elename", "预算单位");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.table.getRowCount() == 2 && "A101".equals(main.table.getDataByIndex(0).get("out_code"));
            }
        });
        press(toolbar(main, "导入"));
        // Data starts at row index 6. The first row carries an extra third column and the second
        // has only two cells; both are still expected to be taken.
        chooseFile(xls(6, new Object[] {"003", "财政局", "多余的列"}, new Object[] {"X9", "未知单位"}));
        rows(main.table, 4);
        // Imported rows have no inner_id key at all until they are matched.
        assertFalse(main.table.getDataByIndex(2).containsKey("inner_id"));
        // Auto-match is expected to fill EN003 for out code 003 and leave X9 without a match.
        press(toolbar(main, "自动对照"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "EN003".equals(main.table.getDataByIndex(2).get("inner_id"));
            }
        });

        // The X9 row still has no inner code, so the save is refused; the stored count of 2 shows
        // that nothing was written, not even the rows that were matched.
        press(toolbar(main, "保存"));
        assertEquals("内部编码不能为空 ！", answer(true));
        assertEquals(2, count("select count(*) from budget_interface_contrast where inner_element='en_id'"));
        // The unmatched X9 row is removed and a hand-filled row A109 to EN002 is added, so every
        // row then has an inner code.
        select(main.table, 3, 3);
        press(toolbar(main, "删行"));
        rows(main.table, 3);
        press(toolbar(main, "增行"));
        rows(main.table, 4);
        edit(main.table, 3, "out_code", "A109");
        edit(main.table, 3, "inner_id", "EN002");
        press(toolbar(main, "保存"));
        assertEquals("保存成功！", answer(true));
        // All four rows are stored with the element en_id, its display name and system '01' on
        // both sides.
        assertEquals(4, count("select count(*) from budget_interface_contrast where inner_element='en_id'"
                + " and inner_elename='预算单位' and out_sys='01' and inner_sys='01'"));
        // The saved inner_name comes from the matched unit, not from the name given in the file.
        assertEquals("市财政局", db().queryForObject("select inner_name from budget_interface_contrast where out_code='003'",
                String.class));
        press(toolbar(main, "刷新"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.table.getRowCount() == 4 && "A109".equals(main.table.getDataByIndex(3).get("out_code"));
            }
        });

        BICodeTranMain all = (BICodeTranMain) open("1002");
        // The all-mappings view of module 1002 is expected to show six rows.
        rows(all.table, 6);
    }

    @Test
    public void aMappingThatCannotBeSavedSaysSo() throws Exception {
        final BIContrastUI main = (BIContrastUI) open("1001");
        set(main, "inner_elename", "功能科目");
        // The 功能科目 element is expected to start with two mappings.
        rows(main.table, 2);
        press(toolbar(main, "增行"));
        rows(main.table, 3);
        // 外部编码长于60位，存不下
        edit(main.table, 2, "out_code", "2050101205010120501012050101205010120501012050101205010120501012");
        edit(main.table, 2, "inner_id", "BS201");
        press(toolbar(main, "保存"));
        // The failing save is expected to report the column that overflowed, OUT_CODE, instead of
        // a success message.
        assertTrue(answer(true).contains("OUT_CODE"));
    }

    @Test
    public void translatedRowsBecomeBillsInTheInterfaceWorkflow() throws Exception {
        // Unbilled rows left by other tests are removed, so module 1004 lists only T1 to T5.
        db().update("delete from budget_interface_ele_temp where b_voubill_id is null");
        tempRow("T1", "EN001", "BS201", "办公经费", 1000);
        tempRow("T2", "EN002", "BS202", "专项经费", 2000);
        tempRow("T3", "EN003", "BS203", "办公经费", 3000);
        tempRow("T4", "EN001", "BS203", "办公经费", 4000);
        tempRow("T5", "EN002", "BS201", "办公经费", 5000);
        final BISystemData main = (BISystemData) open("1004");
        rows(main.table_sys, 5);
        // Saving with nothing selected is refused, and the next attempt is refused until a prefix
        // is filled in.
        press(toolbar(main, "保存"));
        assertEquals("请选择明细指标！", answer(true));
        select(main.table_sys, 0, 1);
        press(toolbar(main, "保存"));
        assertEquals("没有填写前缀 ！", answer(true));

        set(main, "file_pre", "财预");
        set(main, "file_num", "88");
        set(main, "file_title", "部门预算接口指标");
        // The number shown before a save is the one that save gives its bill; the bill is looked
        // up by it below.
        String first = main.b_voubill_no.getTitle();
        select(main.table_sys, 0, 1);
        press(toolbar(main, "保存"));
        assertEquals("保存成功！", answer(true));
        // The two selected rows become one bill and leave the list: 5 − 2 = 3.
        rows(main.table_sys, 3);
        String number = nextNumber(main, first);
        String id = db().queryForObject("select b_voubill_id from budget_voucher_bill where b_voubill_no=?", String.class, first);
        // The total is the sum of the selected rows T1 and T2: 1000 + 2000 = 3000.
        assertEquals(3000, count("select total_money from budget_voucher_bill where b_voubill_id='" + id + "'"));
        // The file name is built from the prefix, the year in full-width brackets, the number and
        // 号.
        assertEquals("财预［2026］88号", db().queryForObject("select file_name from budget_voucher_bill where b_voubill_id=?",
                String.class, id));
        // Each selected row becomes one voucher of module 101 at node 001 with bill type 161 and a
        // unit name filled in, and each gets one input log entry.
        assertEquals(2, count("select count(*) from budget_voucher where b_voubill_id='" + id + "' and module_id='101'"
                + " and wf_node='001' and billtype_code='161' and en_name is not null"));
        assertEquals(2, count("select count(*) from budget_wf_log where b_voubill_id='" + id + "' and action_type='input'"));
        // Both converted rows are linked to the new bill by its id, which is why they no longer
        // show as unbilled.
        assertEquals(2, count("select count(*) from budget_interface_ele_temp where b_voubill_id='" + id + "'"));

        // each later save takes the number shown, and a new one is shown after it
        for (int i = 0; i < 2; i++) {
            select(main.table_sys, 0, 0);
            press(toolbar(main, "保存"));
            assertEquals("保存成功！", answer(true));
            // Each single-row save leaves 2, then 1.
            rows(main.table_sys, 2 - i);
            number = nextNumber(main, number);
        }
        // The three saves share the same file fields but get three different bill numbers.
        assertEquals(3, count("select count(distinct b_voubill_no) from vw_budget_voucher where file_name='财预［2026］88号'"));

        select(main.table_sys, 0, 0);
        // Delete removes the last unbilled row outright, so none is left in the converted table.
        press(toolbar(main, "删除"));
        assertEquals("删除成功 ！", answer(true));
        rows(main.table_sys, 0);
        assertEquals(0, count("select count(*) from budget_interface_ele_temp where b_voubill_id is null"));
        // a bill of the indicator workflow: listed as 未送审 in the browser
        selectBill(openMain("101"), "001", first);
    }

    @Test
    public void interfaceBillsAreListedAndDeletedThroughTheWorkflow() throws Exception {
        // Only T6 and T7 remain unbilled after this, so gettemps returns just those two.
        db().update("delete from budget_interface_ele_temp where b_voubill_id is null");
        tempRow("T6", "EN001", "BS201", "办公经费", 600);
        tempRow("T7", "EN002", "BS202", "办公经费", 700);
        List rows = new BIOperation().gettemps(" Where b_voubill_id Is Null ");
        // The bill header is built by hand; its total is 600 + 700 = 1300.
        XMLData bill = new XMLData();
        bill.put("b_voubill_id", "BI01");
        bill.put("b_voubill_no", "121-2026-0901");
        bill.put("billtype_code", "121");
        bill.put("bill_type", "171");
        bill.put("total_money", new Double(1300));
        // Each detail row gets the same type as the bill's bill_type, 171.
        for (int i = 0; i < rows.size(); i++)
            ((XMLData) rows.get(i)).put("billtype_code", "171");
        new BIOperation().saveAndDelete(bill, rows, "1");

        final BIBillData main = (BIBillData) open("1005");
        set(main, "bill_type", "单位指标追加单");
        // Filtered by the other bill type the list is empty; filtered by this type it holds the
        // one bill saved above.
        rows(main.hightable, 0);
        set(main, "bill_type", "处室指标追加单");
        rows(main.hightable, 1);
        // A left click on the bill loads its two detail rows into the lower table.
        clickRow(main.hightable, 0, MouseEvent.BUTTON1);
        rows(main.lowtable, 2);

        select(main.hightable, 0, 0);
        press(toolbar(main, "删除"));
        // Deletion first asks for confirmation, then reports success.
        assertEquals("确定将选中的数据删除？", answer(true));
        assertEquals("指标删除成功！", answer(true));
        rows(main.hightable, 0);
        // Both vouchers stay in the table, moved to node 103 and marked invalid, and the bill
        // status is set to "0".
        assertEquals(2, count("select count(*) from budget_voucher where b_voubill_id='BI01' and wf_node='103'"
                + " and is_valid='0'"));
        assertEquals("0", db().queryForObject("select bill_status from budget_voucher_bill where b_voubill_id='BI01'",
                String.class));
    }
}
