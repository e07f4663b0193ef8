/*
 * Builds a popup menu that mirrors a toolbar. Each component of class exactly FButton becomes a
 * menu item with the button's title, any other component becomes a separator, and choosing an item
 * hides the menu and clicks the matching button.
 */
package com.milatec.budget.util;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FToolBar;
import com.milatec.pf.control.RefActionListener;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * 类描述：右击菜单类
 */
public class Menu extends JPopupMenu {
    private FButton[] btn = null;

    /**
     * Number of toolbar components; btn uses the same indices and holds null at non-button
     * positions.
     */
    int count;

    public Menu(FToolBar toolbar) {
        count = toolbar.getComponentCount();
        btn = new FButton[count];
        for (int i = 0; i < count; i++) {
            // The exact class-name test turns FButton subclasses into separators.
            if (toolbar.getComponents()[i].getClass().toString().equals("class com.milatec.pf.control.FButton")) {
                btn[i] = (FButton) toolbar.getComponents()[i];
                JMenuItem item = new JMenuItem(btn[i].getTitle());
                // The name stores the component index so actionPerformed can find the button.
                item.setName(i + "");
                item.addActionListener(new RefActionListener(this));
                this.add(item);
            } else {
                this.addSeparator();
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        for (int i = 0; i < count; i++) {
            if (((JMenuItem) e.getSource()).getName().equalsIgnoreCase(i + "")) {
                this.setVisible(false);
                btn[i].doClick();
            }
        }
    }
}
