/*
 * Modal dialog that lists the originals of one file id and lets the user add, remove, save and
 * open them through an InputOperation. The constructor builds the layout from an XML description,
 * fills the list, attaches reflective adapters bound to this dialog to every button and to the
 * list, and then shows itself. Both public handlers find the event source's id by calling its
 * getId reflectively and dispatch on that id, sharing the list, the operation and the file id set
 * at construction.
 */
package com.milatec.budget.frame.ui;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.RefAdapter;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FList;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.TableConstraints;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;

public class OBManager extends JDialog
{


    /**
     * List of original names; its id is set to "list" so mouseClicked can tell events from it
     * apart.
     */
    private FList oblist;

    private FListPanel detail_table;

    private InputOperation op;

    /**
     * Used both to load the initial list and as the key passed to saveOB.
     */
    private String file_id;

    public OBManager(InputOperation op, String file_id)
    {
        // Owned by the main frame and modal, so the setVisible call at the end blocks the caller
        // until the dialog closes.
        super(Global.mainFrame,"指标原件管理",true);
        this.op = op;
        this.file_id=file_id;
        try
        {
            FListPanel hightable = new FListPanel();
            hightable.create("111001000003");
            detail_table =hightable;

            UIControlFactory factory = new UIControlFactory("com/milatec/budget/frame/xml/obmanager.xml");
            this.getContentPane().add((FPanel) factory.createControlById("panel"));
            // Each control found with type "button" gets the same adapter bound to this dialog;
            // the loop condition also tolerates a null result.
            List list = UITools.getControlByType(this,"button");
            for(int i=0;list!=null&&i<list.size();i++)
            {
                ((FButton)list.get(i)).addActionListener(new RefAdapter(OBManager.this));
            }
            // 材料列表
            List list_panel = UITools.getControlById(this, "panel");
            FPanel panel = (FPanel) list_panel.get(0);
            oblist = (FList) panel.getSubControl("oblist");
            oblist.setId("list");
            oblist.setLayoutOrientation(JList.VERTICAL_WRAP);
            // A null or empty result leaves the list's model untouched rather than setting empty
            // data.
            String str[] = op.getOBByFileId(file_id);
            if (str != null && str.length > 0)
            {
                oblist.setListData(str);
            }
            oblist.setCellRenderer(new MyCellRenderer());
            oblist.addMouseListener(new RefMouseAdapter(OBManager.this));
            // 详细预览
            FPanel highpanel = (FPanel) panel.getSubControl("highpanel");
            FPanel lowpanel = (FPanel) panel.getSubControl("lowpanel");
            JPanel canpanel = new JPanel(new BorderLayout());
            highpanel.addControl(hightable, new TableConstraints(1,3,true));
            lowpanel.add(canpanel, new TableConstraints(1,3,true));
        }
        catch (Exception ex)
        {
            // Any failure while building the content is printed and swallowed, so the dialog is
            // still sized and shown, possibly partly empty.
            ex.printStackTrace();
        }
        this.setResizable(false);
        Dimension d =new Dimension(810, 650);
        this.setSize(d);
        // Centers the fixed 810 by 650 window; on a 1920 by 1080 screen the origin is (555, 215).
        this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,
                (Toolkit.getDefaultToolkit().getScreenSize().height-d.height)/2);
        this.setVisible(true);
    }

    public void mouseClicked(MouseEvent e)
    {
        String id = "";
        try
        {
            // A source without a public no-argument getId makes this throw; the error is logged
            // and the event ignored.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(),null);
        }
        catch (Exception ex)
        {
            LogClient.error(ex.getMessage());
            return;
        }
        // Only a left-button double click on the list, with an item selected, opens that item by
        // its string value.
        if(id.equalsIgnoreCase("list")&&e.getClickCount()==2&&e.getButton()==MouseEvent.BUTTON1&&oblist.getSelectedValue()!=null)
        {
            op.openFile(oblist.getSelectedValue().toString());
        }
    }

    public void click(ActionEvent e)
    {
        String id = "";
        try
        {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(),null);
        }
        catch (Exception ex)
        {
            LogClient.error(ex.getMessage());
            return;
        }
        if(id.equalsIgnoreCase("add"))
        {
            try
            {
                // After adding, the list is reloaded from op.getTempFile rather than
                // getOBByFileId, so it shows the operation's working set.
                op.addOB(OBManager.this);
                oblist.setListData(op.getTempFile());

            }
            catch (Exception ex)
            {
                new MessageBox(ex.getMessage(),1,1).show();
            }
        }
        else
        if(id.equalsIgnoreCase("remove"))
        {
            try
            {
                // The missing selection is raised as an exception so it reaches the same message
                // box as delete failures.
                if(oblist.getSelectedValue()==null)
                {
                    throw new Exception("请选择要删除的原件！");
                }
                op.deleteFile(oblist.getSelectedValue().toString());
                oblist.setListData(op.getTempFile());
            }
            catch (Exception ex)
            {
                new MessageBox(ex.getMessage(),1,1).show();
            }
        }
        else
        if(id.equalsIgnoreCase("save"))
        {
            try
            {
                // Saving does not refresh the list; failures in any of the three actions are shown
                // in a message box and leave the list as it was.
                op.saveOB(file_id);
            }
            catch (Exception ex)
            {
                new MessageBox(ex.getMessage(),1,1).show();
            }
        }
    }


}
