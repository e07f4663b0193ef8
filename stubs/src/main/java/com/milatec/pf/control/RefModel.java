/* Stand-in for the host platform (com.milatec.pf): the model of a reference (drop-down) control. */
package com.milatec.pf.control;

public interface RefModel {
}
