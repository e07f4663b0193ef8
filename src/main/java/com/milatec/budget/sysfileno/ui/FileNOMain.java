/*
 * Builds a screen with three filter trees (project, period, enterprise) beside a paged list, and
 * reloads the list when a tree node is left-clicked. initize builds the controls from an XML
 * layout, wires the mouse and tab listeners, fills the trees through treesRefresh and registers
 * this panel with the page roller as its Rollable. A click writes filter keys into the shared
 * value map and then calls pageroller.onJump, and jump fetches a page from fnop using those keys.
 * initize has to run first, since the trees, roller and table fields are only assigned there.
 */
package com.milatec.budget.sysfileno.ui;

import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.RefTabChange;
import com.milatec.budget.util.StringUtil;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTabbedPane;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class FileNOMain extends FModulePanel implements Rollable {

	private static final long serialVersionUID = 4709712478741481800L;

	public FListPanel righttable = new FListPanel();

	private FTree filepro = null;

	private FTree fileperiod = null;

	private FTree enterprise = null;

	private FTabbedPane leftpanel = null;

	/**
	 * Single data source for both the tree contents and the table pages.
	 */
	private FNoOpreration fnop = new FNoOpreration();

	/**
	 * Filter parameters shared by the click handlers and jump; "pama" holds the mode ("all", "en",
	 * "pro" or "fileperiod"), and other keys keep earlier values because nothing removes them.
	 */
	public XMLData value = new XMLData();

	public FPageRoller pageroller;

	public void initize() {

		setLayout(new BorderLayout());

		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/sysfileno/xml/filemain.xml");

			add((FPanel) factory.createControlById("panel"));

			List list = BgOperator.getBGSubObject("FileNo");
			
			// Uses the first entry's "filenoUI" setting as the table definition; an empty list
			// throws here and the catch skips the rest of the setup.
			String filenoUI = ((XMLData) list.get(0)).getSubObject("filenoUI").toString();

			List list_panel = UITools.getControlById(this, "panel");

			FPanel panel = (FPanel) list_panel.get(0);

		
			
			righttable.create(filenoUI);
			
			FPanel rightpanel = (FPanel) panel.getSubControl("rightpanel");

			rightpanel.add(righttable);

			filepro = (FTree) panel.getSubControl("filepro");

			fileperiod = (FTree) panel.getSubControl("fileperiod");

			enterprise = (FTree) panel.getSubControl("enterprise");

			// 树注册事件响应
			filepro.addMouseListener(new RefMouseAdapter(this));

			enterprise.addMouseListener(new RefMouseAdapter(this));

			fileperiod.addMouseListener(new RefMouseAdapter(this));

			// 给各树赋值

			treesRefresh();

			leftpanel = (FTabbedPane) panel.getSubControl("leftpanel");

			leftpanel.addChangeListener(new RefTabChange(this));

			// Default mode so the first page load lists every record.
			value.put("pama", "all");

			pageroller = (FPageRoller) panel.getSubControl("pageroller");

			pageroller.setRollable(this);

			// 创建工具栏

			createToolBar();

			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());

			setVisible(true);

		} catch (Exception e) {

			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
	}

	public void mouseClicked(MouseEvent e) {

		String id = "";

		try {
			// The id is read reflectively because the event source is typed only as Object; a
			// source with no public getId makes the click do nothing.
			Method m = e.getSource().getClass().getMethod("getId", null);

			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception ex) {
			return;
		}

		if (id.equalsIgnoreCase("enterprise")) {

			// Only the primary button (MouseEvent.BUTTON1) changes the filter.
			if (e.getButton() == 1) {
				try {

				   DefaultMutableTreeNode 	 node = (DefaultMutableTreeNode)enterprise.getLastSelectedPathComponent();
					
				
                   // With no selection the node is null and isRoot throws; the catch below only
                   // prints it.
                   if(node.isRoot()){
                	   
                	   
         
                	   value.put("pama", "all");

   					pageroller.onJump(1);
                	   
                   }
                   else{
					
                   // Filters by the selected row's "chr_id" rather than the node's label.
                   String  en = enterprise.getSelectedData().get("chr_id").toString();
                   value.put("pama", "en");

				   value.put("en_id",en);

				pageroller.onJump(1);
                   }
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}

		if (id.equalsIgnoreCase("filepro")) {

			if (e.getButton() == 1) {

				// 给righttable赋值

				try {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) filepro.getLastSelectedPathComponent();
					
					// The project filter is the node's display text, the chr_name loaded in
					// treesRefresh.
					String pro = node.getUserObject().toString();
					
					if(node.isRoot()){
						
						 value.put("pama", "all");

			               pageroller.onJump(1);
					}else{

                     
						
					   value.put("pama", "pro");

					   value.put("pro_name",pro);

                     pageroller.onJump(1);
				

					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

		}

		if (id.equalsIgnoreCase("fileperiod")) {

			if (e.getButton() == 1) {

				try {

					DefaultMutableTreeNode node = (DefaultMutableTreeNode)fileperiod.getLastSelectedPathComponent();
					
					
				  if(node.isRoot()){
					  
					  value.put("pama", "all");

	                   pageroller.onJump(1);
					  
				  }else{
					
					  
					  String  period = node.getUserObject().toString();
					  
					  value.put("pama", "fileperiod");
					  // A label such as "A年B月" sets year "A" and month "B"; a label without 年
					  // keeps the year and month left by an earlier click.
					  if(StringUtil.contain(period, "年")){
						
						  String str1[] = StringUtil.split(period, "年");
						 
						 
						  value.put("year", str1[0]);
						  
						  // With no part after 年 the month is cleared so an earlier month filter
						  // does not linger; a second part without 月 keeps the old month.
						  if(str1.length == 1){
						  
						      value.put("month","");
						  		  
						  }else{
							
							  if(StringUtil.contain(str1[1], "月")){
								
								  String str2[]=StringUtil.split(str1[1], "月");  
								  
								  value.put("month", str2[0]);
						  	
							  }
						  
						  }
					  
					  }
					  
					  
					  pageroller.onJump(1);
				  }

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}

	}

	public void refresh() {
		// Reloads the current page with the current filters instead of going back to page 1.
		pageroller.onJump(pageroller.getCurrentPageIndex());
	}

	

	public int jump(int pageIndex, int pageCount) {

		int total = 0;

		List list = new ArrayList();

		try {

			// The returned list holds the total row count first and the page rows second; removing
			// index 0 moves the rows to index 0.
			list = fnop.getFNData(pageIndex, pageCount, value);

			total = (Integer) list.get(0);

			list.remove(0);

			righttable.setData((List) list.get(0));

			pageroller.setTotalRows(total);

		} catch (Exception e) {

			// On failure total stays 0, the roller is not updated and the table keeps its previous
			// rows.
			e.printStackTrace();
		}
		return total;
	}

	public  void treesRefresh() throws Exception {

		// Selections are cleared before each tree's model is replaced.
		filepro.clearSelection();
		
		fileperiod.clearSelection();
		
		enterprise.clearSelection();
		
		// The "全部" root is what the click handlers treat as the reset-to-all node.
		DefaultMutableTreeNode prosroot = new DefaultMutableTreeNode("全部");

		List prolist = fnop.getPros("");

		for (int i = 0; i < prolist.size(); i++) {

			DefaultMutableTreeNode node = new DefaultMutableTreeNode(
					((XMLData) prolist.get(i)).get("chr_name").toString());

			prosroot.add(node);

		}

		filepro.setModel(new DefaultTreeModel(prosroot));

		enterprise.setData(fnop.getEndata());
		
		
		DefaultMutableTreeNode periodroot = new DefaultMutableTreeNode("全部");

		// Each key becomes a group node and each element of its list a child; Hashtable gives no
		// sorted order, so group order is not fixed.
		Hashtable periods = fnop.getPeriod();

		Object[] keys = periods.keySet().toArray();

		for (int i = 0; i < keys.length; i++) {

			DefaultMutableTreeNode parent = new DefaultMutableTreeNode(keys[i]);

			// Each value must be an ArrayList, otherwise this cast throws out of treesRefresh.
			ArrayList values = (ArrayList) periods.get(keys[i]);

			for (int j = 0; j < values.size(); j++) {

				DefaultMutableTreeNode son = new DefaultMutableTreeNode(
						values.get(j));

				parent.add(son);

			}

			periodroot.add(parent);

		}
		
		fileperiod.setModel(new DefaultTreeModel(periodroot));
		 
	
	}

}
