/* Stand-in for the host platform (com.milatec.pf): a text area; its value is its text. */
package com.milatec.pf.control;

import javax.swing.JTextArea;

public class FTextArea extends JTextArea implements Control {
    private String id;
    private String title;

    public FTextArea() {
        super(3, 20);
        setLineWrap(true);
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

    public void setFocus() {
        requestFocus();
    }
}
