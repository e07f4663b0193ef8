/* Stand-in for the host platform (com.milatec.pf): hands action events to the target's actionPerformed(ActionEvent). */
package com.milatec.pf.control;

import com.milatec.pf.util.service.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RefActionListener implements ActionListener {
    private Object adaptee;

    public RefActionListener(Object adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            adaptee.getClass().getMethod("actionPerformed", ActionEvent.class).invoke(adaptee, e);
        } catch (Exception ex) {
            Log.error("error in invoking actionPerformed of " + adaptee.getClass().getName() + ": " + ex);
        }
    }
}
