/*
 * Stand-in for the host platform (com.milatec.pf): a module of the main window. The start hands it its registry
 * entry (module id, parameters, statuses, actions); its toolbar and popup menu hold the module's actions, each click
 * on a new instance of the action class.
 */
package com.milatec.pf.framework.systemmanager;

import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.exception.AppException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class FModulePanel extends JPanel {
    private XMLData module = new XMLData();
    private JToolBar toolBar = new JToolBar();
    private JPopupMenu popupMenu;

    void setModule(XMLData module) {
        this.module = module;
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    public String getModuleID() {
        return (String) module.get("id");
    }

    public String getParameter(String name) {
        Map params = (Map) module.get("params");
        return params == null ? null : (String) params.get(name);
    }

    public List findModuleStatus() {
        List list = new ArrayList();
        List statuses = (List) module.get("status");
        for (int i = 0; statuses != null && i < statuses.size(); i++)
            list.add(((XMLData) statuses.get(i)).clone());
        return list;
    }

    public void setStatusCbx(FComboBox combo) {
        StringBuffer model = new StringBuffer();
        List statuses = findModuleStatus();
        for (int i = 0; i < statuses.size(); i++) {
            XMLData status = (XMLData) statuses.get(i);
            model.append(i > 0 ? "+" : "").append(status.get("status_code")).append("#").append(status.get("display_title"));
        }
        combo.setRefModel(model.toString());
    }

    public void createToolBar() {
        toolBar.removeAll();
        List actions = actions();
        for (int i = 0; i < actions.size(); i++) {
            XMLData action = (XMLData) actions.get(i);
            toolBar.add(bind(new FButton((String) action.get("title"), (String) action.get("title")), action));
        }
        toolBar.revalidate();
    }

    public JPopupMenu createPopupMenu() throws ControlException, AppException {
        popupMenu = new JPopupMenu();
        List actions = actions();
        for (int i = 0; i < actions.size(); i++) {
            XMLData action = (XMLData) actions.get(i);
            popupMenu.add(bind(new JMenuItem((String) action.get("title")), action));
        }
        return popupMenu;
    }

    public void addPopMenuListener(FListPanel table) {
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                show(e);
            }

            public void mouseReleased(MouseEvent e) {
                show(e);
            }

            private void show(MouseEvent e) {
                if (e.isPopupTrigger() && popupMenu != null)
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        });
    }

    private List actions() {
        List actions = (List) module.get("actions");
        return actions == null ? new ArrayList() : actions;
    }

    private AbstractButton bind(AbstractButton button, final XMLData action) {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    CommonAction instance = (CommonAction) Class.forName((String) action.get("class")).newInstance();
                    instance.init(FModulePanel.this, (String) action.get("type"), (Map) action.get("params"));
                    instance.actionPerformed(e);
                } catch (ReflectiveOperationException ex) {
                    new MessageBox("无法执行 " + action.get("class") + ": " + ex, 2, 1).show();
                }
            }
        });
        return button;
    }

    public void initize() {
    }

    public void refresh() {
    }

    public void modulePanelActived() {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void valueChanged(ValueChangeEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }
}
