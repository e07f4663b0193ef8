/* Stand-in for the host platform (com.milatec.pf): a data row, a HashMap whose list of records lies under "row". */
package com.milatec.pf.util;

import java.util.HashMap;
import java.util.List;

public class XMLData extends HashMap {

    public List getRecordList() {
        return (List) get("row");
    }

    public Object getSubObject(String name) {
        return get(name);
    }
}
