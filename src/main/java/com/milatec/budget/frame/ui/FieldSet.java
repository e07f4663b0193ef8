/*
 * Runs a modal dialog for editing the list of custom fields. The table is built from fieldset.xml
 * and filled from op.getField, and its buttons are told apart in click by their getId value.
 * Adding rows is capped at op.getHoldNum, and deleting records rows that already have a chr_id.
 * Saving checks the rows, numbers them by position, splits them into new and modified rows and
 * passes them with the deletions to op.saveField, then closes the dialog and refreshes the parent
 * panel.
 */
package com.milatec.budget.frame.ui;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.RefAdapter;
import com.milatec.pf.control.FButton;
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

import javax.swing.JDialog;

public class FieldSet extends JDialog {
	private static final long serialVersionUID = 4299979919802507448L;

	private FListPanel table;

	private InputOperation op;

	/**
	 * Collects the deleted rows that already had a chr_id, and keeps adding to them for the
	 * dialog's lifetime until save sends them.
	 */
	private List del_list = new ArrayList();

	private List new_list = new ArrayList();
	private BGPanel fieldPanel;

	private List mod_list = new ArrayList();
	
	/**
	 * The highest row count allowed when adding fields, read from op.getHoldNum in the
	 * constructor.
	 */
	private int fieldNum=0;

	public FieldSet(BGPanel fieldPanel) {
		super(Global.mainFrame,"字段设置",true);
		this.fieldPanel = fieldPanel;
		op = fieldPanel.op;
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		try {
			fieldNum=op.getHoldNum();
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/frame/xml/fieldset.xml");
			getContentPane().add((FPanel)factory.createControlById("panel"));

			// initialize components
			List list1 = UITools.getControlByType(this, "button");
			for (int i = 0; list1!=null && i < list1.size(); i++) {
				((FButton) list1.get(i)).addActionListener(new RefAdapter(this));
			}

			FPanel panel = (FPanel) UITools.getControlByType(this, "panel").get(0);
			table = (FListPanel) panel.getSubControl("table");
			table.setData(op.getField());

			Dimension d = new Dimension(400, 300);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(d);
			setResizable(false);
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
		            (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			
			this.setVisible(true);
		} catch (Exception e) {
		}	
	}
	/**
	 * Finds the clicked control's id by calling its getId method by reflection; if that fails, it
	 * logs the error and ignores the click.
	 */
	public void click(ActionEvent e){
		String id="";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(),null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}		
		if(id.equalsIgnoreCase("btn_cancel")){
			this.dispose();
		}else if(id.equalsIgnoreCase("btn_save")){
			try{
				new_list.clear();
				mod_list.clear();
				// Ends any cell edit in progress so that the typed value is in the data read
				// below.
				table.stopEditing();
				List list=table.getData();
				for(int i=0;list!=null && i<list.size();i++){
					XMLData data=(XMLData)list.get(i);
					// A blank name selects the offending row and stops the save before anything is
					// sent.
					if(data.get("chr_name")==null || data.get("chr_name").toString().trim().equalsIgnoreCase("")){
						table.setRowSelectionInterval(i,i);
						throw new Exception("请输入字段名！");
					}
					if(data.get("width")==null || data.get("width").toString().trim().equalsIgnoreCase(""))
						data.put("width","100");
					// A row without chr_id is new. chr_code is the 1-based row position, so the
					// third row gets "3" and the table order sets the codes.
					if(data.get("chr_id")==null){
						data.put("chr_code",String.valueOf(i+1));
						new_list.add(data);
					} else{
						data.put("chr_code",String.valueOf(i+1));
						mod_list.add(data);
					}
				}
				op.saveField(new_list,mod_list,del_list);
				// The dialog closes before the success message is shown, and then the parent panel
				// reloads.
				this.dispose();
				new MessageBox("保存成功！",2,1).show();
				fieldPanel.refresh();
			}catch (Exception e1) {
				new MessageBox(e1.getMessage(),2,2).show();
			}
		}else if(id.equalsIgnoreCase("btn_add")){
			// For example, with fieldNum 5 and 5 rows already present, the add is refused with a
			// message giving the limit.
			if(table.getRowCount()<fieldNum){
				XMLData data=new XMLData();
				table.addRow(data);
			}else{
			    new MessageBox("系统参数中自定义字段个数不够。","目前系统参数里只设置了" + fieldNum + 
			    		"个字段！不能再添加新的字段！",
			    		2,3).show();
			}
		}else if(id.equalsIgnoreCase("btn_delete")){
			try{
				List list=table.getSelectedData();
				if(list.size()>0){
				  for(int i=0;i<list.size();i++){
				  	// Only rows with a chr_id are recorded, because rows never saved just
				  	// disappear from the table.
				  	if(((XMLData)list.get(i)).get("chr_id")!=null)
				  		del_list.add(list.get(i));
				  }
				  this.table.deleteSelectedRows();
				}else{
					throw new Exception("请选择要删除的字段！");
				}
			}catch (Exception e1) {				
				new MessageBox(e1.getMessage(), 2, 2).show();
			}
		}
	}
}
