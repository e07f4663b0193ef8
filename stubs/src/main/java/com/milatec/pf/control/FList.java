/* Stand-in for the host platform (com.milatec.pf): a list with an id. */
package com.milatec.pf.control;

import javax.swing.JList;

public class FList extends JList implements Control {
    private String id;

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
        return getSelectedValue();
    }

    public void setValue(Object value) {
        setSelectedValue(value, true);
    }
}
