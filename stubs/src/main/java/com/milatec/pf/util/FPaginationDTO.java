/* Stand-in for the host platform (com.milatec.pf): a page of a query (current page from 1; 0 = all rows). */
package com.milatec.pf.util;

public class FPaginationDTO {
    private int currpage;
    private int rows;
    private int totalpages;
    private int totalrows;

    public int getCurrpage() {
        return currpage;
    }

    public void setCurrpage(int currpage) {
        this.currpage = currpage;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setTotalpages(int totalpages) {
        this.totalpages = totalpages;
    }

    public void setTotalrows(int totalrows) {
        this.totalrows = totalrows;
    }
}
