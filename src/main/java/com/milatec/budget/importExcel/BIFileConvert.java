/*
 * Converts the first sheet of an .xls workbook, or a tab-separated text file, into a list of
 * XMLData rows keyed by the given column titles. Excel reading starts at a caller-chosen row and
 * can fix the column count; cells are matched to titles by position and turned into strings by
 * cell type. Excel failures are rethrown naming the one-based row and column being read.
 */
package com.milatec.budget.importExcel;

import com.milatec.budget.util.NumberUtils;
import com.milatec.pf.util.XMLData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class BIFileConvert
{
    /**
     *
     * @param selectedFile File
     * @return List
     */
    public static List convetExcelToList(File selectedFile, String[] title, int rownum, int cols) throws Exception
    {
        // Reads sheet 0 from zero-based row index rownum to the last row; cols above -1 fixes how
        // many columns each row reads, otherwise each row's own getLastCellNum is used. Rows
        // absent from the sheet add nothing, so list positions need not match sheet rows.
        List list = new ArrayList();
        HSSFWorkbook rwb = null;
        InputStream is = null;
        // One-based position of the cell being read, declared outside the try so the catch can
        // name it; row index 5 is reported as row 6, and both stay 0 if opening the file fails.
        int exceptionRow = 0;
        int exceptionColumn = 0;

        try
        {
            //调用excel，做格式转换
            is = new FileInputStream(selectedFile);
            rwb = new HSSFWorkbook(is);
            //循环所有页签
            for (int i = 0; i < 1; i++)
            {
                HSSFSheet rs = rwb.getSheetAt(i);
                //循环所有行
                int row_no = rs.getLastRowNum();
                int column_no = 0;

                for ( int j = rownum; j <= row_no; j++)
                {
                    exceptionRow = j+1;
                    XMLData data = new XMLData();
                    if (rs.getRow(j) != null)
                    {
                    	
                    	
                    	HSSFRow row = rs.getRow(j);
                        Iterator it = row.cellIterator();
                       
                        
                        while (it.hasNext()) {
        					it.next();
        				}
                        
                        // Example: cols 8 with 5 titles still stops after 5 columns, because the
                        // title-length check below ends the row first.
                        if (cols > -1)
                        {
                            column_no = cols;
                        }
                        else
                        {
                            //循环该行所有列
                            column_no = row.getLastCellNum();
                        }

                        for ( short k = 0; k < column_no; k++)
                        {
                            exceptionColumn = k+1;
                            if (k >= title.length) break;
                            HSSFCell cell = row.getCell(k);
                            if (cell != null)
                            {
                                int type = cell.getCellType();
                                if (type == HSSFCell.CELL_TYPE_NUMERIC)
                                {
                                    // Numeric values go through NumberUtils.bitToFloat with 2 and
                                    // then lose a trailing ".0", so 12.0 becomes "12" while 12.5
                                    // stays "12.5".
                                    String str = new Double(NumberUtils.bitToFloat(cell.getNumericCellValue(), 2)).toString();
                                    if (str.endsWith(".0"))
                                    {
                                        str = str.substring(0,str.lastIndexOf(".0"));
                                    }
                                    data.put(title[k],str);
                                }
                                else if (type == HSSFCell.CELL_TYPE_STRING)
                                {
                                    data.put(title[k], cell.getStringCellValue().trim());

                                }
                                else if (type == HSSFCell.CELL_TYPE_FORMULA)
                                {
                                    // Formula cells store their cached numeric result without
                                    // stripping, so a result of 3 appears as "3.0".
                                    data.put(title[k], String.valueOf(cell.getNumericCellValue()));
                                }
                                else if (type == HSSFCell.CELL_TYPE_BLANK)
                                {
                                    data.put(title[k], "");
                                }
                                else if (type == HSSFCell.CELL_TYPE_BOOLEAN)
                                {
                                    // Booleans, like blanks, map to an empty string; other cell
                                    // types add no key for that title.
                                    data.put(title[k], "");
                                }
                            }
                        }
                        //加入行值
                        list.add(data);
                    }
                }
            }
            return list;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new Exception("第" + exceptionRow + "行，" + "第"
                    + exceptionColumn + "列单元格中的值错误：" + ex.getMessage());
        }
        finally
        {
            // The stream is closed on every exit, including after a conversion error.
            if (is != null) is.close();
        }
    }

    /**
     * 得到指定txt文件 内容的XMLData
     * @param selectedFile 文件
     * @return List
     * @throws Exception
     */
    public static List convertTxtToList(File selectedFile, String[] title) throws Exception
    {
        // Each line loses all spaces, is split on tabs, and field j is stored under title j; extra
        // fields are dropped and missing ones leave keys unset. "a b\tc" gives ab and c, an empty
        // line gives one empty value under the first title, and "x\t\t" gives only x because split
        // drops trailing empty fields.
        List list = new ArrayList();
        BufferedReader in = null;
        try
        {
        	in = new BufferedReader(new FileReader(selectedFile));
            String str;
            List cell_list = new ArrayList();
            while ((str = in.readLine()) != null)
            {
                //格式空格和跳格
                String[] row = str.replaceAll(" ", "").split("\t");
                cell_list.add(row);
            }
            for(int i=0;i<cell_list.size();i++)
            {
                String[] column = (String[])cell_list.get(i);
                XMLData row_data = new XMLData();
                for(int j=0;j<column.length&&j<title.length;j++)
                {
                    row_data.put(title[j], column[j]);
                }
                list.add(row_data);
            }
            return list;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // The cause is only printed; callers receive an exception with an empty message.
            throw new Exception("");
        }
        finally
        {
            if (in != null) in.close();
        }
    }
    
}
