/* Stand-in for the host platform (com.milatec.pf): a control record (budget balance), read back as a row. */
package com.milatec.pf.gl.dto;

import com.milatec.pf.util.XMLData;

public class FCtrlRecordDTO {
    private XMLData data = new XMLData();

    public FCtrlRecordDTO(XMLData row) {
        data.putAll(row);
    }

    public XMLData toXMLData() {
        return (XMLData) data.clone();
    }
}
