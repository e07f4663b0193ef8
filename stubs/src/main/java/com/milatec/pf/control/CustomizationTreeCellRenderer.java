/* Stand-in for the host platform (com.milatec.pf): the plain tree cell renderer. */
package com.milatec.pf.control;

import javax.swing.tree.DefaultTreeCellRenderer;

public class CustomizationTreeCellRenderer extends DefaultTreeCellRenderer {
}
