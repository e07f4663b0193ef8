/* Stand-in for the host platform (com.milatec.pf): the element dictionary (elements and their values). */
package com.milatec.pf.dictionary.interfaces;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;

import java.util.List;
import java.util.Map;

public interface IDictionary {

    List getElementSet(String condition) throws Exception;

    XMLData getElementSetByCode(String code) throws Exception;

    List findEleValues(String eleCode, FPaginationDTO page, String[] columns, boolean needRight, String coaId,
            Map ctrlValues, String plusSql) throws Exception;
}
