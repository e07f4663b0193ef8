/* Stand-in for an old, renamed Apache POI (org.apache.poi2): hands on to the real Apache POI HSSF. */
package org.apache.poi2.hssf.usermodel;

import java.util.Iterator;

public class HSSFRow {
    private final org.apache.poi.hssf.usermodel.HSSFRow row;

    HSSFRow(org.apache.poi.hssf.usermodel.HSSFRow row) {
        this.row = row;
    }

    public Iterator cellIterator() {
        return row.cellIterator();
    }

    public short getLastCellNum() {
        return row.getLastCellNum();
    }

    public HSSFCell getCell(short index) {
        org.apache.poi.hssf.usermodel.HSSFCell cell = row.getCell(index);
        return cell == null ? null : new HSSFCell(cell);
    }
}
