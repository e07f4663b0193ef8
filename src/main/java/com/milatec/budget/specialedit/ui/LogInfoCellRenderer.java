/*
 * Renders each cell of the log table owned by a SpecialEditLogInfo, striping rows and drawing a
 * cell red when its value differs from the same field in the nearest expanded base row at or above
 * it. The base index is written to the static SpecialEditLogInfo.baseRowIndex on every call, so it
 * holds the value for the last cell painted.
 */
package com.milatec.budget.specialedit.ui;

import com.milatec.pf.util.XMLData;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 日志表格单元格渲染：隔行变色，与基准行不同的值标红
 */
final class LogInfoCellRenderer extends DefaultTableCellRenderer {
	final SpecialEditLogInfo owner;

	LogInfoCellRenderer(SpecialEditLogInfo logInfo) {
		super();
		owner = logInfo;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Even rows are white and odd rows light blue; for example, row 3 leaves remainder 1 and
		// is blue.
		if (row % 2 == 0) {
			setBackground(Color.white);
		} else if(row % 2 == 1){
			setBackground( new Color(206, 231, 255));
		}
		super.setForeground(Color.BLACK);
		// 基准行：本行或其上最近的不是“---”的行，为“-”（已展开）时才比较
		int base = row;
		// Steps upward past "---" rows; for example, with rows 3 and 2 "---" and row 1 "-",
		// rendering row 3 stops at base 1.
		while (base > 0 && "---".equals(((XMLData) owner.dataPanel.getData().get(base)).get("status"))) {
			base--;
		}
		SpecialEditLogInfo.baseRowIndex = "-".equals(((XMLData) owner.dataPanel.getData().get(base)).get("status")) ? base : -1;

		if (SpecialEditLogInfo.baseRowIndex != row && SpecialEditLogInfo.baseRowIndex != -1) {
			XMLData temXml = (XMLData) owner.dataPanel.getData().get(row);
			String keyName = "";
			if (temXml != null && !temXml.isEmpty()) {
				// The cell's key is found by value: the first entry of this row equal to the cell
				// value names the key read from the base row; with no match the key stays empty.
				Iterator entryList = temXml.entrySet().iterator(); 
				while(entryList.hasNext()){
					Map.Entry entry = (Map.Entry) entryList.next(); 
					if (value != null) {
						if (value.equals(entry.getValue())) {
							keyName = entry.getKey().toString();
							break;
						}
					}
				}
			}
			if (value != null && value.equals(((XMLData) owner.dataPanel.getData().get(
					SpecialEditLogInfo.baseRowIndex)).get(keyName))) {
				super.setForeground( Color.BLACK);
			} else {
				super.setForeground( Color.RED);
			}
		} else {
			super.setForeground( Color.BLACK);
		}
		// "---" placeholder cells are always black.
		if ("---".equals(value)) {
			super.setForeground( Color.BLACK);
		}
		return (super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column));
	}

}
