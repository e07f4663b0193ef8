/*
 * Modal dialog that builds its form from filereplace.xml, fills the prefix and year combos from
 * FNoOpreration's models, clears the card and shows itself centred and fixed in size. mouseClicked
 * dispatches on the clicked control's reflective getId: btn_quit disposes the dialog and btn_ok
 * reads the card data.
 */
package com.milatec.budget.sysfileno.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.service.Log;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

/**
 * FileNOReplace.java
 * <p>
 * Description: 替换文号窗口
 * <p>
 */
public class FileNOReplace extends JDialog  {
	private static final long serialVersionUID = -3443321811386726886L;

	private FileNOMain main;

	private FComboBox file_pre = null;

	private FComboBox file_year = null;

	private FNoOpreration fnop = new FNoOpreration();

	private FCard card = null;

	public FileNOReplace(FileNOMain main) {
		super(Global.mainFrame, "替换文号", true);
		try {
			this.main = main;
			jbInit();
		} catch (Exception e) {
			Log.error(e.getMessage());
		}
	}

	private void jbInit() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/sysfileno/xml/filereplace.xml");
			this.getContentPane().add(
					(FPanel) factory.createControlById("panel"));
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel = (FPanel) list_panel.get(0);
			file_pre = (FComboBox) panel.getSubControl("file_pre");
			file_year = (FComboBox) panel.getSubControl("file_year");
			card = (FCard) panel.getSubControl("card_01");
			file_pre.setRefModel(fnop.getPremodel());
			file_year.setRefModel(fnop.getYearmodel());
			// setData(null) starts the card empty.
			card.setData(null);
			// Each button gets a RefMouseAdapter bound to this dialog so its clicks reach
			// mouseClicked.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++)
				((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(
						this));
			this.setResizable(false);
			Dimension d = new Dimension(455, 390);
			this.setSize(d);
			// Centred horizontally and placed 50 px above the vertical centre.
			this.setLocation(
			        (Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
			        (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2
			                - 50);
			// Modal, so this call blocks until the dialog is disposed; the constructor returns
			// only then.
			this.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId",
					null);
			// A source without a working getId ends the handler silently.
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			return;
		}
		if (id.equalsIgnoreCase("btn_quit")) {
			this.dispose();
		}
		if (id.equalsIgnoreCase("btn_ok")) {
			card.getData();
		}
	}

}
