/*
 * Stand-in for the host platform (com.milatec.pf): the client's access to the element dictionary: the values of an
 * element (rows chr_id, chr_code, chr_name, parent_id, ...) from the dictionary service.
 */
package com.milatec.pf.dictionary.client;

import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.pf.util.BeanFactoryUtil;

import java.util.List;

public class CDD_Element {

    /** all values of the element (page and rows 0: no paging); plusSql, when not empty, replaces the ordering */
    public List getEle(String eleCode, int page, int rows, String[] columns, boolean needRight, Object coaId,
            Object ctrlValues, String plusSql) throws Exception {
        IDictionary dictionary = (IDictionary) BeanFactoryUtil.getSpringBeanFactory(
                "com/milatec/pf/dictionary/interfaces/dictionary.xml").getBean("sys.dictionaryService");
        return dictionary.findEleValues(eleCode, null, columns, needRight, null, null,
                plusSql == null || plusSql.length() == 0 ? null : plusSql);
    }
}
