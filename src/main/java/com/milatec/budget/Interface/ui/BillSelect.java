/*
 * Shows a modal dialog for choosing a bill type. The constructor builds the panel from an XML
 * layout, attaches a RefMouseAdapter bound to this dialog to each button, fills the billtype combo
 * box with three bill types, then centres and shows the dialog. mouseClicked finds the clicked
 * control's id by reflection and closes the dialog on cancel.
 */
package com.milatec.budget.Interface.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * <p>Title:单据选择窗口</p>
 * <p>Description:选择单据类型</p>
 */
public class BillSelect extends JDialog {
	private FComboBox bill_select = new FComboBox();
	private BIOriginalData biomain=new BIOriginalData();
	private BIOperation biop=new BIOperation();
	/**
	 * Because the dialog is modal, setVisible(true) at the end blocks, so this constructor returns
	 * only after the dialog is closed.
	 */
	public BillSelect(BIOriginalData biomain) {
		super(Global.mainFrame, "选择单据类型", true);
		this.biomain=biomain;
		try {
			 final UIControlFactory uiCF = new UIControlFactory("com/milatec/budget/Interface/xml/billselect.xml");
			 final FPanel p = (FPanel) uiCF.createControlById("panel");
			 this.getContentPane().add(p);
			 this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			 List list = UITools.getControlByType(this, "button");
			 for (int i = 0; list != null && i < list.size(); i++) {
		            ((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(this));
		     }
			 final List list_panel = UITools.getControlById(this, "panel");
			 FPanel panel = (FPanel) list_panel.get(0);
			 bill_select = (FComboBox) panel.getSubControl("billtype");
			 // The insertion indices fix the list order: 总指标追加单 at 0, 处室指标追加单 at 1, 单位指标追加单 at 2.
			 Vector bills=new Vector();
			 bills.add(0,"总指标追加单");
			 bills.add(1,"处室指标追加单");
			 bills.add(2,"单位指标追加单");
			 bill_select.setRefModel(bills);
		}catch (Exception e) {
			e.printStackTrace();
		}
		Dimension d = new Dimension(300, 200);
	    this.setSize(d);
	    // Centres the dialog on screen. On a 1920x1080 screen it is placed at (1920-300)/2 = 810
	    // and (1080-200)/2 = 440.
	    this.setLocation((java.awt.Toolkit.getDefaultToolkit().
                getScreenSize().width - d.width) / 2,
               (java.awt.Toolkit.getDefaultToolkit().
                getScreenSize().height - d.height) / 2);
	    this.setResizable(false);
	    this.setVisible(true);
	}
	public void mouseClicked(MouseEvent e) {
        String id = "";
        try {
            //获得事件来源控件的ID
            Method m = e.getSource().getClass().getMethod("getId", null);

            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception ex) {
            LogClient.error(ex.getMessage());

            return;
        }

        // The id is matched ignoring case.
        if (id.equalsIgnoreCase("btn_cancel")) {
        	dispose();
        }

	}
}
