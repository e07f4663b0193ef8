/* Stand-in for the host platform (com.milatec.pf): a control that cannot be built. */
package com.milatec.pf.control;

public class ControlException extends Exception {

    public ControlException(String message) {
        super(message);
    }
}
