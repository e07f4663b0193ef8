/*
 * Stand-in for the host platform (com.milatec.pf): the general-ledger voucher service. Only the balance condition is
 * served: the SQL of a query card's condition; the general ledger itself is not rebuilt.
 */
package com.milatec.pf.gl.bs;

import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.rule.FVoucherDTO;

public class VoucherService implements IVoucherService {

    public String getCondition(String billTypeCode, Object condition) throws Exception {
        return condition == null ? "" : condition.toString();
    }

    public FVoucherDTO save(FVoucherDTO voucher) throws Exception {
        throw new Exception("总账凭证不在本系统中！");
    }

    public void delete(FVoucherDTO voucher) throws Exception {
        throw new Exception("总账凭证不在本系统中！");
    }
}
