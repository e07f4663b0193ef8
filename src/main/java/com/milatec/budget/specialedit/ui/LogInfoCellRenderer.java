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
		if (row % 2 == 0) {
			setBackground(Color.white);
		} else if(row % 2 == 1){
			setBackground( new Color(206, 231, 255));
		}
		super.setForeground(Color.BLACK);
		if (value != null) {
			if ("-".equals(value.toString())) {
				SpecialEditLogInfo.baseRowIndex = row;
			}
			if ("+".equals(value.toString())) {
				SpecialEditLogInfo.baseRowIndex = -1;
			}
		}

		if (SpecialEditLogInfo.baseRowIndex != row && SpecialEditLogInfo.baseRowIndex != -1) {
			XMLData temXml = (XMLData) owner.dataPanel.getData().get(row);
			String keyName = "";
			if (temXml != null && !temXml.isEmpty()) {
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
			if (value != null && ((XMLData) owner.dataPanel.getData().get(
					SpecialEditLogInfo.baseRowIndex)).get(keyName).equals(value)) {
				super.setForeground( Color.BLACK);
			} else {
				super.setForeground( Color.RED);
			}
		} else {
			super.setForeground( Color.BLACK);
		}
		if ("---".equals(value)) {
			super.setForeground( Color.BLACK);
		}
		return (super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column));
	}

}
