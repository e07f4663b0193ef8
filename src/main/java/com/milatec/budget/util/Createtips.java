/*
 * Value-change handler that sets a control's tooltip to its current value's text, or clears it
 * when the value is null; sources that are not both a JComponent and a Control are ignored.
 */
package com.milatec.budget.util;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.ValueChangeEvent;

import javax.swing.JComponent;

/**
 * 提示：控件的值改变时，把新值作为该控件的提示
 */
public class Createtips {

	public void ValueChange(ValueChangeEvent e) {
		if (e.getSource() instanceof JComponent && e.getSource() instanceof Control) {
			Object value = ((Control) e.getSource()).getValue();
			((JComponent) e.getSource()).setToolTipText(value == null ? null : value.toString());
		}
	}
}
