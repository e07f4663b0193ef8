/* Stand-in for the host platform (com.milatec.pf): the platform services by interface. */
package com.milatec.pf;

import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.util.BeanFactoryUtil;

public class ServiceFactory {

    public static IVoucherService getIVoucherService() {
        return (IVoucherService) BeanFactoryUtil.getBeanFactory("com/milatec/pf/gl/interfaces/voucher.xml")
                .getBean("sys.voucherService");
    }
}
