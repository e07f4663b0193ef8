/*
 * Stand-in for the host platform (com.milatec.pf): the element dictionary over the budget database: sys_element
 * (ele_code, ele_name, ele_source) and ele_value (chr_id, chr_code, chr_name, parent_id, is_leaf of an ele_code).
 */
package com.milatec.pf.dictionary.bs;

import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class DictionaryBS implements IDictionary {
    private JdbcTemplate jdbcTemplate;

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    static List rows(List maps) {
        List rows = new ArrayList();
        for (int i = 0; i < maps.size(); i++) {
            XMLData row = new XMLData();
            for (Iterator it = ((Map) maps.get(i)).entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                row.put(e.getKey().toString().toLowerCase(), e.getValue() == null ? null : e.getValue().toString());
            }
            rows.add(row);
        }
        return rows;
    }

    public List getElementSet(String condition) throws Exception {
        return rows(jdbcTemplate.queryForList("select * from sys_element where 1=1 " + condition + " order by ele_code"));
    }

    public XMLData getElementSetByCode(String code) throws Exception {
        List list = getElementSet(" and ele_code='" + code.toUpperCase().replace("'", "''") + "'");
        if (list.isEmpty())
            throw new Exception("没有要素 " + code);
        return (XMLData) list.get(0);
    }

    public List findEleValues(String eleCode, FPaginationDTO page, String[] columns, boolean needRight, String coaId,
            Map ctrlValues, String plusSql) throws Exception {
        String sql = "select * from ele_value where ele_code=? " + (plusSql == null ? " order by chr_code" : plusSql);
        List rows = rows(jdbcTemplate.queryForList(sql, eleCode.toUpperCase()));
        if (page != null && page.getCurrpage() > 0 && page.getRows() > 0) {
            page.setTotalrows(rows.size());
            page.setTotalpages((rows.size() + page.getRows() - 1) / page.getRows());
            int from = Math.min(rows.size(), (page.getCurrpage() - 1) * page.getRows());
            rows = new ArrayList(rows.subList(from, Math.min(rows.size(), from + page.getRows())));
        }
        return rows;
    }
}
