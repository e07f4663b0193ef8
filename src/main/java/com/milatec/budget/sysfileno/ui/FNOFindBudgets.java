/*
 * Shows a modal dialog listing the budget indicators linked to the file number selected in the
 * owning screen's right-hand table. Construction builds the layout from an XML descriptor and adds
 * a list whose layout comes from the "findUI" entry of the "FileNo" object. It then fills a card
 * with the selected row and loads the list with the results for that row's "chr_id". Pressing the
 * quit button disposes the dialog.
 */
package com.milatec.budget.sysfileno.ui;

import com.milatec.budget.util.BgOperator;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.service.Log;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

public class FNOFindBudgets extends JDialog {

	/**
	 * <p>查看指标制作的地方</p>
	 */
	
	private static final long serialVersionUID = 7060552471722592103L;
	private FileNOMain main;
	public FListPanel table = new FListPanel();
	private FNoOpreration fnop = new FNoOpreration();
	
	public FNOFindBudgets(FileNOMain main){
		// The third argument makes the dialog modal, so the setVisible call at the end of jbInit
		// blocks this constructor until the dialog is disposed.
		super(Global.mainFrame, "查看指标" , true);
		
		try {
			this.main = main;
			jbInit();
		} catch (Exception e) {
			Log.error(e.getMessage());
		}
	}
	
	private void jbInit(){
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/budget/sysfileno/xml/getbudget.xml");
			this.getContentPane().add((FPanel)factory.createControlById("panel"));
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel = (FPanel)list_panel.get(0);
			
			// 添加按钮事件
			FButton quit = (FButton)panel.getSubControl("btn_quit");
			quit.addMouseListener(new RefMouseAdapter(this));
			
			FPanel findpanel = (FPanel)panel.getSubControl("findbg");
			List list = BgOperator.getBGSubObject("FileNo");
			String findUI = ((XMLData)list.get(0)).getSubObject("findUI").toString();
			table.create(findUI);
			findpanel.add(table);
		
			// Only the first selected row is used; any exception from here on skips setVisible, so
			// the dialog is never shown.
			XMLData data = (XMLData)main.righttable.getSelectedData().get(0);
			FCard card = (FCard)panel.getSubControl("billCard");
			card.setData(data);
			
			String file_id = data.get("chr_id").toString().trim();
			table.setData(fnop.FindBudgets(file_id));
			
			// 调出界面
			setResizable(false);
			Dimension d = new Dimension(950, 700);
			this.setSize(d);
			// Centres the dialog horizontally and pins it to the top edge; on a 1920-pixel-wide
			// screen x = (1920 - 950) / 2 = 485.
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width)/2 , 0);
			this.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
		
	}
	
	// 退出按钮事件
	public void mouseClicked(MouseEvent e){
		String id = "";
		Method m;
		try {
			// The id is found by reflection, so a source with no public getId, or one whose call
			// fails, returns early and leaves the dialog open.
			m = e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(),null );
		} catch (Exception ex) {
			return;
		}
		// Only the quit button's id closes the dialog; any other id is ignored.
		if (id.equalsIgnoreCase("btn_quit")) {
			this.dispose();
		}
	}

}
