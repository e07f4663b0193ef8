/*
 * Converts an Excel workbook read from a stream into a list of row records. Only the first sheet
 * is read. Its first row supplies the column names, and each later row becomes one XMLData that
 * maps each column name to that cell's text.
 */
package com.milatec.budget.importExcel;

import com.milatec.pf.util.XMLData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/**
 *
 * <p>Title: 要转换的流可能不是文件，故根据输入流来进行转换</p>
 *
 */
public class ConvertInputStream
{
    public ConvertInputStream()
    {
    }
    
    /**
     *
     * @param is InputStream
     * @return List
     */
    public static List convetExcelToList(InputStream is) throws Exception
    {
        List list = new ArrayList();
        Workbook rwb = null;
        try
        {
            // Parsing uses the jxl library.
            rwb = Workbook.getWorkbook(is);
            // 只读取第一个sheet，首行作为列名
            for (int i = 0; i < 1; i++)
            {
                Sheet rs = rwb.getSheet(i);
                int row = rs.getRows();
                int column = rs.getColumns();
                // Header texts from row 0 become the keys for every data row, indexed by column.
                String[] title=new String[column];
                for(int j=0;j<column;j++){
                    Cell cell=rs.getCell(j,0);
                    title[j]=cell.getContents();
                }
                // Starts at row 1 to skip the header, so a sheet with only a header row yields an
                // empty list.
                for (int j = 1; j < row; j++)
                {
                    XMLData data=new XMLData();
                    for(int k=0;k<column;k++){
                        Cell cell=rs.getCell(k,j);
                        data.put(title[k],cell.getContents());
                    }
                    list.add(data);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // The error is printed and then rethrown, so the caller still sees the failure.
            throw ex;
        }
        finally
        {
            // rwb is null if getWorkbook failed, so close is skipped in that case.
            if (rwb != null)
            {
                rwb.close();
            }
        }
        return list;

    }
}
