/* Stand-in for the host platform (com.milatec.pf): the rows {chr_id, chr_code, chr_name, ...} a tree-assist input chooses from. */
package com.milatec.pf.control;

import java.util.List;

public abstract class TreeAssistRefModel {
    protected List data;

    public abstract void excuteQuery();

    public List getData() {
        return data;
    }
}
