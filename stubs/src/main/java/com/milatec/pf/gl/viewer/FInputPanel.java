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
    private int cols = 3;
    private int shown;

    public FInputPanel() {
        setLayout(new GridBagLayout());
    }

    public void create(String cardId) throws ControlException {
        Element root = UIDefinition.load(cardId);
        cols = Integer.parseInt(UIDefinition.attribute(root, "cols", "3"));
        List fields = UIDefinition.fields(root);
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
            place(control);
        }
    }

    private void place(Control control) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 4, 2, 4);
        gc.anchor = GridBagConstraints.WEST;
        int at = shown++;
        gc.gridy = at / cols;
        gc.gridx = at % cols * 2;
        add(new JLabel(control.getTitle()), gc);
        gc.gridx++;
        gc.fill = GridBagConstraints.HORIZONTAL;
        add((Component) control, gc);
    }

    /** a further control, placed after the others with its title */
    public void addControl(Component control) {
        controls.add(control);
        place((Control) control);
        revalidate();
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
