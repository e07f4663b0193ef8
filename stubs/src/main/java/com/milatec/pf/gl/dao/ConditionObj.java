/* Stand-in for the host platform (com.milatec.pf): a query condition built clause by clause; toString gives the SQL " and ...". */
package com.milatec.pf.gl.dao;

public class ConditionObj {
    private StringBuffer sql = new StringBuffer();

    public void add(String field, String op, String value) {
        add("and", field, op, value);
    }

    public void add(String logic, String field, String op, String value) {
        sql.append(' ').append(logic).append(' ').append(field).append(' ').append(op).append(" '")
                .append(value == null ? "" : value.replace("'", "''")).append('\'');
    }

    public String toString() {
        return sql.toString();
    }
}
