/*
 * Module panel for maintaining file-number prefixes per node of the MB tree. initize builds the UI
 * from filepro.xml, loads the tree through CDD_Element, clears the prefix combo and shows
 * getPros("all") in the table. Clicking the tree root reloads getPros(""), while any other node
 * filters the table by that node's chr_id. The add button needs a non-blank getMbId, a selected
 * non-root node and non-blank prefix text, rejects a name isExist finds for that node, then saves
 * and reloads that node's prefixes.
 */
package com.milatec.budget.sysfileno.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.client.CDD_Element;
import com.milatec.pf.framework.systemmanager.FModulePanel;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * FileNoProMain.java
 * <p>
 * Description: 文号前缀维护
 * <p>
 */
public class FileNoProMain extends FModulePanel {

    private static final long serialVersionUID = 5538189546464904430L;

    public FTree mb = null;

    /**
     * Replaced by the protable control in initize.
     */
    public FTable table = new FTable();

    private FNoOpreration fnop = new FNoOpreration();

    /**
     * Holds the last list loaded through getPros.
     */
    List prolist = new ArrayList();
    
    private FComboBox file_pre = null;

    private FButton add = null;

    public void initize() {
        setLayout(new BorderLayout());
        try {
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/budget/sysfileno/xml/filepro.xml");
            this.add((FPanel) factory.createControlById("panel"));
            List list_panel = UITools.getControlById(this, "panel");
            FPanel panel = (FPanel) list_panel.get(0);
            mb = (FTree) panel.getSubControl("mb");
            mb.setData(new CDD_Element().getEle("MB", 0, 0, new String[] {
                    "chr_id", "chr_code", "chr_name", "parent_id" }, true,
                    null, null, ""));
            mb.addMouseListener(new RefMouseAdapter(this));
            file_pre = (FComboBox) panel.getSubControl("filepre");
            file_pre.setRefModel(fnop.getPremodel());
            // Starts blank; the add handler reads the typed text with getText.
            file_pre.setValue("");
            add = (FButton) panel.getSubControl("add");
			add.addMouseListener(new RefMouseAdapter(this));
			table = (FTable) panel.getSubControl("protable");
			prolist = fnop.getPros("all");
			table.setData(prolist);
            this.createToolBar();
            this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
            this.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void mouseClicked(MouseEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception ex) {
            return;
        }
        // Only left-button clicks on the tree refresh the table.
        if (id.equalsIgnoreCase("mb") && e.getButton() == MouseEvent.BUTTON1) {
        	try{
        		DefaultMutableTreeNode node  = (DefaultMutableTreeNode)mb.getLastSelectedPathComponent();
        		// With no selected node, node is null; the exception is only printed and the table
        		// stays unchanged.
        		if(node.isRoot()){
        			prolist = fnop.getPros("");
                    table.setData(prolist);
        		}
        		else{
        		String mb_id = mb.getSelectedData().get("chr_id").toString();
        		// Filter fragment for getFPreByMb; mb_id 12 gives " and a.mb_id='12' ".
        		String con = new StringBuffer(" and a.mb_id='").append(mb_id).append("' ").toString();
        		List pros = fnop.getFPreByMb(con);
                table.setData(pros);
        		}
        	}catch(Exception e1){
        		e1.printStackTrace();
        	}    
        }
        if (id.equalsIgnoreCase("add") && e.getButton() == MouseEvent.BUTTON1) {
            try{
            	String mbid ="";
            	// A blank id stops the add with a permission message, checked before the node
            	// selection.
            	mbid = fnop.getMbId().trim();
            	if(mbid.equals("")){
            		new MessageBox("对不起，您的权限不够 ！",2,1).show();
            		return;
            	}
            	if(mb.getLastSelectedPathComponent()==null||((DefaultMutableTreeNode)mb.getLastSelectedPathComponent()).isRoot()){
                	new MessageBox("请选择处室 ！",2,1).show();	
                    return;
            	}
                // Blank text shows a prompt; the trimmed text is what is checked and saved.
                if(!(file_pre.getText().trim().equals(""))){
            	String mb_id = mb.getSelectedData().get("chr_id").toString();
                String fro_name = file_pre.getText().trim();
                // The duplicate check is per node: any row isExist returns for this name and mb_id
                // blocks the save.
                List rs = fnop.isExist(fro_name,mb_id);
                if(rs.size()>0){
                	new MessageBox("添加失败，该前缀已经存在 ！",2,1).show();	
                    return;
                }
                fnop.saveFilePre(fro_name, mb_id);
                new MessageBox("添加成功！",2,1).show();
                // After saving, the table shows only this node's prefixes, as when the node is
                // selected.
                String con = new StringBuffer(" and a.mb_id='").append(mb_id).append("' ").toString();
        		List pros = fnop.getFPreByMb(con);
                table.setData(pros);
                }else{
                	new MessageBox("请录入前缀 ！",2,1).show();
                    return;
                }
            }catch(Exception e1){
            	e1.printStackTrace();
                new MessageBox("添加失败！"+e1.getMessage(),1,1).show();
                return;	
            }
        }
    }

}
