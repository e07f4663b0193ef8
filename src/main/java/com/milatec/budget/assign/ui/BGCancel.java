/*
 * Modal dialog titled "取消授权" (cancel authorization) over Global.mainFrame. Its layout comes from
 * bgcanel.xml, and every button is wired to a RefAdapter on this dialog. The dialog is fixed at
 * 250x180, centered on the screen and shown from the constructor. Because it is modal, the
 * constructor does not return until the dialog closes.
 */
package com.milatec.budget.assign.ui;

import com.milatec.budget.util.RefAdapter;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.Global;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.JDialog;

public class BGCancel  extends JDialog{
	/**
	 * Query screen that opened this dialog.
	 */
	private BAQuery bqMain;

	public BGCancel(BAQuery bqMain) {
		super(Global.mainFrame, "取消授权", true);
		this.bqMain=bqMain;
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/assign/xml/bgcanel.xml");
			getContentPane().add((FPanel) factory.createControlById("panel"));

			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			List list = UITools.getControlByType(this, "button");
			// The null check leaves the dialog without button handlers if no buttons are found.
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Dimension d = new Dimension(250, 180);
		setSize(d);
		// Centers the dialog: on a 1920x1080 screen it is placed at ((1920-250)/2, (1080-180)/2) =
		// (835, 450).
		this.setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
		setResizable(false);
		setVisible(true);
	}

}
