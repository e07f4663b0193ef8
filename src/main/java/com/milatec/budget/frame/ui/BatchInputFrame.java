/*
 * Modal dialog that wraps a caller-supplied input card for batch entry. OK passes the card to
 * InputOperation.createBG, keeps the returned list for getData and hides the dialog. Cancel only
 * hides it, and Clear blanks the editable, enabled card controls. Because the dialog is modal, a
 * caller's setVisible(true) returns once it is hidden; getData is null if OK has not been pressed
 * since creation or the last setData().
 */
package com.milatec.budget.frame.ui;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.RefAdapter;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FScrollPane;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

public class BatchInputFrame extends JDialog
{
	private static final long serialVersionUID = -2853052423461127741L;
	
	private InputOperation op=new InputOperation();
	private FInputPanel card;
    /**
     * Result of the last OK; it stays an empty list if createBG failed.
     */
    private List list=null;
    
    public BatchInputFrame(JDialog owner,FInputPanel c)
    {
        super(owner,"批量录入",true);
        card=c;
    	init();
    }
    
    private void init()
    {
    	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    	try {
    		UIControlFactory factory = new UIControlFactory(
	                "com/milatec/budget/frame/xml/batchinputframe.xml");
	        this.getContentPane().add((FPanel) factory.createControlById("panel"));
	        List list = UITools.getControlByType(this, "button");
	    	// Every button from the layout gets a RefAdapter bound to this dialog; click tells the
	    	// buttons apart by the source's getId.
	    	for(int i=0;list!=null&&i<list.size();i++){
	    		((FButton)list.get(i)).addActionListener(new RefAdapter(this));
	    	}
	    	List list_panel=UITools.getControlById(this, "panel_card");
	    	FScrollPane panel=(FScrollPane)list_panel.get(0);
	    	// The caller's card is placed inside the scroll pane, so the dialog edits that card's
	    	// controls directly.
	    	panel.addControl(card);
	    }catch (Exception e) {
	    	e.printStackTrace();
	        new MessageBox(e.getMessage(), 2,
	        		1).show();
	        return;
	    }
        setResizable(false);
        Dimension d=new Dimension(350,300);
        this.setSize(d);
        // Centers the fixed 350x300 dialog; for example, a 1920x1080 screen gives x = 785 and y =
        // 390.
        setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
        // The dialog is created hidden, and the owner decides when to show it.
        setVisible(false);
    }
    
    public void setData(){
        list=null;
    }
    
    public void setData(XMLData data){
    	card.setData(data);
    }
    
    public List getData(){
        return list;
    }
    
    public void click(ActionEvent e)
    throws Exception{
    	//获取点击事件组件的ID
        String id = ""; 
        try{
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch(Exception e1)
        {
        	LogClient.error(e1.getMessage());
            return;
        }
        //如果创建被点击
        if(id.equalsIgnoreCase("btn_ok")){
        	try{
        		// If createBG throws, the empty list stays in place and the dialog stays open
        		// behind an error box.
        		list=new ArrayList();
	    		list=op.createBG(card);
	    		setVisible(false);
        	}catch(Exception e1){
        		new MessageBox(e1.getMessage(),2,1).show();
        	}
        }else if(id.equalsIgnoreCase("btn_cancel")){
        	setVisible(false);
        }else if(id.equalsIgnoreCase("btn_clear")){
        	//把card清空
        	List list=card.getSubControls();
        	if(list!=null){
	        	for(int i=0;i<list.size();i++){
	        		Object obj=list.get(i);
	        		// Every card control must have isEditable, isEnabled and setValue(Object), or
	        		// the reflective lookup throws out of click. Only editable, enabled controls
	        		// are cleared, so read-only values survive.
	        		Method isEditable=obj.getClass().getMethod("isEditable", null);
	        		Method isEnabled=obj.getClass().getMethod("isEnabled", null);
	        		Class[] param=new Class[1];
	        		param[0]=Class.forName("java.lang.Object");
	        		Method setValue=obj.getClass().getMethod("setValue", param);
	        		Object[] args=new Object[1];
	        		args[0]=null;
	        		//当可编辑且可用的时候再设置为null
	        		if(isEditable.invoke(obj, null).toString().equalsIgnoreCase("true")&&
	        				isEnabled.invoke(obj, null).toString().equalsIgnoreCase("true"))
	        			setValue.invoke(obj, args);
	        	}
        	}
        }
    }

}
