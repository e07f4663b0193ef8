/* Stand-in for the host platform (com.milatec.pf): a tabbed pane; each child is a tab titled by its name. */
package com.milatec.pf.control;

import javax.swing.JTabbedPane;

public class FTabbedPane extends JTabbedPane implements Control {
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
        return null;
    }

    public void setValue(Object value) {
    }
}
