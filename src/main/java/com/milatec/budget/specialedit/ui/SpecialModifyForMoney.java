/*
 * Shows a modal dialog for a special amount change on the selected summary row of a parent
 * FListPanel, with an input card chosen by the row's sum_type_code (unit, department or total).
 * The constructor builds the layout from XML, fills the card with the row and shows the dialog.
 * Because the dialog is modal, setVisible blocks until it is disposed. A click on OK saves the
 * card through the ISpecialEdit service and swaps the parent row for a freshly queried one, while
 * cancel just closes.
 */
package com.milatec.budget.specialedit.ui;

import com.milatec.budget.specialedit.ibs.ISpecialEdit;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

/**
*　特殊修改_区分科目金额特殊修改弹出层界面
*/

public class SpecialModifyForMoney extends JDialog {

	private static final String TOTAL_MODIFY_CARD_ID = "111101202005";//总指标特殊修改卡片id
	private static final String DEPART_MODIFY_CARD_ID = "111101202009";//处室指标特殊修改卡片id
	private static final String ORG_MODIFY_CARD_ID = "111101202010";//单位指标特殊修改卡片id
	private static final String ORG_SUM_TYPE_CODE = "121";//单位类型
	private static final String DEPART_SUM_TYPE_CODE = "111";//处室类型
	private static final String TOTAL_SUM_TYPE_CODE = "101";//总指标类型
	
	private ISpecialEdit specialEditBean;//页面所需接口
	
	private FInputPanel card;//特殊修改卡片
	private XMLData curSelRow;//当前所选行的信息
	private FListPanel parentTable;//父表格
	FDecimalField budget_money_before;//修改前金额
	FDecimalField budget_money_after;//修改后金额

	/**
	 * The row and table must be stored before init, because init reads them and, by showing the
	 * modal dialog, does not return until it closes.
	 */
	public SpecialModifyForMoney(XMLData crrentRow, FListPanel parentTable) {

		super(Global.mainFrame, "", true);
		this.curSelRow = crrentRow;
		this.parentTable = parentTable;
		init();
	}
	
	
	private void init()
	{	  
		try
		{
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/budget/specialedit/conf/specialEditConf.xml");
    		specialEditBean = (ISpecialEdit)factoryBean.getBean("bg.specialEditService");
	  		UIControlFactory factory=new UIControlFactory("com/milatec/budget/specialedit/xml/specialModifyForMoney.xml");
	  		this.getContentPane().add((FPanel)factory.createControlById("panel"));	  		   
	  		// Each button from the built layout gets a RefMouseAdapter holding this dialog.
	  		List list = UITools.getControlByType(this, "button");
	        for(int i = 0; (list != null) && (i < list.size()); i++)
	        {
	             ((FButton)list.get(i)).addMouseListener(new RefMouseAdapter(this));
	        }
			List list_panel= UITools.getControlById(this, "panel");
			FPanel panel= (FPanel)list_panel.get(0);
			FInputPanel fCard = new FInputPanel();
			// The default 400x500 size is kept when the row has no sum_type_id or its code is none
			// of 121, 111 and 101; then create is never called on the card.
			Dimension dimension = new Dimension(400, 500);
			//创建特殊修改卡片
			if (this.curSelRow.containsKey("sum_type_id")) {
				if (ORG_SUM_TYPE_CODE.equals(this.curSelRow.get("sum_type_code").toString())) {//单位指标
					fCard.create(ORG_MODIFY_CARD_ID, "181");
					//调整卡片布局大小
					dimension = new Dimension(390, 480);
					this.setTitle("单位指标额度特殊修改");
				} else if (DEPART_SUM_TYPE_CODE.equals(this.curSelRow.get("sum_type_code").toString())) {//处室指标
					fCard.create(DEPART_MODIFY_CARD_ID, "171");
					//调整卡片布局大小
					dimension = new Dimension(390, 350);
					this.setTitle("处室指标额度特殊修改");
				} else if (TOTAL_SUM_TYPE_CODE.equals(this.curSelRow.get("sum_type_code").toString())) {//总指标
					fCard.create(TOTAL_MODIFY_CARD_ID, "161");
					//调整卡片布局大小
					dimension = new Dimension(390, 330);
					this.setTitle("总指标额度特殊修改");
				}
			}
			
			card = fCard;
			FPanel panel_card = (FPanel) panel.getSubControl("panel_01");
			panel_card.add(card);
			//赋值
			card.setData(this.curSelRow);
			this.setSize(dimension);	
			// Centres the dialog on screen; for example, a 1920x1080 screen and a 390x480 card
			// give the location (765, 300).
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - dimension.width) / 2, (Toolkit.getDefaultToolkit()
					.getScreenSize().height - dimension.height) / 2);
			this.setResizable(false);
			
			this.setVisible(true);
			
		}
		catch (Exception e)
		{
			// Any failure before setVisible leaves the dialog unshown, and the constructor simply
			// returns.
			e.printStackTrace();
			
		}

	}
	
	/**
	 * 鼠标点击事件处理：确定保存修改，取消关闭窗口
	 * @param e 鼠标事件
	 */
	public void mouseClicked(MouseEvent e)
	{
		String id = "";
		try
		{
			// The clicked control's id is read by reflection through getId; if that fails, the
			// error is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(), null);
		}
		catch(Exception ex)
		{
			LogClient.error( ex.getMessage());
			return;
		}                  
                       
		if("btn_ok".equals(id))
		{
			// Only a single left click acts; double clicks and other mouse buttons do nothing.
			if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1)
			{
				XMLData cardData = card.getData();
				try
				{
					XMLData retData = specialEditBean.saveSumData(this.curSelRow, cardData);
					// A null or empty result counts as a failed save, and the dialog stays open so
					// the user can retry.
					if (retData == null ||retData.isEmpty()) {
						new MessageBox("保存失败！", 2, 1)
						.show();
						return;
					}
					new MessageBox("保存成功！", 2, 1)
					.show();
					//加载一条信息
					int row = this.parentTable.getCurrentRowIndex();
					if (row < 0) {
						row = 0;
					} 
					this.parentTable.deleteRow(row);
					XMLData newRowData = specialEditBean.qryAfterModifyMoneyInfo( retData.get("toctrlid").toString());
					this.parentTable.addRow(newRowData, row);
					this.parentTable.setRowSelectionInterval(row, row);
					
				}
				catch (Exception ex)
				{
					// Service errors show their message and keep the dialog open, so dispose is
					// reached only after both the save and the reload succeed.
					new MessageBox(ex.getMessage(), 2, 1)
							.show();
					return;
				}
				this.dispose();
			}
			
		}
		else if ("btn_cancel".equals(id))
		{
			if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1)
			{
				this.dispose();
			}
			
		}
	}

	private boolean checkValue(XMLData curSelRow) {
		boolean success = true;
		//TODO..检查输入数值
		String availableMoney = curSelRow.get("avi_money").toString();
		String minusMoney = curSelRow.get("minus_money").toString();
		String usedMoney = curSelRow.get("use_money").toString();
		String controledMoney = curSelRow.get("aving_money").toString();
		return success;
	}
}
