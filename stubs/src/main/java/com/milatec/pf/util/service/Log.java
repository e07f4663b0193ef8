/* Stand-in for the host platform (com.milatec.pf): the service log. */
package com.milatec.pf.util.service;

public class Log {

    public static void error(String message) {
        System.err.println("[budget] " + message);
    }
}
