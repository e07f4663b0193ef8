/*
 * Adds a text column to each given detail table and a text field to each given input card for
 * every custom field returned for a bill type, using the id "hode" plus the field code. Ids
 * already present on a panel are skipped, so calling it again on the same panels adds nothing new.
 */
package com.milatec.budget.util;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 自定义字段：把当前用户为某单据类型设置的字段（BUDGET_FIELD、BUDGET_FIELD_BILLTYPE）
 * 加到明细表格和录入帐页上，字段的列名为hode加字段编码
 */
public class FieldDefineUtil {

	/**
	 * @param billType 单据类型
	 * @param tables 明细表格，可为null
	 * @param cards 录入帐页，可为null
	 * @param editable 字段是否可编辑
	 * @throws Exception 获取字段失败
	 */
	public static void setUserField(String billType, FListPanel[] tables, FInputPanel[] cards, boolean editable)
			throws Exception {
		List fields = new InputOperation().getFieldByBilltype(billType);
		// A null field list adds nothing, and null tables or cards arrays are passed over by the
		// loop conditions.
		for (int i = 0; fields != null && i < fields.size(); i++) {
			XMLData field = (XMLData) fields.get(i);
			String id = "hode" + field.get("chr_code");
			for (int j = 0; tables != null && j < tables.length; j++) {
				// Skipping an existing id stops a second call from adding a duplicate column for
				// the same field.
				if (tables[j].getSubControl(id) != null)
					continue;
				FBaseTableColumn column = new FBaseTableColumn();
				column.setId(id);
				column.setTitle(field.get("chr_name").toString());
				// The width must be an integer string, e.g. "80" gives width 80. A non-numeric
				// width throws NumberFormatException out of the method, and fields added before it
				// stay in place.
				column.setWidth(Integer.valueOf(field.get("width").toString()).intValue());
				column.setEditable(editable);
				column.addControl(new FTextField());
				tables[j].addColumn(column);
			}
			for (int j = 0; cards != null && j < cards.length; j++) {
				if (cards[j].getSubControl(id) != null)
					continue;
				FTextField text = new FTextField();
				text.setId(id);
				text.setTitle(field.get("chr_name").toString());
				text.setEnabled(editable);
				cards[j].addControl(text);
			}
		}
	}
}
