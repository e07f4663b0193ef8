/* Stand-in for the host platform (com.milatec.pf): finds controls in a component tree by id or by type name. */
package com.milatec.pf.control;

import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UITools {
    private static final Map TYPES = new HashMap();

    static {
        TYPES.put("button", "com.milatec.pf.control.FButton");
        TYPES.put("panel", "com.milatec.pf.control.FPanel");
        TYPES.put("listpanel", "com.milatec.pf.gl.viewer.FListPanel");
        TYPES.put("treeassist", "com.milatec.pf.dictionary.control.FTreeAssistInput");
    }

    public static List getControlById(Object root, String id) {
        List list = new ArrayList();
        collect((Component) root, id, null, list);
        return list;
    }

    public static Control getFirstControlById(Object root, String id) {
        List list = getControlById(root, id);
        return list.isEmpty() ? null : (Control) list.get(0);
    }

    public static List getControlByType(Object root, String type) {
        List list = new ArrayList();
        try {
            collect((Component) root, null, Class.forName((String) TYPES.get(type)), list);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(type);
        }
        return list;
    }

    private static void collect(Component c, String id, Class type, List list) {
        if (c instanceof Control && (id != null ? id.equals(((Control) c).getId()) : type.isInstance(c)))
            list.add(c);
        if (c instanceof FTable) {
            FBaseTableColumn[] columns = ((FTable) c).getAllColumns();
            for (int i = 0; i < columns.length; i++)
                if (columns[i].getEditor() != null)
                    collect((Component) columns[i].getEditor(), id, type, list);
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++)
                collect(children[i], id, type, list);
        }
    }
}
