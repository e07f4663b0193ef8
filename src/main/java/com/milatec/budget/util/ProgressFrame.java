/*
 * Shows a dialog titled "请稍候" with the given message and an indeterminate progress bar, centred on
 * its owner. The user cannot close it, so it stays until the caller disposes it.
 */
package com.milatec.budget.util;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * 进度提示窗口：操作进行时显示，操作完成后由调用者dispose()
 */
public class ProgressFrame extends JDialog {

	public ProgressFrame(Window owner, String message, boolean modal) {
		super(owner, "请稍候", modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(label, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		// A modal dialog shown here would block the constructor until it closed, so it is shown
		// from a later EDT turn instead.
		if (modal) // 模态时稍后在事件线程中显示，构造不阻塞，调用者才能dispose()
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// isDisplayable is false once dispose() has run, so work that finishes before
					// this runnable gets its turn never shows the dialog.
					if (isDisplayable())
						setVisible(true);
				}
			});
		else
			setVisible(true);
	}
}
