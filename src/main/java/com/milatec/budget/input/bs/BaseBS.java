/*
 * Shared base for the budget services, built on a Spring JdbcTemplate that must be injected first.
 * rows turns query results into XMLData rows with lowercase keys. columns caches each table's
 * column names, so insert and update write only those row keys that are real columns. saveBill
 * builds on these to update or insert a bill header, insert new details at workflow node 001 with
 * a log entry, update changed details and delete removed ones.
 */
package com.milatec.budget.input.bs;

import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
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
 * 服务端的公共部分：查询出的行转为XMLData，按表的列插入和更新行；单据的保存、新文号的登记和工作流日志
 */
public abstract class BaseBS {

    protected JdbcTemplate jdbcTemplate;

    /**
     * Maps each table name to its sorted, lowercase column set. It is filled on first use by
     * columns, never cleared, and guarded by that synchronized method.
     */
    private Map columns = new HashMap();

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * 查询出的行，列名小写；数值转为不带多余零的字符串，大对象转为字节
     */
    protected List rows(String sql, Object... args) throws SQLException {
        // BigDecimal values lose their trailing zeros, so 12.50 becomes 12.5 and 100.00 becomes
        // 100. Other numbers become their toString, and each Blob is read whole into a byte array.
        // Every other value is kept as returned.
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
                // Keys are lowercased so that callers can use lowercase column names whatever case
                // the driver returns.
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
            // Table names are matched uppercased in information_schema.columns, and a table with
            // no entries is cached as an empty set.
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
        // Columns come from the TreeSet in alphabetical order. Only columns present as keys in the
        // row are written, and a key that is present with a null value is written as null.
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
            // The key column is left out of the set list and bound last for the where clause. The
            // method returns the number of rows changed, which is 0 when the key is not found.
            if (column.equals(key) || !row.containsKey(column))
                continue;
            sets.append(values.isEmpty() ? "" : ",").append(column).append("=?");
            values.add(value(row.get(column)));
        }
        values.add(row.get(key));
        return jdbcTemplate.update("update " + table + " set " + sets + " where " + key + "=?", values.toArray());
    }

    /**
     * Empty or whitespace-only strings are stored as null.
     */
    private static Object value(Object value) {
        return value instanceof String && ((String) value).trim().length() == 0 ? null : value;
    }

    protected static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    protected static String setYear() {
        return Global.getSetYear();
    }
    /**
     * 执行客户端组织的查询语句
     * @param sql 查询语句
     * @param countSql 总行数的查询语句，可为null
     * @return row：查询出的行；total_count：总行数（countSql不为null时）
     */
    public XMLData getBudget(String sql, String countSql) throws Exception {
        // Both sql and countSql run exactly as given, with no bind arguments.
        XMLData data = new XMLData();
        data.put("row", rows(sql));
        if (countSql != null)
            data.put("total_count", jdbcTemplate.queryForObject(countSql, Integer.class));
        return data;
    }


    /**
     * 登记新文号：前缀为其名称，文号名为“前缀［年度］序号号”
     */
    protected void registerFileNo(XMLData bill) throws Exception {
        // The prefix is looked up by its name, and the first match supplies the prefix ID stored
        // on the new file number.
        List pre = rows("select chr_id from budget_file_no_pre where chr_name=?", bill.get("file_pre"));
        if (pre.isEmpty())
            throw new Exception("文号前缀“" + bill.get("file_pre") + "”不存在！");
        XMLData fileno = new XMLData();
        fileno.put("chr_id", UUIDRandom.generate());
        // chr_code takes the same generated ID as chr_id.
        fileno.put("chr_code", fileno.get("chr_id"));
        fileno.put("chr_name", bill.get("file_name"));
        fileno.put("file_pre", ((XMLData) pre.get(0)).get("chr_id"));
        fileno.put("file_year", bill.get("file_year"));
        fileno.put("file_num", bill.get("file_num"));
        fileno.put("title", bill.get("file_title"));
        fileno.put("file_date", bill.get("file_date"));
        fileno.put("memo", bill.get("remark"));
        // mb_id comes from the current user's row in sys_usermanage; queryForObject throws when
        // that user has no row.
        fileno.put("mb_id", jdbcTemplate.queryForObject("select mb_id from sys_usermanage where user_id=?", String.class,
                Global.getUserId()));
        fileno.put("set_year", setYear());
        fileno.put("create_user", Global.getUserId());
        fileno.put("create_date", now());
        insert("budget_fileno", fileno);
        // The new file ID and code are put back on the bill so that the caller saves them with it.
        bill.put("file_id", fileno.get("chr_id"));
        bill.put("file_code", fileno.get("chr_code"));
    }


    /**
     * 明细中要素的编码和名称按其ID（X_id）从要素值中补上
     */
    protected void elementNames(XMLData row) throws SQLException {
        // The keys are copied first because new _code and _name keys are added to the row inside
        // the loop.
        Object[] keys = row.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i].toString();
            // Every non-null key ending in _id, except bis_id, is looked up in ele_value. For
            // example, en_id sets en_code and en_name. An ID with no match leaves the row
            // unchanged, and bis_name simply takes the bis_id value.
            if (!key.endsWith("_id") || key.equals("bis_id") || row.get(key) == null)
                continue;
            String ele = key.substring(0, key.length() - 3);
            List values = rows("select chr_code,chr_name from ele_value where chr_id=?", row.get(key));
            if (!values.isEmpty()) {
                row.put(ele + "_code", ((XMLData) values.get(0)).get("chr_code"));
                row.put(ele + "_name", ((XMLData) values.get(0)).get("chr_name"));
            }
        }
        if (row.get("bis_id") != null)
            row.put("bis_name", row.get("bis_id"));
    }


    /**
     * 工作流日志
     */
    protected void log(XMLData row, String action_type, String operation_name, String from, String to, String remark) {
        // The log records the row's budget_money as result_money, along with the current user and
        // time.
        jdbcTemplate.update("insert into budget_wf_log (log_id,b_vou_id,b_voubill_id,module_id,action_type,operation_name,"
                + "from_node,to_node,operation_remark,result_money,user_id,user_name,op_date) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                UUIDRandom.generate(), row.get("b_vou_id"), row.get("b_voubill_id"), row.get("module_id"), action_type,
                operation_name, from, to, remark, row.get("budget_money"), Global.getUserId(), Global.getUserName(), now());
    }

    /**
     * 保存单据：新单据插入，已有单据更新；新明细进入单据所属模块工作流的录入环节（001）并记日志，
     * 修改的明细更新，删除的明细删去
     * @param billTable 单据表
     * @param table 明细表
     */
    protected void saveBill(String billTable, String table, XMLData bill, XMLData newRows, XMLData modRows,
            XMLData delRows) throws SQLException {
        // One timestamp is shared by the bill and every new detail, so their dates match.
        String now = now();
        bill.put("latest_op_date", now);
        bill.put("latest_op_user", Global.getUserId());
        // The update is tried first. Only when it changes no row is the bill inserted, with the
        // year, creator and a bill_status of 1.
        if (update(billTable, bill, "b_voubill_id") == 0) {
            bill.put("set_year", setYear());
            bill.put("create_date", now);
            bill.put("create_user", Global.getUserId());
            bill.put("bill_status", "1");
            insert(billTable, bill);
        }
        // module_id is read back from the stored bill, so a new detail without its own module
        // takes the bill's module.
        String module_id = jdbcTemplate.queryForObject(
                "select module_id from " + billTable + " where b_voubill_id=?", String.class, bill.get("b_voubill_id"));
        List rows = newRows == null ? null : newRows.getRecordList();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            XMLData row = (XMLData) rows.get(i);
            elementNames(row);
            // Each new detail gets a fresh b_vou_id, replacing any it carried, and starts at node
            // 001 as valid and not ended, with a check_money of 0.
            row.put("b_vou_id", UUIDRandom.generate());
            row.put("b_voubill_id", bill.get("b_voubill_id"));
            row.put("set_year", setYear());
            if (row.get("module_id") == null)
                row.put("module_id", module_id);
            row.put("wf_node", "001");
            row.put("is_valid", "1");
            row.put("is_end", "0");
            row.put("check_money", "0");
            row.put("create_date", now);
            row.put("create_user", Global.getUserId());
            insert(table, row);
            log(row, "input", "录入", null, "001", null);
        }
        rows = modRows == null ? null : modRows.getRecordList();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            XMLData row = (XMLData) rows.get(i);
            // A modified row has its element names refreshed and is updated by b_vou_id; a row
            // whose ID no longer exists changes nothing.
            elementNames(row);
            update(table, row, "b_vou_id");
        }
        rows = delRows == null ? null : delRows.getRecordList();
        for (int i = 0; rows != null && i < rows.size(); i++)
            jdbcTemplate.update("delete from " + table + " where b_vou_id=?", ((XMLData) rows.get(i)).get("b_vou_id"));
    }

}
