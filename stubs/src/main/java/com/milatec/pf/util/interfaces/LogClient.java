/* Stand-in for the host platform (com.milatec.pf): the client log. */
package com.milatec.pf.util.interfaces;

public class LogClient {

    public static void error(String message) {
        System.err.println("[budget] " + message);
    }
}
