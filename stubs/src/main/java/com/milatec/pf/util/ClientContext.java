/* Stand-in for the host platform (com.milatec.pf): the attributes of the signed-in session. */
package com.milatec.pf.util;

import java.util.HashMap;
import java.util.Map;

public class ClientContext {
    private Map attributes = new HashMap();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
