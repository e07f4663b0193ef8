/* Stand-in for the host platform (com.milatec.pf): hears a control's value change. */
package com.milatec.pf.control;

import java.util.EventListener;

public interface ValueChangeListener extends EventListener {

    void valueChanged(ValueChangeEvent e);
}
