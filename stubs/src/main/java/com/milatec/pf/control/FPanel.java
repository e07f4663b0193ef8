/* Stand-in for the host platform (com.milatec.pf): a panel of controls, searched by id at any depth. */
package com.milatec.pf.control;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

    /**
     * the platform's table layout, in a panel of no other layout: a component placed with TableConstraints takes a row
     * of its own below the others and fills the room left
     */
    protected void addImpl(Component c, Object constraints, int index) {
        if (constraints instanceof TableConstraints && getLayout() instanceof FlowLayout)
            setLayout(new GridBagLayout());
        if (constraints instanceof TableConstraints && getLayout() instanceof GridBagLayout)
            constraints = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        super.addImpl(c, constraints, index);
    }

    public void removeAllSubControls() {
        removeAll();
        revalidate();
        repaint();
    }
}
