/* Stand-in for the host platform (com.milatec.pf): a text field; its value is its text. */
package com.milatec.pf.control;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class FTextField extends JTextField implements Control {
    private String id;
    private String title;

    public FTextField() {
        super(12);
    }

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
    }

    public Object getValue() {
        return getText();
    }

    public void setValue(Object value) {
        setText(value == null ? "" : value.toString());
    }

    public JTextComponent getEditor() {
        return this;
    }

    public void setFocus() {
        requestFocus();
    }
}
