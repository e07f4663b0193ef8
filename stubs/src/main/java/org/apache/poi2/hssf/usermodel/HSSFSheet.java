/* Stand-in for an old, renamed Apache POI (org.apache.poi2): hands on to the real Apache POI HSSF. */
package org.apache.poi2.hssf.usermodel;

public class HSSFSheet {
    private final org.apache.poi.hssf.usermodel.HSSFSheet sheet;

    HSSFSheet(org.apache.poi.hssf.usermodel.HSSFSheet sheet) {
        this.sheet = sheet;
    }

    public int getLastRowNum() {
        return sheet.getLastRowNum();
    }

    public HSSFRow getRow(int index) {
        org.apache.poi.hssf.usermodel.HSSFRow row = sheet.getRow(index);
        return row == null ? null : new HSSFRow(row);
    }
}
