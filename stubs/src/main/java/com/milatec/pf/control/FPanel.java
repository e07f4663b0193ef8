/* Stand-in for the host platform (com.milatec.pf): a panel of controls, searched by id at any depth. */
package com.milatec.pf.control;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class FPanel extends JPanel implements Control {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        setBorder(title == null ? null : BorderFactory.createTitledBorder(title));
    }

    public Object getValue() {
        return null;
    }

    public void setValue(Object value) {
    }

    public Control getSubControl(String id) {
        List list = UITools.getControlById(this, id);
        for (int i = 0; i < list.size(); i++)
            if (list.get(i) != this)
                return (Control) list.get(i);
        return null;
    }

    public void addControl(Component c) {
        if (getLayout() instanceof BorderLayout)
            add(c, BorderLayout.CENTER);
        else
            add(c);
        revalidate();
    }

    public void addControl(Component c, Object constraints) {
        if (constraints instanceof TableConstraints) {
            addControl(c);
            return;
        }
        add(c, constraints);
        revalidate();
    }

    public void removeAllSubControls() {
        removeAll();
        revalidate();
        repaint();
    }
}
