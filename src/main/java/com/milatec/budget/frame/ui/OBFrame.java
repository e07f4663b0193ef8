/*
 * Shows a tree of document numbers on the left; clicking one fills a sortable table with its
 * budget details and a read-only HTML pane with its originals. initize first resolves tableId by
 * matching moduleCode against the bgmain configuration, so setModuleCode must be called before it.
 * The table is built from that tableId, placed in the upper panel and also handed to the base
 * class as detailTable; the HTML pane goes in the lower panel. showOB then loads the tree and
 * routes its clicks to mouseClicked.
 */
package com.milatec.budget.frame.ui;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.budget.util.BgOperator;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.TableConstraints;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JEditorPane;

public class OBFrame extends BGPanel {	
	private String tableId;
	private String moduleCode;
	public String moduleId;

	private FListPanel hightable;
	private JEditorPane editorPane;
	private FTree file;

	private InputOperation op = new InputOperation();
	private FNoOpreration fnop = new FNoOpreration();

	public OBFrame() {
	}
	public void initize() {
		try {
			moduleId=getModuleID();
			setLayout(new BorderLayout());
			setFrameId();
			createToolBar();
			super.op = op;
			UIControlFactory factory = new UIControlFactory("com/milatec/budget/frame/xml/OBFrame.xml");
			add((FPanel)factory.createControlById("panel"));
			// Built as a local and then stored in the field, which is the instance mouseClicked
			// later fills.
			FListPanel hightable=new FListPanel();
			hightable.create(this.tableId);
			this.hightable=hightable;
			this.hightable.setSortable(true);
			this.hightable.setId("detail_table");
			super.detailTable=this.hightable;
			editorPane = new JEditorPane();
			editorPane.setContentType("text/html");
			editorPane.setEditable(false);

			// initialize components
			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel1 = (FPanel) list_panel.get(0);
			((FLabel)panel1.getSubControl("detail")).setForeground(Color.blue);
			file = (FTree) panel1.getSubControl("file");
			FPanel highpanel = (FPanel)panel1.getSubControl("highpanel");
			FPanel lowpanel = (FPanel)panel1.getSubControl("lowpanel");
			highpanel.addControl(hightable,new TableConstraints(1,3,true));
			lowpanel.add(editorPane,new TableConstraints(1,3,true));
         
			showOB();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sizing to the screen and showing happen outside the try, so they run even when setup
		// throws.
		this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		this.setVisible(true);		
	}
	public String getModuleCode() {
		return moduleCode;
	}
	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}
	/**
	 * Every bgmain entry must carry moduleCode or setup fails; only the matching entry must carry
	 * tableId. If several entries match, the last one wins; if none match, or moduleCode is null,
	 * tableId stays null.
	 */
	private void setFrameId() throws Exception{
        List list=BgOperator.getBGSubObject("bgmain");
        if(list==null){
        	throw new Exception("配置文件有误！找不到名为bgmain的变量！");
        }
        for(int i=0;i<list.size();i++){
            if(((XMLData)list.get(i)).getSubObject("moduleCode")==null){
            	throw new Exception("在bgmain中找不到moduleCode的变量！");
            }
            if(((XMLData)list.get(i)).getSubObject("moduleCode").toString().equalsIgnoreCase(this.moduleCode)){
            	if(((XMLData)list.get(i)).getSubObject("tableId")==null){
	            	throw new Exception("在bgmain中找不到ltableId的变量！");
	            }
				tableId = ((XMLData)list.get(i)).getSubObject("tableId").toString();
            }
		}	   
    }
	public void showOB(){
		try {
			// 左边的文号树，点击文号时显示其指标和原件
			file.setData(fnop.getDatas(""), "全部");
			// RefMouseAdapter sends clicks on the tree to this frame's mouseClicked.
			file.addMouseListener(new RefMouseAdapter(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// Sources without a getId method are ignored silently.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception ex) {
			return;
		}
		// Acts only on clicks on the file tree while a node is selected.
		if (id.equalsIgnoreCase("file") && file.getSelectedData() != null) {
			try {
				String file_id = file.getSelectedData().get("chr_id").toString();
				// 右上：该文号的指标明细
				hightable.setData(fnop.FindBudgets(file_id));
				// 右下：该文号的原件
				String[] obs = op.getOBByFileId(file_id);
				// For originals "a" and "b" this builds
				// "<html><body><ul><li>a</li><li>b</li></ul></body></html>"; a null array yields
				// an empty list.
				StringBuffer sb = new StringBuffer("<html><body><ul>");
				for (int i = 0; obs != null && i < obs.length; i++) {
					sb.append("<li>").append(obs[i]).append("</li>");
				}
				editorPane.setText(sb.append("</ul></body></html>").toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
