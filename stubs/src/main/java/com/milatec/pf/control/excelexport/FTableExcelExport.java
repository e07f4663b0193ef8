/* Stand-in for the host platform (com.milatec.pf): writes the shown columns and rows of a table to an .xls file the user picks. */
package com.milatec.pf.control.excelexport;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.Global;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class FTableExcelExport {
    private FTable table;

    public FTableExcelExport(FPageRoller pageRoller, FTable table) {
        this.table = table;
    }

    public void ftableExportWithView() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(Global.mainFrame) != JFileChooser.APPROVE_OPTION)
            return;
        File file = chooser.getSelectedFile();
        if (!file.getName().toLowerCase().endsWith(".xls"))
            file = new File(file.getPath() + ".xls");
        try {
            export(file);
            new MessageBox("导出成功！", 1, 1).show();
        } catch (Exception e) {
            e.printStackTrace();
            new MessageBox("导出失败：" + e.getMessage(), 2, 1).show();
        }
    }

    void export(File file) throws Exception {
        JTable view = table.getRightActiveTable();
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet();
        HSSFRow head = sheet.createRow(0);
        for (int c = 0; c < view.getColumnCount(); c++)
            head.createCell(c).setCellValue(String.valueOf(view.getColumnName(c)));
        for (int r = 0; r < view.getRowCount(); r++) {
            HSSFRow row = sheet.createRow(r + 1);
            for (int c = 0; c < view.getColumnCount(); c++) {
                // what the table shows: an amount as a number, a code by its name
                Object value = view.getValueAt(r, c);
                Component shown = view.prepareRenderer(view.getCellRenderer(r, c), r, c);
                Control editor = table.getAllColumns()[view.convertColumnIndexToModel(c)].getEditor();
                if (editor instanceof FDecimalField && value != null && value.toString().trim().length() > 0)
                    row.createCell(c).setCellValue(Double.parseDouble(value.toString()));
                else if (shown instanceof JLabel)
                    row.createCell(c).setCellValue(((JLabel) shown).getText());
                else
                    row.createCell(c).setCellValue(value == null ? "" : value.toString());
            }
        }
        OutputStream out = new FileOutputStream(file);
        book.write(out);
        out.close();
        book.close();
    }
}
