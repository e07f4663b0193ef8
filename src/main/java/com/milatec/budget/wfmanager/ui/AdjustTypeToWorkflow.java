/*
 * Maps each budget adjustment type to an outgoing and an incoming workflow plus per-element status
 * flags. initize builds the screen from XML, fills a fixed tree of adjustment codes and loads the
 * workflow choices from the service into a combo-box column. mouseClicked dispatches by the
 * clicked control's id: a tree click stores the code in adjustType and calls refreshData, which
 * rebuilds the element list and the two workflow rows. A save click sends those back under the
 * same adjustType, so saving relies on an earlier tree click having set it.
 */
package com.milatec.budget.wfmanager.ui;

import com.milatec.budget.wfmanager.ibs.IAdjustTypeToWorkflow;
import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.springframework.beans.factory.BeanFactory;

/**
 * 调整类型对应工作流
 *
 */
public class AdjustTypeToWorkflow extends FModulePanel {
	/**
	 * Id given to FListPanel.create to build the element list panel.
	 */
	private static String TABLE_ID = "111101203";
	public FTree wftypetree = null;
	private FListPanel dataPanel = null;
	/**
	 * Code of the last clicked non-root tree node, empty until then; it is the key passed to both
	 * getWfData and saveWfData.
	 */
	private String adjustType = "";
	/**
	 * Looked up from the Spring config in initize; it stays null if that lookup throws.
	 */
	private IAdjustTypeToWorkflow bean;
	/**
	 * Holds one row per direction, each carrying its chosen workflow code under "adjusttype".
	 */
	private FTable wfTable;
	
	public void initize() {
		setLayout(new BorderLayout());
		try {
			// The service lookup comes first because the workflow column below calls getWfInfo;
			// any failure jumps to the catch, so no controls are added.
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/budget/wfmanager/conf/adjustTypeToWorkflowConf.xml");
			bean = (IAdjustTypeToWorkflow) factoryBean.getBean("bg.adjustToWfService");
			UIControlFactory factory = new UIControlFactory("com/milatec/budget/wfmanager/xml/adjustTypeToWorkflow.xml");
    		
    		add((FPanel)factory.createControlById("panel"));
    		
    		List list_panel = UITools.getControlById(this, "panel");
    		FPanel panel = (FPanel)list_panel.get(0);
    		
    		// Every button gets a RefMouseAdapter on this panel, so its clicks reach mouseClicked,
    		// which acts on the "save" id.
    		List list = UITools.getControlByType(this,"button");
    		for(int i = 0; (list != null) && (i < list.size()); i++){
        		FButton button = (FButton)list.get(i);
        		button.addMouseListener(new RefMouseAdapter(this));
        	}
    		
    		wftypetree = (FTree)panel.getSubControl("wftypetree");
    		
    		// Codes follow a three-digit parent, six-digit child pattern sharing the prefix, e.g.
    		// "001002" under "001"; mouseClicked's bill-type mapping depends on these exact child
    		// codes.
    		List treeList = new ArrayList();
    		XMLData treeData = new XMLData();
    		treeData.put("adjust_code", "000");
    		treeData.put("adjust_name", "总指标调整");
    		treeList.add(treeData);
    		
    		treeData = new XMLData();
    		treeData.put("adjust_code", "000001");
    		treeData.put("adjust_name", "科目间调整");
    		treeList.add(treeData);
    		
    		treeData = new XMLData();
    		treeData.put("adjust_code", "000002");
    		treeData.put("adjust_name", "非科目间调整");
    		treeList.add(treeData);
    		
    		treeData = new XMLData();
    		treeData.put("adjust_code", "000003");
    		treeData.put("adjust_name", "其他调整");
    		treeList.add(treeData);
    		
    		treeData = new XMLData();
    		treeData.put("adjust_code", "001");
    		treeData.put("adjust_name", "处室指标调整");
    		treeList.add(treeData);
    		
    		treeData = new XMLData();
    		treeData.put("adjust_code", "001001");
    		treeData.put("adjust_name", "科目间调整");
    		treeList.add(treeData);
    		
    		treeData = new XMLData();
    		treeData.put("adjust_code", "001002");
    		treeData.put("adjust_name", "非科目间调整");
    		treeList.add(treeData);
    		
    		treeData = new XMLData();
    		treeData.put("adjust_code", "001003");
    		treeData.put("adjust_name", "其他调整");
    		treeList.add(treeData);
    		
    		treeData = new XMLData();
    		treeData.put("adjust_code", "002");
    		treeData.put("adjust_name", "单位指标调整");
    		treeList.add(treeData);
    		
    		treeData = new XMLData();
    		treeData.put("adjust_code", "002001");
    		treeData.put("adjust_name", "科目间调整");
    		treeList.add(treeData);
    		
    		treeData = new XMLData();
    		treeData.put("adjust_code", "002002");
    		treeData.put("adjust_name", "非科目间调整");
    		treeList.add(treeData);
    		
    		treeData = new XMLData();
    		treeData.put("adjust_code", "002003");
    		treeData.put("adjust_name", "其他调整");
    		treeList.add(treeData);
    		
    		wftypetree.setDataBySpecCode(treeList, "adjust_code", "adjust_name", "工作流");
    		wftypetree.addMouseListener(new RefMouseAdapter(this));
    		
    		FListPanel listPanel = new FListPanel();
			listPanel.create(TABLE_ID);
			dataPanel = listPanel;
			((FPanel)panel.getSubControl("eleInfo")).add(listPanel);
			
			wfTable = (FTable)panel.getSubControl("wftable");
			FBaseTableColumn col = new FBaseTableColumn();
    		FComboBox comboBox = new FComboBox();
    		List retList = bean.getWfInfo();
    		// Model string entries are "code#code name" joined by "+"; e.g. rows A1/Flow and
    		// B2/Other give "A1#A1 Flow+B2#B2 Other+" before trimming.
    		StringBuffer sb = new StringBuffer("");
    		if (retList != null && retList.size() > 0) {
    			for (int i = 0; i < retList.size(); i++) {
    				XMLData temData = (XMLData) retList.get(i);
    				sb.append(temData.get("chr_code") + new StringBuffer("#").append(temData.get("chr_code")).append(" ").append(temData.get("chr_name")).toString() + "+");
    			}
    		}
    		// Removes the trailing "+"; with no workflows the model stays empty.
    		if (sb.length() > 0) {
    			sb.deleteCharAt(sb.length() - 1);
    		}
    		comboBox.setRefModel(sb.toString());
    		col.addControl(comboBox);
    		col.setTitle("调整类型");
    		col.setEditable(true);
    		// This id is the key both the save handler and refreshData read and write.
    		col.setId("adjusttype");
    		col.setWidth(250);
    		
    		wfTable.addColumn(col);
    		
    		createToolBar();
    		
    		setSize(Toolkit.getDefaultToolkit().getScreenSize());
    		setVisible(true);
		} catch(Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
	}
	
	public void mouseClicked(MouseEvent e) {
		String id = "";
    	try{
        	// The id is read by reflection so any control exposing getId can be dispatched; a
        	// source without it ends the handler with no action.
        	Method m = e.getSource().getClass().getMethod("getId", null);
        	id = (String)m.invoke(e.getSource(), null);
    	}catch(Exception ex){
    		return;
    	}
    	
    	if(id.equalsIgnoreCase("wftypetree") && e.getButton() == MouseEvent.BUTTON1){
    		try {
    			// With nothing selected node is null and the exception is caught and printed
    			// below.
    			DefaultMutableTreeNode node = (DefaultMutableTreeNode)wftypetree.getLastSelectedPathComponent();
	    		if (!node.isRoot()) {
	    			String adjustCode = wftypetree.getSelectedData().get("adjust_code").toString();
	    			String billType = "";
	    			adjustType = adjustCode;
	    			// Each child code picks a bill type by its parent prefix; a parent code leaves
	    			// billType empty yet still sets adjustType and calls refreshData.
	    			if ("000001".equals(adjustCode) || "000002".equals(adjustCode) || "000003".equals(adjustCode)) {
	    				billType = "161";
	    			} else if ("001001".equals(adjustCode) || "001002".equals(adjustCode) || "001003".equals(adjustCode)) {
	    				billType = "171";
	    			} else if ("002001".equals(adjustCode) || "002002".equals(adjustCode) || "002003".equals(adjustCode)) {
	    				billType = "181";
	    			}
	    			refreshData(billType, adjustType);
	    		}
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
    	}
    	
    	if(id.equalsIgnoreCase("save") && e.getButton() == MouseEvent.BUTTON1){
    		try {
    			// Editing is stopped first so values still in an open cell editor are included in
    			// getData.
    			dataPanel.stopEditing();
    			wfTable.stopEditing();
    			// Only the tree selection is checked here; adjustType itself comes from the last
    			// tree click.
    			if (wftypetree.getLastSelectedPathComponent() == null || ((DefaultMutableTreeNode)wftypetree.getLastSelectedPathComponent()).isRoot()) {
    				new MessageBox("请选择要配置的工作流 ！",2,1).show();
    				return;
    			}
    			
    			List dataList = dataPanel.getData();
    			
    			// With no element rows nothing is saved and no message is shown.
    			if (dataList != null && dataList.size() > 0) {
    				
    				List wfList = wfTable.getData();
    				String outCode = ""; 			//调出工作流code
    				String inCode = "";  			//调入工作流code
    				// A row with no workflow aborts the save; the row labelled "调出" fills outCode
    				// and every other row fills inCode, so with repeated labels the last one wins.
    				for (int i = 0; i < wfList.size(); i++) {
    					XMLData xmlData = (XMLData) wfList.get(i);
    					if (xmlData.get("adjusttype") == null) {
    						new MessageBox("请选择" + xmlData.get("adjustway") + "工作流 ！",2,1).show();
    						return;
    					}
    					if ("调出".equals(xmlData.get("adjustway"))) {
    						outCode = xmlData.get("adjusttype").toString();
    					} else {
    						inCode = xmlData.get("adjusttype").toString();
    					}
					}
    				bean.saveWfData(dataList, outCode, inCode, adjustType);
    				new MessageBox("保存成功！",2,1).show();
    			}
    		} catch (Exception e1) {
    			e1.printStackTrace();
    			new MessageBox("保存失败！" + e1.getMessage(),1,1).show();
    		}
    	}
	}
	
	private void refreshData(String billType, String budgetAdjust) {
		try {
			// Saved rows are fetched before both displays are cleared, so a failing fetch leaves
			// the old data on screen.
			List retArr = bean.getWfData(budgetAdjust);
			dataPanel.removeData();
			wfTable.removeData();
			// The element records come from the COA configured for the bill type.
			List dataList = ServiceFactory.getUIConfigure().getCoaInfo(billType).getCoaMap().getRecordList();
			if (retArr != null && retArr.size() > 0) {
	    		// Both workflow codes are read from the first saved row only.
	    		String inCode = ((XMLData) retArr.get(0)).get("in_code").toString();
	    		String outCode = ((XMLData) retArr.get(0)).get("out_code").toString();
	    		XMLData temXml = new XMLData();
	    		temXml.put("adjustway", "调出");
	    		temXml.put("adjusttype", outCode);
	    		XMLData temXml2 = new XMLData();
	    		temXml2.put("adjustway", "调入");
	    		temXml2.put("adjusttype", inCode);
	    		List temList = new ArrayList();
	    		temList.add(temXml);
	    		temList.add(temXml2);
				wfTable.setData(temList);
			} else {
				// With no saved configuration two blank rows are offered, one per direction, for
				// the user to fill.
				XMLData rowOutData = new XMLData();
				rowOutData.put("adjustway", "调出");
				wfTable.addRow(rowOutData);
				XMLData rowInData = new XMLData();
				rowInData.put("adjustway", "调入");
				wfTable.addRow(rowInData);
			}
			List dataArr = new ArrayList();
			if (dataList != null && dataList.size() > 0) {
				for(int i = 0;i <  dataList.size() ; i++ ){
					XMLData xmlData =(XMLData)dataList.get(i);
					// Null or empty records are skipped, so the list can be shorter than the COA
					// record list.
					if(xmlData==null||xmlData.isEmpty()){
						continue;
					}
					XMLData newData = new XMLData();
					newData.put("bill_type", billType);
					newData.put("adjust_type", budgetAdjust);

					if(xmlData.containsKey("ele_name")){
						newData.put("char_name", xmlData.get("ele_name"));
					}
					// char_id is the lowercased ele_code plus "_id", e.g. "AGENCY" gives
					// "agency_id"; it is set only when the record has coa_detail_id.
					if(xmlData.containsKey("coa_detail_id")){
						newData.put("char_id", new StringBuffer().append(xmlData.get("ele_code").toString().toLowerCase()).append("_id").toString());
					}

					// A saved row with the same char_id carries its status over; elements without
					// a match get no status.
					if (retArr != null && retArr.size() > 0) {
						for (int j = 0; j < retArr.size(); j++) {
							XMLData oldData = (XMLData) retArr.get(j);
							if (oldData.get("char_id").equals(newData.get("char_id"))) {
								newData.put("status", oldData.get("status"));
							}
						}
					}
					dataArr.add(newData);
				}
				// The element panel is refilled only when COA records exist; otherwise it stays
				// cleared.
				dataPanel.setData(dataArr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
