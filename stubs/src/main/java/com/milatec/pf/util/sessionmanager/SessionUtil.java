/* Stand-in for the host platform (com.milatec.pf): the session and the platform's server beans (the general-ledger conf). */
package com.milatec.pf.util.sessionmanager;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.ClientContext;
import com.milatec.pf.util.Global;

public class SessionUtil {

    public static ClientContext getUserInfoContext() {
        return Global.clientContext;
    }

    public static Object getServerBean(String name) {
        return BeanFactoryUtil.getBeanFactory("com/milatec/pf/gl/interfaces/voucher.xml").getBean(name);
    }
}
