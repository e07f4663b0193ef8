/* Stand-in for the host platform (com.milatec.pf): a check box; its value is a Boolean. */
package com.milatec.pf.control;

import javax.swing.JCheckBox;

public class FCheckBox extends JCheckBox implements Control {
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
        return Boolean.valueOf(isSelected());
    }

    public void setValue(Object value) {
        setSelected(value != null && Boolean.valueOf(value.toString()).booleanValue());
    }
}
