/* Stand-in for the host platform (com.milatec.pf): a group of radio buttons "code#name+code#name"; the value is the chosen code. */
package com.milatec.pf.control;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FRadioGroup extends JPanel implements Control {
    private String id;
    private String title;
    private ButtonGroup group = new ButtonGroup();
    private List buttons = new ArrayList();
    private List codes = new ArrayList();
    private List listeners = new ArrayList();

    public void setRefModel(String refModel) {
        String[] pairs = refModel.split("\\+");
        for (int i = 0; i < pairs.length; i++) {
            final JRadioButton button = new JRadioButton(pairs[i].substring(pairs[i].indexOf('#') + 1));
            button.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    for (int j = 0; e.getStateChange() == ItemEvent.SELECTED && j < listeners.size(); j++)
                        ((ValueChangeListener) listeners.get(j)).valueChanged(new ValueChangeEvent(FRadioGroup.this));
                }
            });
            group.add(button);
            buttons.add(button);
            codes.add(pairs[i].substring(0, pairs[i].indexOf('#')));
            add(button);
        }
    }

    /** 0 horizontal, otherwise vertical */
    public void setRadioLayout(int layout) {
        setLayout(layout == 0 ? new GridLayout(1, 0) : new GridLayout(0, 1));
    }

    public void addValueChangeListener(ValueChangeListener listener) {
        listeners.add(listener);
    }

    public Object getValue() {
        for (int i = 0; i < buttons.size(); i++)
            if (((JRadioButton) buttons.get(i)).isSelected())
                return codes.get(i);
        return null;
    }

    public void setValue(Object value) {
        int i = codes.indexOf(value == null ? null : value.toString());
        if (i >= 0)
            ((JRadioButton) buttons.get(i)).setSelected(true);
        else
            group.clearSelection();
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
}
