/* Stand-in for an old, renamed Apache POI (org.apache.poi2): hands on to the real Apache POI HSSF. */
package org.apache.poi2.hssf.usermodel;

import java.io.IOException;
import java.io.InputStream;

public class HSSFWorkbook {
    final org.apache.poi.hssf.usermodel.HSSFWorkbook book;

    public HSSFWorkbook(InputStream in) throws IOException {
        book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(in);
    }

    public HSSFSheet getSheetAt(int index) {
        return new HSSFSheet(book.getSheetAt(index));
    }

    public HSSFDataFormat createDataFormat() {
        return new HSSFDataFormat(book.createDataFormat());
    }

    public HSSFCellStyle createCellStyle() {
        return new HSSFCellStyle(book.createCellStyle());
    }
}
