/* Stand-in for the host platform (com.milatec.pf): a tool bar with an id. */
package com.milatec.pf.control;

import javax.swing.JToolBar;

public class FToolBar extends JToolBar implements Control {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return getName();
    }

    public void setTitle(String title) {
        setName(title);
    }

    public Object getValue() {
        return null;
    }

    public void setValue(Object value) {
    }
}
