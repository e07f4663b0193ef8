/* Stand-in for the host platform (com.milatec.pf): a workflow log record, read back as a row. */
package com.milatec.pf.workflow.dto;

import com.milatec.pf.util.XMLData;

public class FWFLogDTO {
    private XMLData data = new XMLData();

    public XMLData toXMLData() {
        return (XMLData) data.clone();
    }
}
