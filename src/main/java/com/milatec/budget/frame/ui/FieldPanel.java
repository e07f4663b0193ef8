/*
 * Lets the user pick a bill type from a list and mark which fields in a tree belong to it, then
 * store those links through InputOperation. initize must run first: it builds the controls from an
 * XML layout, fills the bill-type list and the parallel billtypecode array, and loads the full
 * field tree. Clicking a bill type marks its stored fields and records current_code. The tree's
 * selection text is kept in old_list so that switching bill types can detect unsaved edits and
 * offer to save them.
 */
package com.milatec.budget.frame.ui;

import com.milatec.budget.frame.Operation.FieldTree;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.pf.control.FList;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

public class FieldPanel extends BGPanel {
	private FList billtype;
	private FTree field;
	public InputOperation op = new InputOperation();
	private String[] billtypecode;
	/**
	 * Text of the tree's selected data when last loaded or saved; null means nothing was selected.
	 */
	private String old_list;
	private String current_code = null;

	public FieldPanel() {
		
	}

	public void initize() {
		try {
			setLayout(new BorderLayout());
			createToolBar();
			super.op = op;
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/frame/xml/field.xml");			
			add((FPanel)factory.createControlById("panel"));

			// initialize components
			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel1 = (FPanel) list_panel.get(0);
			billtype = (FList) panel1.getSubControl("billtype");
			field = (FTree) panel1.getSubControl("field");
			// RefMouseAdapter routes clicks on the list back to this panel's mouseClicked.
			billtype.addMouseListener(new RefMouseAdapter(this));

			List list_billtype = op.getBillTypeNameAndCode();
			String[] str = new String[list_billtype.size()];
			billtypecode = new String[list_billtype.size()];
			// str and billtypecode are filled at the same index, so a list selection index maps
			// straight to its bill-type code in setTreeSelectedData.
			for (int i = 0; i < list_billtype.size(); i++) {
				str[i] = ((XMLData) list_billtype.get(i)).get("billtype_name")
						.toString();
				billtypecode[i] = ((XMLData) list_billtype.get(i))
						.get("billtype_code").toString();
			}
			billtype.setListData(str);
			setTree();
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// The clicked control is identified by calling its getId by reflection; a source
			// without that method is logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("billtype")) {
		    // 还没有选过单据类型时，没有要保存的当前单据
		    if (current_code!=null && (old_list==null && field.getAllSelectedDatas()!=null || 
		    	old_list!=null && field.getAllSelectedDatas()==null || 
		    	old_list!=null && field.getAllSelectedDatas()!=null &&
		    				      !old_list.equalsIgnoreCase(field.getAllSelectedDatas().toString().trim()))){
		    	MessageBox box = new MessageBox("当前单据对应字段设置已改变，是否保存？",
		                2, 3);
		        box.show();
		        // Only a result of 1 from the box triggers save; any other answer drops the edits
		        // when the new bill type is loaded.
		        if(box.result == 1){
		        	save();
		        }
		    }
			setTreeSelectedData();
			if (field.getAllSelectedDatas()!=null){
				// The snapshot is taken after the new marks are applied, so an untouched switch
				// compares as unchanged next time.
				old_list = field.getAllSelectedDatas().toString().trim();
			}else{
			    old_list = null;
			}
		}
	}

	public void setTree() throws Exception{
			List list = op.getField();
			field.setData(list, "全部");
			FieldTree.setTree(field, list);
	}

	private void setTreeSelectedData() {
		if (billtype.getSelectedIndex() < 0)
			return;
		String code = billtypecode[billtype.getSelectedIndex()];
		current_code = code;
		
		List list = null;
		try {
			list = op.getFieldByBilltype(code);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Marks from the previously chosen bill type are cleared first so they do not carry over.
		field.clearAllSelectionMark();
		List tree_list = field.getData();
		// Each stored field is matched to tree nodes by chr_id ignoring case and marked by its
		// chr_code; with 2 stored fields and 10 tree nodes this makes 20 comparisons. If the
		// lookup failed, list stays null and the tree is left unmarked.
		for (int i = 0; list!=null && i < list.size(); i++) {
			String chr_id = ((XMLData) list.get(i)).get("chr_id").toString();
			for (int j = 0; j < tree_list.size(); j++) {			  
				String tree_id = ((XMLData) tree_list.get(j)).get("chr_id").toString();			  
				if (chr_id.equalsIgnoreCase(tree_id)) {
					field.markSelectionBySpecFieldValue("chr_code",((XMLData) tree_list.get(j)).get("chr_code"));
				}
			}
		}
	}

	/**
	 * Reloads the tree, reapplies the current bill type's marks and resets the snapshot so the
	 * reload is not treated as an edit.
	 */
	public void refresh() {
		try {
			setTree();
			setTreeSelectedData();
			if(field.getAllSelectedDatas() == null){
			    old_list=null;
			}else{
			    old_list=field.getAllSelectedDatas().toString();
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	public void save() {
		try {
			// The links stored before the edit are read first, then passed with the new selection
			// so the old set can be replaced.
			List del_list=op.getFieldByBilltype(current_code);
			
			List new_list=field.getAllSelectedDatas(); 
			// Each selected field is tagged with the current bill-type code before saving.
			for(int i=0;new_list!=null && i<new_list.size();i++){				
				((XMLData)new_list.get(i)).put("billtype_code",current_code);
			}
			
			op.saveFieldBilltype(new_list, del_list);
			
			// Updating the snapshot after a successful save stops the next switch from prompting
			// again; on failure it is left as it was.
			if(field.getAllSelectedDatas() == null){
			    old_list=null;
			}else{
			    old_list=field.getAllSelectedDatas().toString();
			}
			
			new MessageBox("保存成功！", 2, 1).show();
			
		} catch (Exception e) {
			new MessageBox(e.getMessage(), 2, 2).show();
		}
	}
}
