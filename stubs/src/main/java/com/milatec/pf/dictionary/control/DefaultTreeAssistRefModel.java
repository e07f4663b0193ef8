/*
 * Stand-in for the host platform (com.milatec.pf): the rows a tree-assist input chooses from, with the names of their
 * key, shown and parent fields. Subclasses set the fields in initial() and load the rows in excuteQuery().
 */
package com.milatec.pf.dictionary.control;

import com.milatec.pf.control.TreeAssistRefModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DefaultTreeAssistRefModel extends TreeAssistRefModel {
    protected String pkField = "chr_id";
    protected String[] nameField = {"chr_name"};
    protected String parentLevelField = "parent_id";
    protected String isLeafField = "is_leaf";

    protected void initial() {
    }

    public String getPkField() {
        return pkField;
    }

    public String[] getNameField() {
        return nameField;
    }

    public String getParentLevelField() {
        return parentLevelField;
    }

    /** the keys of the rows whose last name field is that name */
    public Object[] getValueByName(String name) {
        List keys = new ArrayList();
        for (int i = 0; data != null && i < data.size(); i++) {
            Map row = (Map) data.get(i);
            if (name.equals(row.get(nameField[nameField.length - 1])))
                keys.add(row.get(pkField));
        }
        return keys.toArray();
    }
}
