/*
 * Stand-in for the host platform (com.milatec.pf): a modal message box. icon 1 information, 2 warning,
 * 3 question; buttons 1 OK, 2 OK/Cancel, 3 Yes/No; result 1 = OK/Yes, 2 = Cancel/No.
 */
package com.milatec.pf.control;

import com.milatec.pf.util.Global;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class MessageBox extends JDialog {
    public int result;

    public MessageBox(String msg, int iconType, int buttonType) {
        this("提示", msg, iconType, buttonType);
    }

    public MessageBox(String title, String msg, int iconType, int buttonType) {
        super(Global.mainFrame, title, true);
        final String[] options = buttonType == 3 ? new String[] {"是", "否"}
                : buttonType == 2 ? new String[] {"确定", "取消"} : new String[] {"确定"};
        int type = iconType == 1 ? JOptionPane.INFORMATION_MESSAGE
                : iconType == 2 ? JOptionPane.WARNING_MESSAGE
                : iconType == 3 ? JOptionPane.QUESTION_MESSAGE : JOptionPane.PLAIN_MESSAGE;
        final JOptionPane pane = new JOptionPane(msg, type, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                result = options[0].equals(pane.getValue()) ? 1 : 2;
                dispose();
            }
        });
        setContentPane(pane);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(Global.mainFrame);
    }

    /**
     * Shown from a worker thread, the box is shown on the event thread and the worker waits there: a modal dialog
     * shown off the event thread can wait for ever when it is closed before its wait begins.
     */
    public void show() {
        if (SwingUtilities.isEventDispatchThread()) {
            super.show();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    MessageBox.super.show();
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void msgBox(Component parent, String msg, int iconType) {
        new MessageBox(msg, iconType, 1).show();
    }
}
