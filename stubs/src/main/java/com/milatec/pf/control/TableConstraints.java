/* Stand-in for the host platform (com.milatec.pf): a place in a panel (columns spanned, rows spanned, fill); a panel here fills its centre with it. */
package com.milatec.pf.control;

public class TableConstraints {
    int colspan;
    int rowspan;
    boolean fill;

    public TableConstraints(int colspan, int rowspan, boolean fill) {
        this.colspan = colspan;
        this.rowspan = rowspan;
        this.fill = fill;
    }
}
