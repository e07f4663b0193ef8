package com.milatec.budget.input.bs;

import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 服务端的公共部分：查询出的行转为XMLData，按表的列插入和更新行
 */
public abstract class BaseBS {

    protected JdbcTemplate jdbcTemplate;

    private Map columns = new HashMap();

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * 查询出的行，列名小写；数值转为不带多余零的字符串，大对象转为字节
     */
    protected List rows(String sql, Object... args) throws SQLException {
        List list = jdbcTemplate.queryForList(sql, args);
        List rows = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            XMLData row = new XMLData();
            for (Iterator it = ((Map) list.get(i)).entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                Object value = e.getValue();
                if (value instanceof BigDecimal)
                    value = ((BigDecimal) value).stripTrailingZeros().toPlainString();
                else if (value instanceof Number)
                    value = value.toString();
                else if (value instanceof Blob)
                    value = ((Blob) value).getBytes(1, (int) ((Blob) value).length());
                row.put(e.getKey().toString().toLowerCase(), value);
            }
            rows.add(row);
        }
        return rows;
    }

    /** 表的列名（小写） */
    protected synchronized Set columns(String table) {
        Set set = (Set) columns.get(table);
        if (set == null) {
            set = new TreeSet();
            List list = jdbcTemplate.queryForList("select column_name from information_schema.columns where table_name=?",
                    table.toUpperCase());
            for (int i = 0; i < list.size(); i++)
                set.add(((Map) list.get(i)).get("COLUMN_NAME").toString().toLowerCase());
            columns.put(table, set);
        }
        return set;
    }

    /** 插入一行：取行中属于该表的列 */
    protected void insert(String table, Map row) {
        StringBuffer names = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        List values = new ArrayList();
        for (Iterator it = columns(table).iterator(); it.hasNext();) {
            String column = (String) it.next();
            if (!row.containsKey(column))
                continue;
            names.append(values.isEmpty() ? "" : ",").append(column);
            marks.append(values.isEmpty() ? "?" : ",?");
            values.add(value(row.get(column)));
        }
        jdbcTemplate.update("insert into " + table + " (" + names + ") values (" + marks + ")", values.toArray());
    }

    /** 按主键列更新一行：取行中属于该表的其他列 */
    protected int update(String table, Map row, String key) {
        StringBuffer sets = new StringBuffer();
        List values = new ArrayList();
        for (Iterator it = columns(table).iterator(); it.hasNext();) {
            String column = (String) it.next();
            if (column.equals(key) || !row.containsKey(column))
                continue;
            sets.append(values.isEmpty() ? "" : ",").append(column).append("=?");
            values.add(value(row.get(column)));
        }
        values.add(row.get(key));
        return jdbcTemplate.update("update " + table + " set " + sets + " where " + key + "=?", values.toArray());
    }

    private static Object value(Object value) {
        return value instanceof String && ((String) value).trim().length() == 0 ? null : value;
    }

    protected static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    protected static String setYear() {
        return Global.getSetYear();
    }
}
