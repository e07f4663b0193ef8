/* Stand-in for the host platform (com.milatec.pf): a voucher (detail) record, filled from and read back as a row. */
package com.milatec.pf.rule;

import com.milatec.pf.util.XMLData;

public class FVoucherDTO {
    private XMLData data = new XMLData();

    public void copy(XMLData row) {
        data.putAll(row);
    }

    public XMLData toXMLData() {
        return (XMLData) data.clone();
    }
}
