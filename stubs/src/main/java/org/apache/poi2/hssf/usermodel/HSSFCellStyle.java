/* Stand-in for an old, renamed Apache POI (org.apache.poi2): hands on to the real Apache POI HSSF. */
package org.apache.poi2.hssf.usermodel;

public class HSSFCellStyle {
    private final org.apache.poi.hssf.usermodel.HSSFCellStyle style;

    HSSFCellStyle(org.apache.poi.hssf.usermodel.HSSFCellStyle style) {
        this.style = style;
    }

    public void setDataFormat(short format) {
        style.setDataFormat(format);
    }
}
