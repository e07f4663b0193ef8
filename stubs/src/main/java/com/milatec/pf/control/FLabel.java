/* Stand-in for the host platform (com.milatec.pf): a label with an id; its title is its text. */
package com.milatec.pf.control;

import javax.swing.JLabel;

public class FLabel extends JLabel implements Control {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return getText();
    }

    public void setTitle(String title) {
        setText(title);
    }

    public Object getValue() {
        return getText();
    }

    public void setValue(Object value) {
        setText(value == null ? "" : value.toString());
    }
}
