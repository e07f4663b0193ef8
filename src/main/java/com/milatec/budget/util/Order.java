/*
 * Shows a modal dialog whose layout is loaded by UIControlFactory, and fills its three combo boxes
 * with the titles of the given table's shown columns. A parallel array keeps each column's id at
 * the same index as its title. Mouse clicks are routed back to mouseClicked, which reads the
 * source's id through reflection. Because the dialog is modal and becomes visible at the end of
 * the constructor, the constructor returns only after the dialog is disposed.
 */
package com.milatec.budget.util;

import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FRadioGroup;
import com.milatec.pf.control.RefActionListener;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.service.Log;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * <p>
 * Title:可在表格中选择多个排序方式
 * </p>
 */
public class Order extends javax.swing.JDialog {
    private FButton btn_ok = null;

    private FButton btn_cancel = null;

    /**
     * Parallel to vector: the title at index i in vector belongs to the column whose id is ref[i].
     */
    private String[] ref = null;

    private Vector vector = null;

    private FComboBox order1 = null;

    private FComboBox order2 = null;

    private FComboBox order3 = null;

    private FRadioGroup radio1 = null;

    private FRadioGroup radio2 = null;

    private FRadioGroup radio3 = null;

    /**
     * Table whose currently shown columns supply the choices for all three combo boxes.
     */
    private FTable table = null;

    public Order(JFrame frame, FTable table, String title) {
        super(frame, true);        
        this.table = table;
        try {
            // The layout is read from a classpath resource. If any lookup below throws
            // ControlException, the rest of this block is skipped and only logged, so later fields
            // can stay null while the dialog is still shown.
            UIControlFactory factory = new UIControlFactory("com/milatec/budget/util/xml/order.xml");
            getContentPane().add((FPanel) factory.createControlById("panel_order"));
            // Finds the just-added panel by id in this dialog's component tree, so its named
            // sub-controls can be fetched.
            List list_panel = UITools.getControlById(this, "panel_order");
            FPanel panel = (FPanel) list_panel.get(0);
            btn_ok = (FButton) panel.getSubControl("btn_ok");
            btn_cancel = (FButton) panel.getSubControl("btn_cancel");
            // Enter pressed anywhere in the focused window fires btn_ok's keyboard action, which
            // is bound to this dialog.
            btn_ok.registerKeyboardAction(new RefActionListener(this),
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
            btn_ok.addMouseListener(new RefMouseAdapter(this));
            btn_cancel.addMouseListener(new RefMouseAdapter(this));
            order1 = (FComboBox) panel.getSubControl("order1");
            order2 = (FComboBox) panel.getSubControl("order2");
            order3 = (FComboBox) panel.getSubControl("order3");
            FBaseTableColumn[] column = table.getShowColumns();
            ref = new String[column.length];
            vector = new Vector(column.length);
            // With shown columns titled "Name" and "Amount" and ids "n" and "a", vector becomes
            // ["Name","Amount"] and ref becomes ["n","a"], so a selected index maps back to a
            // column id.
            for (int i = 0; i < ref.length; i++) {
                vector.add(i, column[i].getTitle());
                ref[i] = column[i].getId();
            }
            // All three combo boxes share the same vector as their choice model.
            order1.setRefModel(vector);
            order2.setRefModel(vector);
            order3.setRefModel(vector);
        } catch (ControlException e) {
            Log.error(e.getMessage());
        }
        setTitle(title);
        // Centres a fixed 400x270 window: on a 1920x1080 screen it is placed at (760, 405).
        Dimension d = new Dimension(400, 270);
        setSize(d);
        setLocation(
                (Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
        this.setResizable(false);
        // For a modal dialog this call blocks until the dialog is disposed.
        this.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {

    }

    public void mouseClicked(MouseEvent e) {
        String id = "";
        // Clicks with any button other than the left one are ignored.
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        } else {
            try {
                // Any source with a public no-argument getId works. A null parameter list counts
                // as no parameters. If the lookup or call fails, the error is logged and the click
                // is dropped.
                Method m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            } catch (Exception e1) {
                LogClient.error(e1.getMessage());
                return;
            }
        }
        if (id.equalsIgnoreCase("btn_ok")) {

        } else if (id.equalsIgnoreCase("btn_cancel")) {
            // Disposing closes the dialog and ends the modal wait in the constructor.
            this.dispose();
        }
    }
}
