/*
 * Closes the BABetween dialog from the window's close box, first calling deleteAllFile on its op,
 * then disposing it.
 */
package com.milatec.budget.adjust.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BABetweenWindowAdapter extends WindowAdapter {
	final BABetween dialog;

	BABetweenWindowAdapter(BABetween dialog) {
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent e) {
		dialog.op.deleteAllFile();
		dialog.dispose();//关闭窗口
	}
}
