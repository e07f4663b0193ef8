/* Stand-in for the host platform (com.milatec.pf): a control's value has changed. */
package com.milatec.pf.control;

import java.util.EventObject;

public class ValueChangeEvent extends EventObject {

    public ValueChangeEvent(Object source) {
        super(source);
    }
}
