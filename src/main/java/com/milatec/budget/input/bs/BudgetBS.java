package com.milatec.budget.input.bs;

import com.milatec.budget.frame.dto.BudgetDTO;
import com.milatec.budget.input.ibs.IBudget;
import com.milatec.pf.util.XMLData;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 预算编制服务：指标单据与明细的查询、保存和工作流，数据在BUDGET_VOUCHER_BILL、BUDGET_VOUCHER等表中，
 * 金额以元保存。工作流：明细的wf_node为其所在环节，即模块的状态编码。
 */
public class BudgetBS implements IBudget {

    private JdbcTemplate jdbcTemplate;

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * 查询出的行，列名小写；数值转为不带多余零的字符串，大对象转为字节
     */
    List rows(String sql, Object... args) throws SQLException {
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

    private String para(String name) {
        return jdbcTemplate.queryForObject("select para_value from sys_para where para_name=?", String.class, name);
    }

    /**
     * 执行客户端组织的查询语句
     * @param sql 查询语句
     * @param countSql 总行数的查询语句，可为null
     * @return row：查询出的行；total_count：总行数（countSql不为null时）
     */
    public XMLData getBudget(String sql, String countSql) throws Exception {
        XMLData data = new XMLData();
        data.put("row", rows(sql));
        if (countSql != null)
            data.put("total_count", jdbcTemplate.queryForObject(countSql, Integer.class));
        return data;
    }

    public void saveAndDelete(XMLData toSave, XMLData toDelete, XMLData table1Data, XMLData BIS_BGTYEARDATA)
        throws Exception {
        throw new Exception("保存指标尚未实现！");
    }

    /**
     * 明细的操作日志
     * @param b_vou_id 明细ID
     * @param table 明细表名
     */
    public List getWfLog(String b_vou_id, String table) throws Exception {
        return rows("select * from budget_wf_log where b_vou_id=? order by op_date,log_id", b_vou_id);
    }

    /**
     * @param sql 查询单据类型的语句
     */
    public List getBillType(String sql) throws Exception {
        return rows(sql);
    }

    /**
     * 模块某状态下的数据的过滤条件：明细在该模块中且处于该状态对应的环节
     * @param module_id 模块ID
     * @param status 状态编码
     * @param table 明细表名
     * @return 接在where条件后的SQL片段，别名a
     */
    public String getTaskWithRightBySql(String module_id, String status, String table) throws Exception {
        return new StringBuffer(" and a.module_id='").append(module_id.replace("'", "''"))
                .append("' and a.wf_node='").append(status.replace("'", "''")).append("'").toString();
    }

    public void audit(List toRefuse, XMLData resultDTOBean, boolean active) throws Exception {
        throw new Exception("工作流尚未实现！");
    }

    public void check(List toRefuse, XMLData resultDTOBean) throws Exception {
        throw new Exception("审核尚未实现！");
    }

    public String getBill_no(String strCode) throws Exception {
        throw new Exception("单据编号尚未实现！");
    }

    public XMLData getOBById(String billCode) throws Exception {
        throw new Exception("原件尚未实现！");
    }

    public List getOBByFileId(String billCode) throws Exception {
        throw new Exception("原件尚未实现！");
    }

    public void insertOB(List uploadDTOOb) throws Exception {
        throw new Exception("原件尚未实现！");
    }

    public void deleteOBById(String billCode) throws Exception {
        throw new Exception("原件尚未实现！");
    }

    public List getCtrledVoucher(String bill_id, String data, String type, boolean isCurrern) throws Exception {
        throw new Exception("来源去向尚未实现！");
    }

    public String getUnit() throws Exception {
        return para("budget_unit");
    }

    public String getIsMod() throws Exception {
        return para("budget_is_mod");
    }

    public void saveField(List sql, List data, List conditionDic) throws Exception {
        throw new Exception("自定义字段尚未实现！");
    }

    public void saveFieldBillType(List listupdateDic, List listupdateWhereDic) throws Exception {
        throw new Exception("自定义字段尚未实现！");
    }

    public BudgetDTO getOldDTO(String enterpriseCode, String accOrg, String bill_id) throws Exception {
        return null;
    }

    public String getHoldNum() throws Exception {
        return para("budget_hold_num");
    }

    public Vector getSummary() throws Exception {
        throw new Exception("摘要尚未实现！");
    }

    public XMLData configSummary(XMLData summary1) throws Exception {
        throw new Exception("摘要尚未实现！");
    }

    /**
     * 模块各状态下的单据数
     * @param module_id 模块ID
     * @return 状态编码 -> 单据数
     */
    public XMLData getTask(String module_id) throws Exception {
        List list = jdbcTemplate.queryForList("select wf_node,count(distinct b_voubill_id) n from budget_voucher"
                + " where module_id=? group by wf_node", module_id);
        XMLData data = new XMLData();
        for (int i = 0; i < list.size(); i++)
            data.put(((Map) list.get(i)).get("WF_NODE"), ((Map) list.get(i)).get("N").toString());
        return data;
    }
}
