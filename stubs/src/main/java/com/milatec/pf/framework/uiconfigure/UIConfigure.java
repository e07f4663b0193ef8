/*
 * Stand-in for the host platform (com.milatec.pf): the chart of accounts (COA) of a level (161/171/181): its
 * elements, rows {ele_code, ele_name, coa_detail_id} of sys_coa_detail.
 */
package com.milatec.pf.framework.uiconfigure;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UIConfigure {

    public CoaInfo getCoaInfo(String coaId) {
        List maps = BeanFactoryUtil.getJdbcTemplate().queryForList("select d.ele_code,e.ele_name,d.coa_detail_id"
                + " from sys_coa_detail d, sys_element e where d.ele_code=e.ele_code and d.coa_id=? order by d.ord", coaId);
        List rows = new ArrayList();
        for (int i = 0; i < maps.size(); i++) {
            XMLData row = new XMLData();
            for (Iterator it = ((Map) maps.get(i)).entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                row.put(e.getKey().toString().toLowerCase(), e.getValue());
            }
            rows.add(row);
        }
        XMLData map = new XMLData();
        map.put("row", rows);
        return new CoaInfo(map);
    }

    public static class CoaInfo {
        private XMLData coaMap;

        CoaInfo(XMLData coaMap) {
            this.coaMap = coaMap;
        }

        public XMLData getCoaMap() {
            return coaMap;
        }
    }
}
