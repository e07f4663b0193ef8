/* Stand-in for an old, renamed Apache POI (org.apache.poi2): hands on to the real Apache POI HSSF. */
package org.apache.poi2.hssf.usermodel;

public class HSSFDataFormat {
    private final org.apache.poi.hssf.usermodel.HSSFDataFormat format;

    HSSFDataFormat(org.apache.poi.hssf.usermodel.HSSFDataFormat format) {
        this.format = format;
    }

    public short getFormat(String pattern) {
        return format.getFormat(pattern);
    }
}
