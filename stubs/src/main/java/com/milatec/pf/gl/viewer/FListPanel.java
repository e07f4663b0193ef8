/* Stand-in for the host platform (com.milatec.pf): a table built from the UI definition of a table id. */
package com.milatec.pf.gl.viewer;

import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;

import java.awt.Component;
import java.util.List;

import org.w3c.dom.Element;

public class FListPanel extends FTable {

    /** the table takes the id of its definition; an id set afterwards stays */
    public void create(String tableId) throws ControlException {
        setId(tableId);
        clearColumns();
        List fields = UIDefinition.fields(UIDefinition.load(tableId));
        for (int i = 0; i < fields.size(); i++) {
            Element field = (Element) fields.get(i);
            FBaseTableColumn column = new FBaseTableColumn();
            column.setId(field.getAttribute("id"));
            column.setTitle(field.getAttribute("title"));
            column.setWidth(Integer.parseInt(UIDefinition.attribute(field, "width", "100")));
            column.setEditable(Boolean.valueOf(UIDefinition.attribute(field, "editable", "false")).booleanValue());
            column.setVisible(Boolean.valueOf(UIDefinition.attribute(field, "visible", "true")).booleanValue());
            column.setAlignment(field.getAttribute("align"));
            column.addControl((Component) UIDefinition.control(field));
            addColumn(column);
        }
    }

    /** the bill type (or chart of accounts) does not change the columns here */
    public void create(String tableId, String billTypeCode) throws ControlException {
        create(tableId);
    }
}
