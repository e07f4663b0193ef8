/*
 * A modal dialog that grants the rows selected in the parent BGAccredit window's left list to one
 * user picked from a combo box. The constructor builds the layout from an XML file, routes every
 * button to click through RefAdapter, and fills the combo with the grantable users for
 * baMain.actionCode. On btn_ok, click converts both parent lists to unit 0 and calls saveGrant. It
 * then converts the lists back to current_unit and reloads both lists from EBOperator.
 */
package com.milatec.budget.assign.ui;

import com.milatec.budget.assign.operation.EBOperator;
import com.milatec.budget.util.RefAdapter;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * 功能描述～通过待选的项目或计划（只是指项目或计划的信息，而不是详查的信息）授权，按每个项目或计划进行，而不是按录单的进行
 */
public class BGAuser extends JDialog{
	private static final long serialVersionUID = -9128136085552379390L;
	private List leftList = new ArrayList();
	private EBOperator dm=new EBOperator();
	private FComboBox userBox=new FComboBox();
	private List grant = new ArrayList();
	private BGAccredit baMain;

	public BGAuser(BGAccredit baMain) {
		super(Global.mainFrame, "选择", true);
		// Captures the rows selected when the dialog opens; click later writes budget_money into
		// these same XMLData objects.
		leftList = baMain.leflist.getSelectedData();
		this.baMain = baMain;
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/assign/xml/user.xml");
			getContentPane().add((FPanel) factory.createControlById("panel"));

			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel = (FPanel) list_panel.get(0);
			userBox = (FComboBox) panel.getSubControl("user");

			Vector users = new Vector();
			// Full user records are kept so click can map the chosen display name back to
			// user_code and user_id.
			grant = dm.getAccreditBy(baMain.actionCode);

			for (int i = 0; i < grant.size(); i++) {
				String username = ((XMLData) grant.get(i)).get("user_name")
						.toString();
				users.add(username);
			}
			userBox.setRefModel(users);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Dimension d = new Dimension(250, 180);
		setSize(d);
		// Centres the dialog; on a 1920-pixel-wide screen the x position is (1920 - 250) / 2 =
		// 835.
		this.setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
		setResizable(false);
		// The dialog is modal, so this call blocks until the dialog is disposed.
		setVisible(true);
	}

	public void click(ActionEvent e) throws Exception {
		String id = "";
		try {
			// Any event source without a getId method is logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_ok")) {
			try {

				// Converts both parent lists from current_unit to unit 0 before saving; the catch
				// block converts them back if anything fails.
				UnitConvert.convertData(Integer.valueOf(baMain.current_unit), 0,
						new FListPanel[] { baMain.leflist, baMain.rightlist });
				List rightList = new ArrayList();
				for (int i = 0; i < leftList.size(); i++) {
					XMLData leftData = (XMLData) leftList.get(i);
					// 授权后将所有可授权资金金额授予用户
					double canuse_money = Double.valueOf(
							leftData.get("canuse_money").toString())
							.doubleValue();
					// For example, a row with canuse_money 500 is saved with budget_money 500.0.
					leftData.put("budget_money", new Double(canuse_money));

				}
				XMLData rightData = new XMLData();
				String user_name = userBox.getValue().toString().trim();

				rightData.put("user_name", user_name);
				// Matches on the trimmed name. If several users share a name, the last match wins;
				// if none match, only user_name is sent.
				for (int j = 0; j < grant.size(); j++) {
					String everyone = ((XMLData) grant.get(j)).get("user_name")
							.toString();
					if (everyone.trim().equals(user_name)) {
						rightData.put("user_code", ((XMLData) grant.get(j))
								.get("user_code").toString());
						rightData.put("user_id", ((XMLData) grant.get(j)).get(
								"user_id").toString());
					}
				}
				rightList.add(rightData);
				// rightList always holds exactly one user, so every selected row is granted to
				// that user.
				if (dm.saveGrant(leftList, rightList)) { 
					this.dispose();

					UnitConvert.convertData(0, Integer.valueOf(baMain.current_unit),
							new FListPanel[] { baMain.leflist, baMain.rightlist });
					new MessageBox("授权成功！", 2, 1).show();
					baMain.rightlist.setData(dm.getAccreditBy(baMain.actionCode));
					// Keeps only rows with money still unassigned; for example, avi_money 100,
					// use_money 60, minus_money 30 leaves 10 and stays, while minus_money 40
					// leaves 0 and is dropped.
					String sql = " and avi_money >0 and (avi_money - use_money-minus_money>0) ";
					baMain.leflist.setData(dm.getEBud("171",sql,null,"","2"));
					UnitConvert.convertData(0, Integer.valueOf(baMain.current_unit),
							new FListPanel[] { baMain.leflist, baMain.rightlist });
				} else {
					// 保存未成功：由catch转回当前单位并提示
					throw new Exception("");
				}

			} catch (Exception e1) {
				UnitConvert.convertData(0, Integer.valueOf(baMain.current_unit),
						new FListPanel[] { baMain.leflist, baMain.rightlist });
				e1.printStackTrace();
				new MessageBox(new StringBuffer("批量授权失败！").append(
						e1.getMessage()).toString(), 2, 1).show();
			}
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			this.dispose();
		} 

	}

	

}
