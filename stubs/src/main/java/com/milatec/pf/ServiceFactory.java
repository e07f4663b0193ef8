/* Stand-in for the host platform (com.milatec.pf): the platform services by interface, and the chart-of-accounts configuration. */
package com.milatec.pf;

import com.milatec.pf.framework.uiconfigure.UIConfigure;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.util.BeanFactoryUtil;

public class ServiceFactory {

    public static UIConfigure getUIConfigure() {
        return new UIConfigure();
    }

    public static IVoucherService getIVoucherService() {
        return (IVoucherService) BeanFactoryUtil.getBeanFactory("com/milatec/pf/gl/interfaces/voucher.xml")
                .getBean("sys.voucherService");
    }
}
