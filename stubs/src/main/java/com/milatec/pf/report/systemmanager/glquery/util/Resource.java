/* Stand-in for the host platform (com.milatec.pf): images by name, as com.milatec.pf.util.Resource. */
package com.milatec.pf.report.systemmanager.glquery.util;

import javax.swing.Icon;

public class Resource {

    public static Icon getImage(String name) {
        return com.milatec.pf.util.Resource.getImage(name);
    }
}
