/*
 * Stand-in for the host platform (com.milatec.pf): input of an element value (source = element code); the value is
 * the chosen chr_id, the selected data the chosen rows {chr_id, chr_code, chr_name}.
 */
package com.milatec.pf.dictionary.control;

import com.milatec.pf.control.Control;
import com.milatec.pf.util.XMLData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

public class FTreeAssistInput extends JTextField implements Control {
    private String id;
    private String title;
    private String source;
    private List selected = new ArrayList();

    public FTreeAssistInput() {
        super(12);
        setEditable(false);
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

    public void setSource(String eleCode) {
        this.source = eleCode;
    }

    public Object getValue() {
        return selected.isEmpty() ? null : ((XMLData) selected.get(0)).get("chr_id");
    }

    public void setValue(Object value) {
        selected = new ArrayList();
        setText(value == null ? "" : value.toString());
    }

    public XMLData getSelectedData() {
        return selected.isEmpty() ? null : (XMLData) selected.get(0);
    }

    public List getAllSelectedDatas() {
        return selected.isEmpty() ? null : selected;
    }
}
