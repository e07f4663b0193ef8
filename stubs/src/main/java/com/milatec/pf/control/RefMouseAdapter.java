/* Stand-in for the host platform (com.milatec.pf): hands mouse clicks to the target's mouseClicked(MouseEvent). */
package com.milatec.pf.control;

import com.milatec.pf.util.service.Log;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

public class RefMouseAdapter extends MouseAdapter {
    private Object adaptee;

    public RefMouseAdapter(Object adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e) {
        try {
            adaptee.getClass().getMethod("mouseClicked", MouseEvent.class).invoke(adaptee, e);
        } catch (InvocationTargetException ex) {
            ex.getTargetException().printStackTrace();
        } catch (Exception ex) {
            Log.error("has no method 'mouseClicked' in Class " + adaptee.getClass().getName());
        }
    }
}
