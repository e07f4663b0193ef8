/* Stand-in for an old, renamed Apache POI (org.apache.poi2): hands on to the real Apache POI HSSF, with the old int cell types. */
package org.apache.poi2.hssf.usermodel;

import org.apache.poi.ss.usermodel.CellType;

public class HSSFCell {
    public static final int CELL_TYPE_NUMERIC = 0;
    public static final int CELL_TYPE_STRING = 1;
    public static final int CELL_TYPE_FORMULA = 2;
    public static final int CELL_TYPE_BLANK = 3;
    public static final int CELL_TYPE_BOOLEAN = 4;
    public static final int CELL_TYPE_ERROR = 5;

    private final org.apache.poi.hssf.usermodel.HSSFCell cell;

    HSSFCell(org.apache.poi.hssf.usermodel.HSSFCell cell) {
        this.cell = cell;
    }

    public int getCellType() {
        CellType type = cell.getCellType();
        return type == CellType.NUMERIC ? CELL_TYPE_NUMERIC : type == CellType.STRING ? CELL_TYPE_STRING
                : type == CellType.FORMULA ? CELL_TYPE_FORMULA : type == CellType.BLANK ? CELL_TYPE_BLANK
                : type == CellType.BOOLEAN ? CELL_TYPE_BOOLEAN : CELL_TYPE_ERROR;
    }

    public double getNumericCellValue() {
        return cell.getNumericCellValue();
    }

    public String getStringCellValue() {
        return cell.getStringCellValue();
    }

    public String getCellFormula() {
        return cell.getCellFormula();
    }
}
