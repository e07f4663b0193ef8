/* Stand-in for the host platform (com.milatec.pf): a place in a panel (columns spanned, rows spanned, fill); a panel of no other layout gives it a row of its own to fill (FPanel). */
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
