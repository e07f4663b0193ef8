/* Stand-in for the host platform (com.milatec.pf): new unique ids. */
package com.milatec.pf.util;

import java.util.UUID;

public class UUIDRandom {

    public static String generate() {
        return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
    }
}
