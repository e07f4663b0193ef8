/*
 * Runs a modal find dialog over a list panel's table. It loads its form from an XML layout, fills
 * a combo box with the titles of the table's shown columns, and selects and centres a row whose
 * cell contains the typed text. Button clicks reach mouseClicked, which dispatches by control id
 * to one of four actions: a search from the top, a search from the row after the current one, a
 * backward search from above the selected row, or closing the dialog. The three searches share the
 * column lists built in jbInit and re-read the combo box and text field on each click.
 */
package com.milatec.budget.util;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.service.Log;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * 类描述：查找功能类
 */
public class Location extends JDialog{
    private static final long serialVersionUID = 3549747195084495011L;

	/**
	 * Table being searched; rows are read by model index and selected by view index.
	 */
	private	FTable table=null;

	private String[] ref=null;
	
	private FComboBox cond=null;
	
	/**
	 * Combo box entries, one per shown column in column order. The column whose trimmed title
	 * equals the fixed status literal gets an empty entry, so a combo index equals the table's
	 * column index.
	 */
	private Vector vector=null;
	
	/**
	 * Column ids parallel to vector; the status column gets an empty id.
	 */
	private Vector ids=null;
	
	private FTextField textfield=new FTextField();
	
	/**
	 * Maps a column title to its column id for the single-column search; the status column is left
	 * out.
	 */
	private XMLData boxdata=new XMLData();
	
	/**
	 * Search text and chosen column title from the latest search click; each search overwrites
	 * them.
	 */
	private String text="";
	
	private String column="";

	/**
	 * Returns only after the dialog closes, because jbInit shows this modal dialog as its last
	 * step; any exception jbInit throws is only logged.
	 */
	public Location(FListPanel table,String title) {
		super(Global.mainFrame, "", true);
        try {
            jbInit(table,title);
        } catch (Exception e) {
            Log.error(e.getMessage());
        }
    }

    /**
     * Builds the search panel from the XML layout, hooks each button's mouse events to this
     * dialog, and fills the combo lists from the table's shown columns. A failure inside the try
     * is logged, but sizing, centring and showing still run.
     */
    public void jbInit(FListPanel table,String title)throws Exception {
		try{
			 UIControlFactory factory = new UIControlFactory("com/milatec/budget/util/xml/location.xml");
	         getContentPane().add((FPanel) factory.createControlById("panel_search"));
	         List list_panel=UITools.getControlById(this, "panel_search");
	         FPanel panel = (FPanel) list_panel.get(0);
	         List list=UITools.getControlByType(this, "button");
	         for(int i=0;list!=null&&i<list.size();i++){
	        	 FButton button=(FButton)list.get(i);
	        	 button.addMouseListener(new RefMouseAdapter(this));
	         }
	         cond=(FComboBox)panel.getSubControl("cond");
	         textfield=(FTextField)panel.getSubControl("text");
	         this.table=table;
	         FBaseTableColumn[] column=table.getShowColumns();
	         ref=new String[column.length];
	         vector=new Vector(column.length);
	         ids=new Vector(column.length);
	         for(int i=0;i<ref.length;i++){
	        	 // The status column keeps a blank slot instead of being dropped, so later indices
	        	 // stay aligned with the table's columns.
	        	 if(column[i].getTitle().trim().equals("状态")){
	        		 vector.add(i,"");
	        		 ids.add(i,"");
	        	 }else{
	        		 vector.add(i,column[i].getTitle());
	        		 boxdata.put(column[i].getTitle(), column[i].getId());
	        		 ids.add(i,column[i].getId());
	        	 }
	        	 
	         }
	         cond.setRefModel(vector);
		}catch(Exception e){
			e.printStackTrace();
			Log.error(e.getMessage());
		}
        
        this.setTitle(title);
        setResizable(false);
        Dimension d = new Dimension(450,190);
        this.setSize(d); 
        // Centres the dialog on screen, e.g. on a 1920x1080 screen the 450x190 dialog is placed at
        // (735, 445).
        this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
       
        this.setVisible(true);
	}
	
    /**
     * Reads the clicked control's id through a reflective getId call. For any other mouse button
     * the id stays empty and no action runs; a failed lookup is logged and the click is ignored.
     */
    public void mouseClicked(MouseEvent e){
       	String id="";
        if(e.getButton()==MouseEvent.BUTTON1){
            try {
                Method m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            } catch (Exception e1) {
            	LogClient.error(e1.getMessage());
                return;
            } 
        }
       
        if(id.equalsIgnoreCase("btn_ok")&&e.getButton()==MouseEvent.BUTTON1){
        	setLocation();
        }
        if(id.equalsIgnoreCase("btn_next")&&e.getButton()==MouseEvent.BUTTON1){
        	setNextLocation();
        }
        if(id.equalsIgnoreCase("btn_cancel")&&e.getButton()==MouseEvent.BUTTON1){
        	this.dispose();
        }
        if(id.equalsIgnoreCase("btn_past")&&e.getButton()==MouseEvent.BUTTON1){
        	setLastLocation();
        }
       
    }
    
    /**
     * Searches from the first model row. With no column chosen it checks each column id in order
     * for each row and stops at the first cell that contains the text; with a column chosen it
     * checks only that column. Blank text shows a message instead.
     */
    private void setLocation(){
    	table.clearSelection();
    	column=cond.getValue().toString();
    	text=textfield.getValue().toString();
    	int t=0;
    	if(!text.trim().equals("")){
    		if(column.trim().equals("")){
    			for(;t<table.getData().size();t++){
    				for(int n=0;n<ids.size();n++){
    					if(table.getDataByIndex(t).get(ids.get(n).toString())==null){
    						continue;
    					}else{
    						String value=table.getDataByIndex(t).get(ids.get(n).toString()).toString();   
        					boolean b=StringUtil.contain(value, text);
        					if(b){
        						// The match is found in model order, so it is converted to a view
        						// row before selecting; n is the column's position and also serves
        						// as the view column to scroll to.
        						int index=table.convertModelRowIndexToView(t);
        						table.setRowSelectionInterval(index, index);
        						this.scrollToCenter(table.getRightActiveTable(), index, n);
        					    return;
        					}
    					}
    				}
    			}
    			new MessageBox("搜索完毕，未找到搜索项", 2, 1).show();
    			
    		}else{
    			// The combo index serves as the view column to scroll to; the blank status slot
    			// keeps it aligned with the table columns.
    			int j=cond.getSelectedIndex();
    			String columnId=boxdata.get(column).toString();
        		for(;t<table.getData().size();t++){
    				if(table.getDataByIndex(t).get(columnId)==null) continue;
    				String value=table.getDataByIndex(t).get(columnId).toString();
    				boolean b=value.toString().indexOf(text)>-1;
    				if(b){
    					int index=table.convertModelRowIndexToView(t);
    					table.setRowSelectionInterval(index, index);
    					this.scrollToCenter(table.getRightActiveTable(), index, j);
    				    return;
    				}
        		}
        		new MessageBox("搜索完毕，未找到搜索项", 2, 1).show();
    		}
    	}else{
    		new MessageBox("选择条件项不能为空", 2, 1).show();
    	}
    }
    
    /**
     * Continues downward from the row after the current one, with the same two branches as
     * setLocation. If nothing matches before the last row, a message is shown and the search does
     * not wrap to the top.
     */
    private void setNextLocation(){
    	int t=table.getCurrentRowIndex()+1;
    	table.clearSelection();
    	column=cond.getValue().toString();
    	text=textfield.getValue().toString();
    	if(!text.trim().equals("")){
    		if(column.trim().equals("")){
    			for(;t<table.getData().size();t++){
    				for(int n=0;n<ids.size();n++){
    					if(table.getDataByIndex(t).get(ids.get(n).toString())==null){
    						continue;
    					}else{
    						String value=table.getDataByIndex(t).get(ids.get(n).toString()).toString();   
        					boolean b=value.toString().indexOf(text)>-1;
        					if(b){
        						int index=table.convertModelRowIndexToView(t);
        						table.setRowSelectionInterval(index, index);
        						this.scrollToCenter(table.getRightActiveTable(), index, n);
        					    return;
        					}
    					}
    				}
    			}
    			new MessageBox("搜索完毕 ", 2, 1).show();
    			return;
    		}else{
    			int j=cond.getSelectedIndex();
    			String columnId=boxdata.get(column).toString();
        		for(;t<table.getData().size();t++){
    				if(table.getDataByIndex(t).get(columnId)==null) continue;
    				String value=table.getDataByIndex(t).get(columnId).toString();
    				boolean b=value.toString().indexOf(text)>-1;
    				if(b){
    					int index=table.convertModelRowIndexToView(t);
    					table.setRowSelectionInterval(index, index);
    					this.scrollToCenter(table.getRightActiveTable(), index, j); 
    				    return;
    				}
        		}
        		new MessageBox("搜索完毕 ", 2, 1).show();
        		return;
    		}
    	}else{
    		new MessageBox("选择条件项不能为空", 2, 1).show();
    		return;
    	}
    }
    
    private void setLastLocation(){
    	// Starts one row above the selected model row and walks up to row 0. A start below -1 is
    	// reset to 0, so only the first row is checked; a start of exactly -1 skips both loops and
    	// goes straight to the message.
    	int t=table.getSelectedRowModelIndex()-1;
    	if(t<-1){
    		t=0;
    	}
    	table.clearSelection();
    	column=cond.getValue().toString();
    	text=textfield.getValue().toString();
    	if(!text.trim().equals("")){
    		if(column.trim().equals("")){
    			for(;t>-1;t--){
    				for(int n=0;n<ids.size();n++){
    					if(table.getDataByIndex(t).get(ids.get(n).toString())==null){
    						continue;
    					}else{
    						String value=table.getDataByIndex(t).get(ids.get(n).toString()).toString();   
        					boolean b=value.toString().indexOf(text)>-1;
        					if(b){
        						int index=table.convertModelRowIndexToView(t);
        						table.setRowSelectionInterval(index, index);
        						this.scrollToCenter(table.getRightActiveTable(), index, n);
        					    return;
        					}
    					}
    				}
    			}
    			new MessageBox("搜索完毕 ", 2, 1).show();
    			return;
    		}else{
    			int j=cond.getSelectedIndex();
    			String columnId=boxdata.get(column).toString();
        		for(;t>-1;t--){
    				if(table.getDataByIndex(t).get(columnId)==null) continue;
    				String value=table.getDataByIndex(t).get(columnId).toString();
    				boolean b=value.toString().indexOf(text)>-1;
    				if(b){
    					int index=table.convertModelRowIndexToView(t);
    					table.setRowSelectionInterval(index, index);
    					this.scrollToCenter(table.getRightActiveTable(), index, j);
    				    return;
    				}
        		}
        		new MessageBox("搜索完毕 ", 2, 1).show();
        		return;
    		}
    	}else{
    		new MessageBox("选择条件项不能为空", 2, 1).show();
    		return;
    	}
    }

    /**
     * Scrolls the viewport so the given cell sits near the middle of the visible area; a table
     * whose parent is not a JViewport is left unchanged.
     */
    public void scrollToCenter(JTable table, int rowIndex, int vColIndex) {
    	if (!(table.getParent() instanceof JViewport)) {
    		return;
    	}
    	JViewport viewport = (JViewport) table.getParent();
   
    	// This rectangle is relative to the table where the
    	// northwest corner of cell (0,0) is always (0,0).
    	Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);
   
    	// The location of the viewport relative to the table
    	Rectangle viewRect = viewport.getViewRect();
   
    	// Translate the cell location so that it is relative
    	// to the view, assuming the northwest corner of the
    	// view is (0,0)
    	rect.setLocation(rect.x-viewRect.x, rect.y-viewRect.y);
   
    	// Calculate location of rect if it were at the center of view
    	int centerX = (viewRect.width-rect.width)/2;
    	int centerY = (viewRect.height-rect.height)/2;
   
    	// Fake the location of the cell so that scrollRectToVisible
    	// will move the cell to the center
    	if (rect.x < centerX) {
    		// Example: a 400x200 view and a 100x20 cell give centerX 150 and centerY 90. A cell
    		// 300 pixels below the view top is pushed another 90 down, so scrolling it into view
    		// leaves it near the middle; a cell above the middle is pushed up instead.
    		centerX = -centerX;
    	}
    	if (rect.y < centerY) {
    		centerY = -centerY;
    	}
    	rect.translate(centerX, centerY);
    	// 	Scroll the area into view.
    	viewport.scrollRectToVisible(rect);
    }


}
