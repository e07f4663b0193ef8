/* Stand-in for the host platform (com.milatec.pf): the system parameters. */
package com.milatec.pf.util.paramanage;

public interface IParaManage {

    String getPara(String name, String extra) throws Exception;
}
