/* Stand-in for the host platform (com.milatec.pf): bill numbers "type-year-sequence", counted per type and year in budget_billno. */
package com.milatec.pf.gl.bs;

import com.milatec.pf.gl.interfaces.IBillTypeServices;
import com.milatec.pf.util.Global;

import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class BillTypeService implements IBillTypeServices {
    private JdbcTemplate jdbcTemplate;

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public synchronized String getBillNo(String billtypeCode, Map info) throws Exception {
        String year = Global.getSetYear();
        if (jdbcTemplate.update("update budget_billno set max_no=max_no+1 where billtype_code=? and set_year=?",
                billtypeCode, year) == 0)
            jdbcTemplate.update("insert into budget_billno (billtype_code,set_year,max_no) values (?,?,1)", billtypeCode, year);
        int no = jdbcTemplate.queryForObject("select max_no from budget_billno where billtype_code=? and set_year=?",
                Integer.class, billtypeCode, year).intValue();
        return billtypeCode + "-" + year + "-" + (no < 10000 ? String.valueOf(10000 + no).substring(1) : String.valueOf(no));
    }
}
