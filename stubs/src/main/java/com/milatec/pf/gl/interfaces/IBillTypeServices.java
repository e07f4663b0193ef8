/* Stand-in for the host platform (com.milatec.pf): the bill type service. */
package com.milatec.pf.gl.interfaces;

import java.util.Map;

public interface IBillTypeServices {

    String getBillNo(String billtypeCode, Map info) throws Exception;
}
