/*
 * Imports rows from a user-chosen .xls or tab-separated .txt file into an FListPanel, using the
 * ids of the table's shown columns as keys so each file column lands in the column at the same
 * position. Both entry points open a file chooser, pass the file to FileConvert or BIFileConvert
 * by filter, append the rows and select them. importData also replaces codes or names with ids for
 * columns that have a tree assist input registered under the column id plus "_sub". The last
 * chosen path is held in a static field shared by both methods.
 */
package com.milatec.budget.importExcel;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.TreeAssistRefModel;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class Import
{
    /** 导入默认路径 */
    private static String url = System.getProperty("user.dir")+ "/ ";

    public Import()
    {

    }

    public static void importData(Object frame, FListPanel table)
    {
        List list = null;
        try
        {
            ((Component)frame).setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // Title order follows the visible column order, and converted values are matched to it
            // by position.
            FBaseTableColumn[] columns = table.getShowColumns();
            String[] title = new String[columns.length];
            for (int i = 0; i < columns.length; i++)
            {
                title[i] = columns[i].getId();
            }
            // 选择文件
            JFileChooser jFileChooser = new JFileChooser(url);
            // 文件过滤
            BGFileFilter xls = new BGFileFilter("xls");
            BGFileFilter txt = new BGFileFilter("txt");
            jFileChooser.setFileFilter(txt);
            jFileChooser.addChoosableFileFilter(xls);
            // The txt filter is set first and xls added as a choice; cancelling only restores the
            // cursor and returns.
            int a = jFileChooser.showOpenDialog((Component)frame);
            if (a == jFileChooser.APPROVE_OPTION)
            {
                // 选择的文件
                File selectedFile = jFileChooser.getSelectedFile();
                // Remembers the chosen file; since JFileChooser uses a file's parent as its
                // directory, later dialogs open in the folder last used.
                url = selectedFile.getPath();
                // 根据文件类型将文件转换成list
                if (xls.accept(selectedFile))
                {
                    // xls is tested before txt; a file neither filter accepts ends in the message
                    // box through the thrown exception.
                    list = FileConvert.convetExcelToList(selectedFile, title);
                }
                else if (txt.accept(selectedFile))
                {
                    list = FileConvert.convertTxtToList(selectedFile, title);
                }
                else
                {
                    throw new Exception("选择的文件类型错误,无法导入！");
                }
                // 把导入的code或name替换为对应的id值
                for (int j = 0; j < title.length; j++)
                {
                    // Columns without a control named id + "_sub" keep their imported values
                    // unchanged.
                    if(UITools.getControlById(table, title[j] + "_sub")== null
                     || UITools.getControlById(table, title[j] + "_sub").size() <= 0)
                        continue;
                    Object obj = UITools.getControlById(table, title[j] + "_sub").get(0);
                    String str = obj.getClass().toString();
                    // Compares the runtime class's simple name, ignoring case, so only a class
                    // named FTreeAssistInput, in any package, qualifies.
                    String type = str.substring(str.lastIndexOf(".") + 1);
                    FTreeAssistInput treeAssist = null;
                    if (type.equalsIgnoreCase("FTreeAssistInput"))
                    {
                        treeAssist = (FTreeAssistInput)obj;
                    }
                    if (treeAssist != null)
                    {
                        List data = ((TreeAssistRefModel)treeAssist.getRefModel()).getData();
                        for (int i = 0; i < list.size(); i++)
                        {
                            if (((XMLData) list.get(i)).get(title[j]) != null)
                            {
                                // The value is cleared first, so one matching no code or name ends
                                // up empty, and when several entries match the last wins. Example:
                                // "101" or "Rent" both become the chr_id of an entry with chr_code
                                // 101 and chr_name Rent.
                                String value = ((XMLData) list.get(i)).get(title[j]).toString().trim();
                                // 不管在Excel中写code还是name，最终写入的都是对应的id
                                ((XMLData) list.get(i)).put(title[j], "");

                                for (int k = 0; data != null && k < data.size(); k++)
                                {
                                    String code = ((XMLData) data.get(k)).get("chr_code").toString();
                                    String name = ((XMLData) data.get(k)).get("chr_name").toString();
                                    String id = ((XMLData) data.get(k)).get("chr_id").toString();
                                    if (value.trim().equalsIgnoreCase(code))
                                    {
                                        ((XMLData) list.get(i)).put(title[j],
                                                id);
                                    }
                                    else if(value.trim().equalsIgnoreCase(name))
                                    {
                                        ((XMLData)list.get(i)).put(title[j],
                                                id);
                                    }
                                }
                            }
                        }
                    }
                }
                // New rows go after the existing ones: with 4 rows and 3 imported, rows 4 to 6 are
                // selected.
                int start = table.getRowCount();
                int end = table.getRowCount() - 1 + list.size();
                // 导入到传入的目标表格里（行）
                for (int i = 0; i < list.size(); i++)
                    table.addRow((XMLData) list.get(i));
                table.setRowSelectionInterval(start, end);

                ((Component)frame).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
            else
            {
                ((Component)frame).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return;
            }
        }
        catch (Exception e)
        {
            ((Component)frame).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // Any failure restores the default cursor and shows its message in a message box.
            e.printStackTrace();
            new MessageBox(e.getMessage(), 1, 1).show();
        }
    }

    /**
     * Variant for files with leading rows to skip: rownum is the zero-based first sheet row read
     * and cols caps columns per row, or is -1 to use each row's own width; both apply to .xls
     * only. Values are added as read, with no code-to-id substitution, and the wait cursor appears
     * only after a file is approved.
     */
    public static void importBIData(JPanel main, FListPanel table, int rownum, int cols)
    {
        int innter = 0;
        List list = new ArrayList();
        List rs = new ArrayList();
        try
        {
            
            main.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            FBaseTableColumn[] columns = table.getShowColumns();
            String[] title = new String[columns.length];
            for (int i = 0; i < columns.length; i++)
            {
                title[i] = columns[i].getId();

                if (title[i].trim().equals("inner_id"))
                    innter = 1;
            }
            // 选择文件
            JFileChooser jFileChooser = new JFileChooser(url);
            // 文件过滤
            BGFileFilter xls = new BGFileFilter("xls");
            BGFileFilter txt = new BGFileFilter("txt");
            jFileChooser.setFileFilter(txt);
            jFileChooser.addChoosableFileFilter(xls);
            int a = jFileChooser.showOpenDialog(main);
            if (a == jFileChooser.APPROVE_OPTION)
            {
                main.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // 选择的文件
                File selectedFile = jFileChooser.getSelectedFile();
                url = selectedFile.getPath();
                // 根据文件类型将文件转换成list
                if (xls.accept(selectedFile))
                {
                    rs = BIFileConvert.convetExcelToList(selectedFile, title, rownum, cols);
                }
                else if (txt.accept(selectedFile))
                {
                    rs = BIFileConvert.convertTxtToList(selectedFile, title);
                }
                else
                {
                    throw new Exception("选择的文件类型错误,无法导入！");
                }
                int start = table.getRowCount();
                int end = table.getRowCount() - 1 + rs.size();
                // With no rows read, end is start - 1, so adding and selecting are both skipped.
                if (end >= start)
                {
                    for (int i = 0; i < rs.size(); i++)
                        table.addRow((XMLData) rs.get(i));
                    table.setRowSelectionInterval(start, end);
                }
                main.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            }
            else
            {
                main.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return;
            }
        }
        catch (Exception el)
        {
            // Errors restore the default cursor and are reported in a message box.
            main.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            el.printStackTrace();
            new MessageBox(el.getMessage(), 1, 1).show();
        }
    }
}
