/* Stand-in for the host platform (com.milatec.pf): a row of tool buttons. */
package com.milatec.pf.framework.systemmanager;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class FToolBarPanel extends JPanel {

    public FToolBarPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
    }
}
