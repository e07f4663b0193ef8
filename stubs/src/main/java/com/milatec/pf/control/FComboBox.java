/*
 * Stand-in for the host platform (com.milatec.pf): a drop-down of code/name pairs. The model is a Vector of
 * names (code = name) or a string "code#name+code#name"; the value is the selected code.
 */
package com.milatec.pf.control;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;

public class FComboBox extends JComboBox implements Control {
    private String id;
    private String title;
    private FComboBoxModel refModel = new FComboBoxModel();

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

    public void setRefModel(Vector items) {
        FComboBoxModel model = new FComboBoxModel();
        for (int i = 0; i < items.size(); i++) {
            String name = items.get(i) == null ? "" : items.get(i).toString();
            model.add(name, name);
        }
        setRefModel(model);
    }

    public void setRefModel(String refModel) {
        FComboBoxModel model = new FComboBoxModel();
        String[] pairs = refModel.split("\\+");
        for (int i = 0; i < pairs.length; i++) {
            int at = pairs[i].indexOf('#');
            if (at >= 0)
                model.add(pairs[i].substring(0, at), pairs[i].substring(at + 1));
        }
        setRefModel(model);
    }

    public void setRefModel(RefModel refModel) {
        this.refModel = (FComboBoxModel) refModel;
        removeAllItems();
        for (int i = 0; i < this.refModel.codes.size(); i++)
            addItem(new Item((String) this.refModel.codes.get(i), (String) this.refModel.names.get(i)));
    }

    public RefModel getRefModel() {
        return refModel;
    }

    public Object getValue() {
        Item item = (Item) getSelectedItem();
        return item == null ? null : item.code;
    }

    public void setValue(Object value) {
        for (int i = 0; i < getItemCount(); i++) {
            if (((Item) getItemAt(i)).code.equals(value == null ? "" : value.toString())) {
                setSelectedIndex(i);
                return;
            }
        }
        setSelectedIndex(-1);
    }

    /** the name shown for a code, or the code when it is not in the list */
    public String nameOf(Object code) {
        for (int i = 0; i < getItemCount(); i++)
            if (((Item) getItemAt(i)).code.equals(String.valueOf(code)))
                return ((Item) getItemAt(i)).name;
        return code == null ? "" : code.toString();
    }

    /** the name shown; in an editable drop-down the text typed in */
    public String getText() {
        if (isEditable())
            return String.valueOf(getEditor().getItem());
        Item item = (Item) getSelectedItem();
        return item == null ? "" : item.name;
    }

    public void setFocus() {
        requestFocus();
    }

    public void addValueChangeListener(final ValueChangeListener listener) {
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    listener.valueChanged(new ValueChangeEvent(FComboBox.this));
            }
        });
    }

    private static class Item {
        String code;
        String name;

        Item(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }
}
