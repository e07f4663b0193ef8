/* Stand-in for the host platform (com.milatec.pf): what a page roller pages through; jump returns the total rows. */
package com.milatec.pf.control;

public interface Rollable {

    int jump(int pageIndex, int pageRows);
}
