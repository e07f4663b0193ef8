/* Stand-in for the host platform (com.milatec.pf): an application error. */
package com.milatec.pf.util.exception;

public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }
}
