/* Stand-in for the host platform (com.milatec.pf): the system parameters, rows of sys_para. */
package com.milatec.pf.util.paramanage;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public class ParaManageService implements IParaManage {
    private JdbcTemplate jdbcTemplate;

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public String getPara(String name, String extra) throws Exception {
        List values = jdbcTemplate.queryForList("select para_value from sys_para where para_name=?", String.class, name);
        return values.isEmpty() ? null : (String) values.get(0);
    }
}
