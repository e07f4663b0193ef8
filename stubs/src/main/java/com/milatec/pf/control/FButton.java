/* Stand-in for the host platform (com.milatec.pf): a button with an id. */
package com.milatec.pf.control;

import com.milatec.pf.util.Resource;

import javax.swing.JButton;

public class FButton extends JButton implements Control {
    private String id;

    public FButton() {
    }

    public FButton(String id, String title) {
        super(title);
        this.id = id;
    }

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
        return null;
    }

    public void setValue(Object value) {
    }

    public void setIcon(String iconName) {
        setIcon(Resource.getImage(iconName));
    }
}
