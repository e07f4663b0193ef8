/* Stand-in for the host platform (com.milatec.pf): a form built from the UI definition of a card id, cols label/control pairs a row. */
package com.milatec.pf.gl.viewer;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.util.XMLData;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.w3c.dom.Element;

public class FInputPanel extends FPanel {
    private List controls = new ArrayList();

    public FInputPanel() {
        setLayout(new GridBagLayout());
    }

    public void create(String cardId) throws ControlException {
        Element root = UIDefinition.load(cardId);
        int cols = Integer.parseInt(UIDefinition.attribute(root, "cols", "3"));
        List fields = UIDefinition.fields(root);
        int shown = 0;
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 4, 2, 4);
        gc.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < fields.size(); i++) {
            Element field = (Element) fields.get(i);
            Control control = UIDefinition.control(field);
            ((Component) control).setEnabled(Boolean.valueOf(UIDefinition.attribute(field, "editable", "true")).booleanValue());
            controls.add(control);
            if (!Boolean.valueOf(UIDefinition.attribute(field, "visible", "true")).booleanValue()) {
                ((Component) control).setVisible(false);
                add((Component) control);
                continue;
            }
            int at = shown++;
            gc.gridy = at / cols;
            gc.gridx = at % cols * 2;
            gc.fill = GridBagConstraints.NONE;
            add(new JLabel(control.getTitle()), gc);
            gc.gridx++;
            gc.fill = GridBagConstraints.HORIZONTAL;
            add((Component) control, gc);
        }
    }

    /** the bill type (or chart of accounts) does not change the controls here */
    public void create(String cardId, String billTypeCode) throws ControlException {
        create(cardId);
    }

    public List getSubControls() {
        return controls;
    }

    public XMLData getData() {
        XMLData data = new XMLData();
        for (int i = 0; i < controls.size(); i++) {
            Control control = (Control) controls.get(i);
            if (control.getValue() != null)
                data.put(control.getId(), control.getValue());
        }
        return data;
    }

    public void setData(XMLData data) {
        for (int i = 0; i < controls.size(); i++) {
            Control control = (Control) controls.get(i);
            control.setValue(data == null ? null : data.get(control.getId()));
        }
    }
}
