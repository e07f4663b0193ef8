/* Stand-in for the host platform (com.milatec.pf): a scroll pane whose control is its view. */
package com.milatec.pf.control;

import java.awt.Component;

import javax.swing.JScrollPane;

public class FScrollPane extends JScrollPane implements Control {
    private String id;

    public FScrollPane() {
    }

    public FScrollPane(Component view) {
        super(view);
    }

    public void addControl(Component control) {
        setViewportView(control);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return null;
    }

    public void setTitle(String title) {
    }

    public Object getValue() {
        return null;
    }

    public void setValue(Object value) {
    }
}
