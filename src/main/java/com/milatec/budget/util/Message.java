/*
 * Shows operation messages in a modal table dialog that can export them to Excel. setFrameId first
 * reads the table id from the message configuration entry. The constructor then builds the layout
 * from XML, creates the table with that id and loads the rows, converting FWFLogDTO entries to
 * XMLData unless type is xmldata. A page roller bound to this dialog is kept for the export
 * button.
 */
package com.milatec.budget.util;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.excelexport.FTableExcelExport;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.workflow.dto.FWFLogDTO;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * 类描述：信息提示类
 */
public class Message extends JDialog implements Rollable {
    private FListPanel table1 = null;
    
    private String tableid;
    
    /**
     * Created with this dialog as its Rollable; the export button passes it together with table1.
     */
    private FPageRoller pageRoller;

    public Message(List list,String type) {
        super(Global.mainFrame, "指标操作信息", true);
        try {
        	setFrameId();
        	// A null list returns from the constructor at once, so the dialog is neither sized nor
        	// shown.
        	if(list==null){
				return;
			}
        	UIControlFactory factory = new UIControlFactory("com/milatec/budget/util/xml/message.xml");
            getContentPane().add((FPanel) factory.createControlById("panel_dm"));
            
            List list_panel=UITools.getControlById(this, "panel_dm");
            FPanel panel = (FPanel) list_panel.get(0);
            FPanel tablepanel=(FPanel)panel.getSubControl("tablepanel");
            table1 = new FListPanel();
            table1.create(tableid);
            
            tablepanel.add(table1);

			// Any type other than xmldata, case ignored, means the entries are FWFLogDTO. An entry
			// whose conversion fails is printed and skipped, so the table can hold fewer rows than
			// the list.
			if(!type.equalsIgnoreCase("xmldata")){
				List list1=new ArrayList();
				for(int i=0;i<list.size();i++){
					try{
						list1.add(((FWFLogDTO)list.get(i)).toXMLData());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				table1.setData(list1);
			}else{
				table1.setData(list);
			}
			
			((FBaseTableColumn)table1.getSubControl("result_money")).setAlignment("right");
			
			List list1=UITools.getControlByType(this, "button");
            for (int i = 0; list1 != null && i < list1.size(); i++) {
                ((FButton) list1.get(i)).addActionListener(new RefAdapter(this));
            }
            
            pageRoller = new FPageRoller();
            pageRoller.setRollable(this);
            
        } catch (Exception e) {
            // A failure while building is only printed; the dialog is still sized and shown.
            e.printStackTrace();
        }
        Dimension d = new Dimension(650,430);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setSize(d);
        setResizable(false);
        this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
        this.setVisible(true);
    }
    
    public void click(ActionEvent e){
    	String id="";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
        	LogClient.error(e1.getMessage());
            return;
        } 
        if(id.equalsIgnoreCase("btn_cancel")){
        	this.dispose();
        }else if(id.equalsIgnoreCase("btn_export")){
        	new FTableExcelExport(pageRoller, table1).ftableExportWithView();
        }
    }
    
    /**
     * Throws when the message entry is missing. When it holds several entries each overwrites
     * tableid, so the last wins; an empty list leaves tableid null.
     */
    private void setFrameId()throws Exception{
    	List list=BgOperator.getBGSubObject("message");
    	if(list==null){
    		throw new Exception("配置文件有误！找不到名为message的变量！");
    	}
    	for(int i=0;i<list.size();i++){
    		 tableid=((XMLData)list.get(i)).getSubObject("table").toString();
    	}
    }

	/**
	 * Returns 0 for every page request.
	 */
	public int jump(int pageNo, int rows) {
		return 0;
	}
}
