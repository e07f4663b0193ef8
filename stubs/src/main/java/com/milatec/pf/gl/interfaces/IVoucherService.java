/* Stand-in for the host platform (com.milatec.pf): the general-ledger voucher service. */
package com.milatec.pf.gl.interfaces;

import com.milatec.pf.rule.FVoucherDTO;

public interface IVoucherService {

    String getCondition(String billTypeCode, Object condition) throws Exception;

    FVoucherDTO save(FVoucherDTO voucher) throws Exception;

    void delete(FVoucherDTO voucher) throws Exception;
}
