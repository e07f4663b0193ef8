/*
 * Shows a modal dialog that lists attachment files and lets the user add, delete and open them.
 * The constructor builds the layout from an XML description and fills an icon-style list. The list
 * comes either from the temporary file area or, when the record has changed, from files read by
 * file id after that area is cleared. Button clicks reach click and list mouse events reach
 * mouseClicked through adapters bound to this dialog, and both branch on the source's getId value.
 * Adding and deleting go to FNoOpreration with this dialog, and closing the window clears the
 * temporary files.
 */
package com.milatec.budget.util;

import com.milatec.budget.frame.ui.MyCellRenderer;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FList;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FScrollPane;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.TableConstraints;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;

/**
 * 类描述：附件管理类
 */
public class InputOB extends JDialog{
    private static final long serialVersionUID = 2326279792014457315L;

    /**
     * Shared by the constructor, the window listener and mouseClicked, so one instance lists,
     * clears and opens the temporary files.
     */
    InputOperation op=new InputOperation();

    public FList oblist;
    
    private FNoOpreration fnop = new FNoOpreration();
    
	/**
	 * A blank file_id shows the temporary files; otherwise isChange picks between reloading by
	 * file_id and keeping the temporary files. A null file_id throws inside the try and is
	 * reported in a MessageBox, yet the dialog is still sized and shown.
	 */
	public InputOB(String file_id,boolean isChange){
		super(Global.mainFrame, "添加原件", true);
        try {
        	UIControlFactory factory = new UIControlFactory("com/milatec/budget/util/xml/inputob.xml");
            getContentPane().add((FPanel) factory.createControlById("panel"));
            
            List buttons = UITools.getControlByType(this, "button");
            for (int i = 0; buttons != null && i < buttons.size(); i++) {
                ((FButton) buttons.get(i)).addActionListener(new RefAdapter(this));
            }
                       
            // The XML panel is looked up again by id to reach its list sub-panel, which is where
            // the scroll pane goes.
            List list_panel=UITools.getControlById(this, "panel");
            FPanel panel = (FPanel) list_panel.get(0);
            FPanel list=(FPanel)panel.getSubControl("list");
            oblist = new FList();
            
            // With VERTICAL_WRAP and four visible rows, entries fill a column of four from top to
            // bottom before the next column starts.
            oblist.setLayoutOrientation(JList.VERTICAL_WRAP);
            
            FScrollPane spanel=new FScrollPane(oblist);
            list.addControl(spanel, new TableConstraints(1, 3, true));
            MyCellRenderer cell=new MyCellRenderer();
            
            // Fixed 52-pixel cells leave room for an icon with its caption centred beneath it.
            oblist.setFixedCellHeight(52);
            cell.setVerticalTextPosition(SwingConstants.BOTTOM);
            cell.setHorizontalTextPosition(SwingConstants.CENTER);
            cell.setHorizontalAlignment(SwingConstants.CENTER);
            cell.setVerticalAlignment(SwingConstants.CENTER);
            
            oblist.setTransferHandler(new TransferHandler("ss"));
            oblist.setDragEnabled(true);
                   
            oblist.setCellRenderer(cell);
            oblist.addMouseListener(new RefMouseAdapter(this));
            oblist.setId("ob");
            oblist.setVisibleRowCount(4);
            String[] files=new String[0];
            if(file_id.trim().equals("")){
            	oblist.setListData(op.getTempFile());
            }else{
            	if(isChange){//数据修改过，按file_id重新读取
            		// Clears the temporary files before reading by file_id, so the list shows only
            		// that id's attachments; when none come back the list stays empty.
            		op.deleteAllFile();
            		files=op.getOBByFileId(file_id);
            		if(files!=null&&files.length>0){
            			oblist.setListData(files);	
            		}
            	}else{
            		oblist.setListData(op.getTempFile());
            	}
            	
            }
            
            // Only closing from the title bar clears the temporary files; btn_close just disposes
            // and leaves them in place.
            addWindowListener(new WindowAdapter() {
            	  public void windowClosing(WindowEvent e) {
            		  op.deleteAllFile();
            		  dispose();
            	  }
            });
        } catch (Exception e) {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1).show();
        }

        setResizable(false);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        Dimension d = new Dimension(300,280);
        this.setSize(d);
        // Centres on screen: on a 1920x1080 screen the dialog's corner lands at (810, 400).
        this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
        // Because the dialog is modal, this call blocks until it closes.
        this.setVisible(true);
    }
	
	public void mouseClicked(MouseEvent e){
		String id="";
        try {
            // Looks up a no-argument getId on whichever component fired; a source without one is
            // logged and ignored.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
        	LogClient.error(e1.getMessage());
            return;
        }  
        // A single right click opens the add/delete popup at the pointer; a left double click
        // opens the selected entry by its string value.
        if(id.equalsIgnoreCase("ob") && e.getButton() ==MouseEvent.BUTTON3 && e.getClickCount()==1){
        	ObPopMenu menu=new ObPopMenu(this);
        	menu.show(e.getComponent(),e.getX(),e.getY());
        }
        if(id.equalsIgnoreCase("ob") && e.getClickCount()==2 && e.getButton() ==MouseEvent.BUTTON1){
        	op.openFile(oblist.getSelectedValue().toString());
        }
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
        if(id.equalsIgnoreCase("btn_close")){
        	this.dispose();
        }else if(id.equalsIgnoreCase("btn_add")){
        	fnop.addob(this);
        }else if(id.equalsIgnoreCase("btn_delete")){
        	fnop.deleteob(this);
        }
	}
}
