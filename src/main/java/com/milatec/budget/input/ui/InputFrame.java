/*
 * A Swing dialog holding a public InputOperation and name for callers to set.
 */
package com.milatec.budget.input.ui;

import com.milatec.budget.input.operation.InputOperation;

import javax.swing.JDialog;
import javax.swing.JFrame;

// 指标录入对话框的基类
public class InputFrame extends JDialog {

	public InputOperation op;

	public String name;

	/**
	 * The constructor leaves op and name null until callers assign them.
	 */
	public InputFrame(JFrame parent, String title, boolean modal) {
		super(parent, title, modal);
	}

}
