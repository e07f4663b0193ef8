/*
 * Edits or deletes bills, details and control records directly, outside the workflow. Each change
 * reads the object's current version with the BILL, DETAIL or RECORD query before and after it,
 * and history writes those versions to the bill or detail history table. Every delete first checks
 * used, so no detail or control record whose record has use, minus or freezed money is removed,
 * and these checks run before any row is deleted. The getSpecialEdit methods read the history
 * tables back, with nulls turned into empty strings.
 */
package com.milatec.budget.specialedit.bs;

import com.milatec.budget.input.bs.BaseBS;
import com.milatec.budget.specialedit.ibs.ISpecialEdit;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 特殊修改服务：不经工作流直接修改或删除指标单据、明细和控制记录（金额以元保存）。
 * 每次特殊修改记下对象的版本（BUDGET_SPECIAL_BILL_HIS、BUDGET_SPECIAL_DETAIL_HIS），供特殊修改日志查看。
 */
public class SpecialEditBS extends BaseBS implements ISpecialEdit {

    /** 单据的版本 */
    private static final String BILL = "select b_voubill_id obj_id,b_voubill_no,billtype_name,file_name,file_title,file_date,"
            + "total_money,remark from vw_budget_voucher_bill where b_voubill_id=?";
    /** 明细的版本 */
    private static final String DETAIL = "select b_vou_id obj_id,b_voubill_no,billtype_name obj_type,en_name,bs_name,mb_name,"
            + "bis_name,budget_money from vw_budget_voucher where b_vou_id=?";
    /** 控制记录的版本：单据编号为生成它的明细的单据编号，没有时为控制记录ID */
    private static final String RECORD = "select g.sum_id obj_id,nvl(v.b_voubill_no,g.sum_id) b_voubill_no,g.sum_type_name obj_type,"
            + "g.en_name,g.bs_name,g.mb_name,g.bis_name,g.avi_money budget_money,g.use_money,g.minus_money,g.freezed_money"
            + " from vw_budget_gl_balance g left join vw_budget_voucher v on v.b_vou_id=g.b_vou_id where g.sum_id=?";
    /** 控制记录列表的行 */
    private static final String MONEY = "select t.*,t.sum_type_code sum_type_id from vw_budget_gl_balance t where t.set_year=?";

    /**
     * 一页数据
     * @param sql 带排序的查询语句
     * @param pageRows 每页行数
     * @param pageIndex 页码，0当作1
     */
    private List page(String sql, int pageRows, int pageIndex, Object... args) throws SQLException {
        // Pages with rownum: the inner query is numbered, and rows (page-1)*pageRows+1 to
        // page*pageRows are kept. For example, page 2 with 20 rows per page gives rn 21 to 40.
        // Pages below 1 count as 1, and the bounds are computed as long.
        long page = Math.max(pageIndex, 1);
        return rows("select * from (select x.*,rownum rn from (" + sql + ") x) where rn>" + (page - 1) * pageRows
                + " and rn<=" + page * pageRows, args);
    }

    /**
     * 指标单据的一页
     * @param condition 查询条件（" and 列 = '值'"，列为VW_BUDGET_VOUCHER_BILL的列）
     * @param pageRows 每页行数
     * @param pageIndex 页码
     */
    public List getBillData(String condition, int pageRows, int pageIndex) throws Exception {
        // condition is concatenated as is after set_year, so it must begin with and.
        return page("select * from vw_budget_voucher_bill where set_year=?" + condition + " order by b_voubill_no", pageRows,
                pageIndex, setYear());
    }

    /**
     * @param billId 单据ID，取其明细（不含修改留下的副本）
     */
    public List getDetailData(String billId) throws Exception {
        return rows("select * from vw_budget_voucher where b_voubill_id=? and budget_adjust<>'015' order by b_vou_id", billId);
    }

    /**
     * @param condition 查询条件，同getBillData
     * @return 指标单据的条数
     */
    public int getDataCount(String condition) {
        // Uses the same condition and year filter as getBillData, so the count matches the rows it
        // pages.
        return jdbcTemplate.queryForObject("select count(*) from vw_budget_voucher_bill where set_year=?" + condition,
                Integer.class, setYear()).intValue();
    }

    /**
     * 控制记录的一页：带sum_type_id（即级次sum_type_code）与toctrlid
     * @param pageIndex 页码
     * @param pageRows 每页行数
     * @param condition 查询条件，别名t
     */
    public List getMoneyInfo(int pageIndex, int pageRows, String condition) throws Exception {
        return page(MONEY + condition + " order by t.sum_type_code,t.file_name,t.sum_id", pageRows, pageIndex, setYear());
    }

    public FVoucherDTO saveBudgetMoneyData(XMLData newRowData, XMLData vouData) throws Exception {
        throw new Exception("尚未实现！");
    }

    /**
     * @param toctrlid 控制记录ID
     * @return 控制记录列表中的行，没有时为null
     */
    public XMLData qryAfterModifyMoneyInfo(String toctrlid) {
        // Goes through query, so null columns come back as empty strings.
        List list = query("select t.*,t.sum_type_code sum_type_id from vw_budget_gl_balance t where t.sum_id=?", toctrlid);
        return list.isEmpty() ? null : (XMLData) list.get(0);
    }

    public XMLData qryAfterModifyDetailInfo(String b_voubill_id) {
        throw new UnsupportedOperationException("尚未实现！");
    }

    /**
     * 删除控制记录：已被使用（已分配、追减或冻结）的不能删除；生成它的明细不再指向它
     * @param curRow 控制记录列表中的行（toctrlid）
     */
    public boolean removeMoneyData(XMLData curRow) throws Exception {
        Object sum_id = curRow.get("toctrlid");
        // The version is read first: a record that no longer exists returns false, and the version
        // is kept for the delete history.
        XMLData before = version(RECORD, sum_id);
        if (before == null)
            return false;
        if (used(sum_id))
            throw new Exception("该指标已被使用，不能删除！");
        jdbcTemplate.update("delete from budget_gl_balance where sum_id=?", sum_id);
        // Details that pointed at the record have their toctrlid cleared so that none refers to
        // the deleted row.
        jdbcTemplate.update("update budget_voucher set toctrlid=null where toctrlid=?", sum_id);
        history(RECORD, before, null);
        return true;
    }

    public void removeDetailData(XMLData curRow) throws Exception {
        throw new Exception("尚未实现！");
    }

    /**
     * 删除单据及其明细，连同明细生成的控制记录；控制记录已被使用时不能删除
     * @param curRow 单据（b_voubill_id）
     */
    public void removeBillData(XMLData curRow) throws Exception {
        Object billId = curRow.get("b_voubill_id");
        // Every detail is checked before anything is deleted, so one used record stops the whole
        // delete.
        List details = getDetailData(billId.toString());
        for (int i = 0; i < details.size(); i++)
            removable((XMLData) details.get(i));
        XMLData bill = version(BILL, billId);
        for (int i = 0; i < details.size(); i++)
            removeDetail((XMLData) details.get(i));
        // This removes any detail rows of the bill that getDetailData skipped, such as those with
        // budget_adjust 015.
        jdbcTemplate.update("delete from budget_voucher where b_voubill_id=?", billId);
        jdbcTemplate.update("delete from budget_voucher_bill where b_voubill_id=?", billId);
        // A bill that was already gone gets no history row.
        if (bill != null)
            history(BILL, bill, null);
    }

    /**
     * 保存单据的特殊修改：文号、标题、发文日期、说明，明细的要素与金额；不在明细中的原有明细被删除
     * @param billModifyRow 单据（b_voubill_id）
     * @param cardInfo 文号帐页：file_pre（前缀名称）、file_year、file_num、file_title、file_date、remark
     * @param currentDetailTabData 明细（b_vou_id，金额为元）
     * @param currentDispUnit 界面的金额单位，不用
     * @return 修改后的单据（金额为元）
     */
    public XMLData saveBillData(XMLData billModifyRow, XMLData cardInfo, List currentDetailTabData, String currentDispUnit)
            throws Exception {
        Object billId = billModifyRow.get("b_voubill_id");
        // The IDs of the submitted details form the kept set. Stored details outside it are
        // removed, but only after they pass the used check.
        Set kept = new HashSet();
        for (int i = 0; i < currentDetailTabData.size(); i++)
            kept.add(((XMLData) currentDetailTabData.get(i)).get("b_vou_id"));
        List removed = new ArrayList();
        List details = getDetailData(billId.toString());
        for (int i = 0; i < details.size(); i++) {
            XMLData detail = (XMLData) details.get(i);
            if (!kept.contains(detail.get("b_vou_id"))) {
                removable(detail);
                removed.add(detail);
            }
        }
        // fileNo checks the file number and may register a new one before any detail is removed.
        XMLData bill = fileNo(cardInfo);
        bill.put("b_voubill_id", billId);
        bill.put("file_title", cardInfo.get("file_title"));
        bill.put("file_date", cardInfo.get("file_date"));
        bill.put("remark", cardInfo.get("remark"));
        bill.put("latest_op_date", now());
        bill.put("latest_op_user", Global.getUserId());

        // The bill's version is read before any detail changes, so its history shows the bill as
        // it was.
        XMLData before = version(BILL, billId);
        for (int i = 0; i < removed.size(); i++)
            removeDetail((XMLData) removed.get(i));
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < currentDetailTabData.size(); i++) {
            XMLData row = (XMLData) currentDetailTabData.get(i);
            XMLData change = new XMLData();
            // Only these keys are copied, as strings. An absent key is put as null and is
            // therefore written to its column as null by update.
            String[] keys = {"b_vou_id", "en_id", "bs_id", "mb_id", "bis_id", "budget_money"};
            for (int j = 0; j < keys.length; j++)
                change.put(keys[j], row.get(keys[j]) == null ? null : row.get(keys[j]).toString());
            if (change.get("budget_money") == null)
                throw new Exception("第" + (i + 1) + "行明细的金额不能为空！");
            // The total is the sum of the submitted amounts and replaces total_money. For example,
            // 1200.50 and 300 give 1500.50.
            total = total.add(new BigDecimal(change.get("budget_money").toString()));
            detailElementNames(change);
            // Each detail's version is read just before and just after its update, and history
            // skips a detail that did not change.
            XMLData detail = version(DETAIL, change.get("b_vou_id"));
            update("budget_voucher", change, "b_vou_id");
            history(DETAIL, detail, version(DETAIL, change.get("b_vou_id")));
        }
        bill.put("total_money", total.toString());
        update("budget_voucher_bill", bill, "b_voubill_id");
        history(BILL, before, version(BILL, billId));
        // Returns the bill as read back from the view after the update.
        return (XMLData) rows("select * from vw_budget_voucher_bill where b_voubill_id=?", billId).get(0);
    }

    /**
     * 帐页上的文号：已登记的取其ID，没有登记的登记为新文号
     */
    private XMLData fileNo(XMLData card) throws Exception {
        // Prefix, year and number are all required and are trimmed. The name is the prefix, then
        // the year inside ［］, then the number followed by 号.
        String[] parts = {"file_pre", "file_year", "file_num"};
        for (int i = 0; i < parts.length; i++)
            if (card.get(parts[i]) == null || card.get(parts[i]).toString().trim().length() == 0)
                throw new Exception("文号的前缀、年度、序号不能为空！");
        String name = card.get("file_pre").toString().trim() + "［" + card.get("file_year").toString().trim() + "］"
                + card.get("file_num").toString().trim() + "号";
        XMLData bill = new XMLData();
        bill.put("file_name", name);
        List files = rows("select chr_id,chr_code from budget_fileno where chr_name=?", name);
        // An already registered file number with this name is reused, and only its name, ID and
        // code go on the bill.
        if (!files.isEmpty()) {
            bill.put("file_id", ((XMLData) files.get(0)).get("chr_id"));
            bill.put("file_code", ((XMLData) files.get(0)).get("chr_code"));
            return bill;
        }
        // For a new name, registerFileNo reads these card fields from the bill and then sets
        // file_id and file_code on it.
        bill.put("file_pre", card.get("file_pre").toString().trim());
        bill.put("file_year", card.get("file_year").toString().trim());
        bill.put("file_num", card.get("file_num").toString().trim());
        bill.put("file_title", card.get("file_title"));
        bill.put("file_date", card.get("file_date"));
        bill.put("remark", card.get("remark"));
        registerFileNo(bill);
        return bill;
    }

    /**
     * 明细中单位、科目、处室的编码和名称按其ID从要素值中补上（ID为空时也清空），摘要的名称即其ID
     */
    private void detailElementNames(XMLData row) throws SQLException {
        // Unlike BaseBS.elementNames, only en, bs and mb are looked up, and a missing ID or a
        // failed lookup sets their code and name to null.
        String[] eles = {"en", "bs", "mb"};
        for (int i = 0; i < eles.length; i++) {
            List values = rows("select chr_code,chr_name from ele_value where chr_id=?", row.get(eles[i] + "_id"));
            row.put(eles[i] + "_code", values.isEmpty() ? null : ((XMLData) values.get(0)).get("chr_code"));
            row.put(eles[i] + "_name", values.isEmpty() ? null : ((XMLData) values.get(0)).get("chr_name"));
        }
        row.put("bis_name", row.get("bis_id"));
    }

    /** 控制记录已被分配、追减或冻结 */
    private boolean used(Object sum_id) {
        // A record counts as used when use_money, minus_money and freezed_money add up to more
        // than 0; a record that does not exist counts as unused.
        return jdbcTemplate.queryForObject("select count(*) from budget_gl_balance where sum_id=?"
                + " and use_money+minus_money+freezed_money>0", Integer.class, sum_id).intValue() > 0;
    }

    /** 明细生成的控制记录已被使用时不能删除明细 */
    private void removable(XMLData detail) throws Exception {
        // A detail without a toctrlid can always be removed.
        if (detail.get("toctrlid") != null && used(detail.get("toctrlid")))
            throw new Exception("单据" + detail.get("b_voubill_no") + "的指标已被使用，不能删除！");
    }

    /** 删除明细和它生成的控制记录 */
    private void removeDetail(XMLData detail) throws SQLException {
        // The record generated by the detail is deleted along with it, and each delete writes a
        // delete history row when a version existed.
        XMLData before = version(DETAIL, detail.get("b_vou_id"));
        if (detail.get("toctrlid") != null) {
            XMLData record = version(RECORD, detail.get("toctrlid"));
            jdbcTemplate.update("delete from budget_gl_balance where sum_id=?", detail.get("toctrlid"));
            if (record != null)
                history(RECORD, record, null);
        }
        jdbcTemplate.update("delete from budget_voucher where b_vou_id=?", detail.get("b_vou_id"));
        history(DETAIL, before, null);
    }

    /**
     * 控制记录的特殊修改：指标金额、已分配金额、已追减金额，修改后的可用金额不能小于0
     * @param newRowData 控制记录列表中的行（toctrlid）
     * @param cardInfo 修改帐页：avi_money、use_money、minus_money（元）
     * @return toctrlid
     */
    public XMLData saveSumData(XMLData newRowData, XMLData cardInfo) throws Exception {
        Object sum_id = newRowData.get("toctrlid");
        XMLData before = version(RECORD, sum_id);
        if (before == null)
            throw new Exception("该指标已不存在！");
        XMLData change = new XMLData();
        change.put("sum_id", sum_id);
        String[] keys = {"avi_money", "use_money", "minus_money"};
        // The available amount is recomputed as avi_money minus use_money, minus_money and the
        // current freezed_money, which cannot be edited here. For example, avi 1000, use 400,
        // minus 100 and freezed 200 leave 300.
        BigDecimal canuse = new BigDecimal(before.get("freezed_money").toString()).negate();
        for (int i = 0; i < keys.length; i++) {
            Object value = cardInfo.get(keys[i]);
            // A blank input counts as 0 and is saved as 0.00. Values are rounded half up to two
            // places, so 12.345 becomes 12.35.
            BigDecimal money = value == null || value.toString().trim().length() == 0 ? BigDecimal.ZERO
                    : new BigDecimal(value.toString().trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
            if (money.signum() < 0)
                throw new Exception("金额不能小于0！");
            // The first key, avi_money, is added, and the other two are subtracted.
            canuse = i == 0 ? canuse.add(money) : canuse.subtract(money);
            change.put(keys[i], money.toString());
        }
        if (canuse.signum() < 0)
            throw new Exception("修改后的可用金额不能小于0！");
        update("budget_gl_balance", change, "sum_id");
        history(RECORD, before, version(RECORD, sum_id));
        XMLData ret = new XMLData();
        ret.put("toctrlid", sum_id);
        return ret;
    }

    /**
     * 特殊修改过的单据：每张单据的最新版本，status为“+”
     */
    public List getSpecialEditBillInfo() {
        // his_no comes from a sequence, so the largest his_no for each obj_id is that object's
        // latest version.
        return query("select '+' status,h.* from budget_special_bill_his h where h.his_no=(select max(his_no)"
                + " from budget_special_bill_his where obj_id=h.obj_id) order by h.b_voubill_no");
    }

    /**
     * @param b_voubill_no 单据编号
     * @return 单据以前的版本，新的在前，status为“---”
     */
    public List getSpecialEditBillHisInfo(String b_voubill_no) {
        // Only versions older than the object's latest one are returned, newest first.
        return query("select '---' status,h.* from budget_special_bill_his h where h.b_voubill_no=? and h.his_no<"
                + "(select max(his_no) from budget_special_bill_his where obj_id=h.obj_id) order by h.his_no desc", b_voubill_no);
    }

    /**
     * 特殊修改过的明细和控制记录：每个的最新版本，status为“+”
     */
    public List getSpecialEditDetailInfo() {
        return query("select '+' status,h.* from budget_special_detail_his h where h.his_no=(select max(his_no)"
                + " from budget_special_detail_his where obj_id=h.obj_id) order by h.b_voubill_no,h.his_no");
    }

    /**
     * @param b_voubill_no 单据编号
     * @return 该单据的明细和控制记录以前的版本，status为“---”
     */
    public List getSpecialEditDetailHisInfo(String b_voubill_no) {
        return query("select '---' status,h.* from budget_special_detail_his h where h.b_voubill_no=? and h.his_no<"
                + "(select max(his_no) from budget_special_detail_his where obj_id=h.obj_id) order by h.obj_id,h.his_no desc",
                b_voubill_no);
    }

    /** 日志的行：空值为空串，便于与基准行逐格比较 */
    private List query(String sql, Object... args) {
        // An SQLException from rows becomes an unchecked IllegalStateException, so these methods
        // declare no checked exception.
        try {
            List list = rows(sql, args);
            for (int i = 0; i < list.size(); i++)
                for (Iterator it = ((XMLData) list.get(i)).entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    if (e.getValue() == null)
                        e.setValue("");
                }
            return list;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 对象现在的版本，不存在时为null */
    private XMLData version(String sql, Object id) throws SQLException {
        List list = rows(sql, id);
        return list.isEmpty() ? null : (XMLData) list.get(0);
    }

    /**
     * 记下特殊修改的历史：对象第一次修改时先记下原来的版本；修改后版本未变时不记
     * @param sql 对象版本的语句（BILL、DETAIL或RECORD）
     * @param before 修改前的版本
     * @param after 修改后的版本，删除时为null
     */
    private void history(String sql, XMLData before, XMLData after) {
        // The table is chosen by the identity of the query constant: BILL goes to the bill
        // history, while DETAIL and RECORD share the detail history.
        String table = sql == BILL ? "budget_special_bill_his" : "budget_special_detail_his";
        // Nothing is written when there was no prior version or when the new version equals it
        // entry by entry.
        if (before == null || before.equals(after))
            return;
        // The original version is stored only on a modification, and only when the object has no
        // history yet. A delete records just the deleted version.
        if (after != null && jdbcTemplate.queryForObject("select count(*) from " + table + " where obj_id=?", Integer.class,
                before.get("obj_id")).intValue() == 0)
            keep(table, before, "原始");
        keep(table, after == null ? before : after, after == null ? "删除" : "修改");
    }

    private void keep(String table, XMLData version, String edit_type) {
        // The history ID, a his_no from budget_special_his_seq, the edit type, the user and the
        // time are added to a clone of the version; insert keeps only the table's own columns.
        XMLData row = (XMLData) version.clone();
        row.put("his_id", UUIDRandom.generate());
        row.put("his_no", jdbcTemplate.queryForObject("select budget_special_his_seq.nextval from dual", Long.class));
        row.put("edit_type", edit_type);
        row.put("edit_user_name", Global.getUserName());
        row.put("edit_date", now());
        insert(table, row);
    }
}
