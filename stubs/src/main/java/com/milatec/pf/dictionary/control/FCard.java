/*
 * Stand-in for the host platform (com.milatec.pf): a card: a panel bound to a record. setData keeps the record and
 * shows its values in the controls of the same ids; getData gives the record with the controls' current values.
 */
package com.milatec.pf.dictionary.control;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.util.XMLData;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public class FCard extends FPanel {
    private XMLData data = new XMLData();

    private List controls() {
        List list = new ArrayList();
        collect(this, list);
        return list;
    }

    private void collect(Container c, List list) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Control && !(children[i] instanceof FPanel) && !(children[i] instanceof FButton)
                    && ((Control) children[i]).getId() != null)
                list.add(children[i]);
            else if (children[i] instanceof Container)
                collect((Container) children[i], list);
        }
    }

    public XMLData getData() {
        XMLData result = (XMLData) data.clone();
        List list = controls();
        for (int i = 0; i < list.size(); i++)
            result.put(((Control) list.get(i)).getId(), ((Control) list.get(i)).getValue());
        return result;
    }

    public void setData(XMLData record) {
        data = record == null ? new XMLData() : (XMLData) record.clone();
        List list = controls();
        for (int i = 0; i < list.size(); i++)
            ((Control) list.get(i)).setValue(data.get(((Control) list.get(i)).getId()));
    }
}
