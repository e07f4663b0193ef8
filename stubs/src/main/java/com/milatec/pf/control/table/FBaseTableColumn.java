/* Stand-in for the host platform (com.milatec.pf): a column of an FTable; its editor answers to id "<id>_sub". */
package com.milatec.pf.control.table;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.RefModel;

import java.awt.Component;

public class FBaseTableColumn implements Control {
    private String id;
    private String title;
    private int width = 100;
    private boolean editable;
    private boolean visible = true;
    private String alignment;
    private Control editor;
    FTable owner;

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
        return null;
    }

    public void setValue(Object value) {
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (owner != null)
            owner.refreshColumns();
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
        if (owner != null)
            owner.repaint();
    }

    public Control getEditor() {
        return editor;
    }

    public void setRefModel(RefModel refModel) {
        if (editor instanceof FComboBox)
            ((FComboBox) editor).setRefModel(refModel);
    }

    public void addControl(Component control) {
        editor = (Control) control;
        editor.setId(id + "_sub");
    }
}
