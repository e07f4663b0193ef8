/*
 * Builds SQL for budget voucher bills and their detail views, and routes queries, saves, workflow
 * submission, checks and field settings through one IBudget service fetched from a Spring bean
 * factory. The list queries all share one shape: a per-status subquery that carries its status as
 * a literal column, filtered by the current set year, the caller's condition and a workflow SQL
 * fragment cached in a caller-owned XMLData, then paged with rownum. Attached originals move
 * between the service and a local "obtemp" folder. Files enter that folder through addOB or the
 * download methods, saveOB uploads whatever the folder holds, and deleteAllFile clears it. The
 * detail-table helpers first add hidden "hode"-numbered columns per user field, then setShowField
 * shows the ones configured for a bill type.
 */
package com.milatec.budget.input.operation;

import com.milatec.budget.frame.dto.BudgetDTO;
import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.input.ibs.IBudget;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.springframework.beans.factory.BeanFactory;

/**
 * Keeps no per-bill state. Apart from the service reference and the temp-folder base, each method
 * works from its arguments, the service and the global client context.
 */
public class InputOperation   {

	/**
	 * Service behind every data call here. The constructor sets it, and setBudgetBean can replace
	 * it; methods call it without a null check.
	 */
	private IBudget BudgetBean = null;

	/**
	 * Base directory for local originals. Every temp path is this directory plus the platform file
	 * separator plus "obtemp", and addOB, getOBByFileId and getOBById create both levels when
	 * missing.
	 */
	private String milatec="C:\\Documents and Settings\\foundercy";

	/**
	 * Each instance loads the bean factory from the classpath config and casts the
	 * "bg.budgetService" bean to IBudget, so a missing bean or a wrong type fails construction.
	 */
	public InputOperation() {
        //加载Spring工厂
		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/budget/input/conf/budgetconf.xml");
		BudgetBean = (IBudget) factory.getBean("bg.budgetService");
	}

	/**
	 * Replaces the service after the constructor has already done its own factory lookup; later
	 * calls use whichever instance was set last.
	 */
	public void setBudgetBean(IBudget BudgetBean) {
		this.BudgetBean = BudgetBean;
	}

    /**
     * 获取并按指定格式封装系统日期
     *
     * @param condition String 日期格式
     * @return String
     */
    public String getDate(String condition) {
        // The formatter is built per call from the caller's pattern, so an invalid pattern makes
        // the SimpleDateFormat constructor throw IllegalArgumentException; the current time is
        // formatted in the JVM default time zone.
        Date myDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(condition);
        return formatter.format(myDate);
    }

    /**
     * 保存
     *
     * @throws Exception
     */
    public void save(XMLData billData, List list) throws Exception {
        try {
            // Refuses a null bill, a null detail list or an empty detail list before anything is
            // sent, so the service never receives a bill without rows.
            if (billData == null || list == null || list.size() <= 0) {
                throw new Exception("明细不能为空！");
            }
            // Wraps the rows under the "row" key and passes them as the second argument of
            // saveAndDelete, with null for the third and fourth arguments.
            XMLData wfData = new XMLData();
            wfData.put("row", list);
            BudgetBean.saveAndDelete(billData, wfData, null, null);
        } catch (Exception ex) {
            // Rethrows the same exception object, so callers see the service's own error
            // unchanged.
            throw ex;
        }
    }
    /**
     * 修改保存
     *
     * @param billData XMLData
     * @param modData XMLData
     * @param delData XMLData
     * @throws Exception
     */
    public void modify(XMLData billData, XMLData modData, XMLData delData) throws
        Exception {
        try {
            List list1 = new ArrayList();
            List list_new = new ArrayList();
            // Splits the edited rows by whether "b_vou_id" is set. For example, three rows of
            // which two carry b_vou_id give data_mod two rows and data_new one row.
            List listdemod = modData.getRecordList();
            for (int i = 0; i < listdemod.size(); i++) {
                if (((XMLData) listdemod.get(i)).get("b_vou_id") != null) {
                    list1.add(listdemod.get(i));
                } else {
                    list_new.add(listdemod.get(i));
                }
            }
            XMLData data_mod = new XMLData();
            data_mod.put("row", list1);
            XMLData data_new = new XMLData();
            data_new.put("row", list_new);
            // Argument order is bill, new rows, modified rows, deleted rows; delData is passed
            // through untouched and may be null if the service allows it.
            BudgetBean.saveAndDelete(billData, data_new, data_mod, delData);
        } catch (Exception ex) {
            throw ex;
        }
    }



    /**
     * 查询
     *
     * @param pageIndex int
     * @param pageRows int
     * @param condition String
     * @param module_id String
     * @param status String
     * @param all_status String[]
     * @param condSql XMLData
     * @return XMLData
     * @throws Exception
     */
    public XMLData getBill(int pageIndex,
                           int pageRows,
                           String condition,
                           String module_id,
                           String status,
                           String[] all_status,
                           XMLData condSql
    ) throws Exception {
        XMLData data = null;
        String sql = "";
        // Sized to all_status.length. The "000" branch fills indices 1 to length-1 and never reads
        // all_status[0], while the single-status branch uses only slot 0.
        String[] subsql = new String[all_status.length];
        String union_subsql = "";
        String countSql = "";
        // 全部单据
        if (status.equalsIgnoreCase("000")) {
            // 循环每一种情况下的SQL
            for (int i = 1; i < all_status.length; i++) {
                // 判断某种状态下的SQL是否已经缓存
                if (condSql.get(all_status[i]) == null) {
                    // condSql acts as a cache keyed by status code: the workflow SQL is fetched
                    // once per status and reused by later calls that pass the same XMLData, so the
                    // caller owns its lifetime and must discard it if permissions change.
                    condSql.put(all_status[i],
                                getWfSql(module_id, all_status[i]));
                }
                // 封装成子查询
                subsql[i] =
                        new StringBuffer(
                        "select t.* from (select distinct b_voubill_id,a.set_year,a.rg_code,'").
                        append(all_status[i]).append("' status,").
                        append("a.b_voubill_no,").
                        append("a.budgettype_code as billtype_code,").
                        append("a.billtype_name,").
                        append("a.file_title,").
                        append("a.file_name,").
                        append("a.file_id,").
                        append("a.file_code,").
                        append("a.file_date,").
                        append("a.bill_create_date as create_date,").
                        append("a.bill_create_user as create_user,").
                        append("a.bill_lasest_op_date as lasest_op_date,").
                        append("a.bill_latest_op_user as latest_op_user,").
                        append("a.create_user_name,").
                        append("a.latest_op_user_name,").
                        append("a.print_date,").
                        append("a.print_user,").
                        append("a.bill_status,").
                        append("a.print_status,").

                        append("a.input_type,").
                        append("a.import_type,").
                        append("a.total_money,").
                        append("a.total_checkmoney,").
                        append("a.remark from VW_BUDGET_VOUCHER").
                        append(" a where a.set_year='").
                        append(Global.clientContext.getAttribute("set_year")).
                        append("' ").
                        append(condition). // SQL中的其他约束
                        append(condSql.get(all_status[i]).toString()). // WF的SQL
                        append(") t ").toString();
                // 不是第一个子查询时用union连接
                if (i > 1) {
                    // Later subqueries are joined with " union ". Each one carries its own status
                    // literal, so a bill matched under two statuses appears once per status rather
                    // than being merged.
                    union_subsql = new StringBuffer(union_subsql).append(
                            " union ").append(subsql[i]).toString();
                } else {
                    // The first subquery starts the chain; this branch is taken only at i == 1,
                    // because index 0 is skipped.
                    union_subsql = subsql[i];
                }
            }
            // 组合所有结果
            sql = new StringBuffer("select b.* from (select p.*,rownum as id from (select * from (").
                  append(union_subsql).append(") order by billtype_code,b_voubill_no) p)").
                  append(" b where b.id>").
                  append((pageIndex - 1) * pageRows).
                  append(" and b.id<=").
                  append(pageIndex * pageRows).toString();
            // The count wraps the same union without paging, so it gives the total across all
            // pages. The page query keeps rows whose rownum id is above (pageIndex-1)*pageRows and
            // at most pageIndex*pageRows; pageIndex 3 with pageRows 20 yields ids 41 to 60,
            // ordered by billtype_code then b_voubill_no.
            countSql = new StringBuffer("select count(*) from (").
                            append(union_subsql).append(")").toString();
        }
        else {
            // Same lazy cache fill as the "000" branch, keyed by the single requested status.
            if (condSql.get(status) == null) {
                condSql.put(status, getWfSql(module_id, status));
            }
            // The caller's condition is appended straight after the quoted set year and a space,
            // so it must be empty or begin with a connector such as "and"; the workflow fragment
            // follows it with no separator.
            subsql[0] = new StringBuffer(
                    "select t.* from (select distinct a.b_voubill_id,a.set_year,a.rg_code,'").
                        append(status).append("' status,").
                        append("a.b_voubill_no,").
                        append("a.budgettype_code as billtype_code,").
                        append("a.billtype_name,").
                        append("a.file_title,").
                        append("a.file_name,").
                        append("a.file_id,").
                        append("a.file_code,").
                        append("a.file_date,").
                        append("a.bill_create_date as create_date,").
                        append("a.bill_create_user as create_user,").
                        append("a.bill_lasest_op_date as lasest_op_date,").
                        append("a.bill_latest_op_user as latest_op_user,").
                        append("a.create_user_name,").
                        append("a.latest_op_user_name,").
                        append("a.print_date,").
                        append("a.print_user,").
                        append("a.bill_status,").
                        append("a.print_status,").

                        append("a.input_type,").
                        append("a.import_type,").
                        append("a.total_money,").
                        append("a.total_checkmoney,").
                        append("a.remark from VW_BUDGET_VOUCHER").
                        append(" a where a.set_year='").
                        append(Global.clientContext.getAttribute("set_year")).
                        append("' ").
                        append(condition).
                        append(condSql.get(status)).
                        append(") t ").
                        toString();
            // Same rownum window and ordering as the all-status query, applied to the single
            // subquery.
            sql = new StringBuffer("select b.* from (select p.*,rownum as id from (select * from (").
                    append(subsql[0]).append(") order by billtype_code,b_voubill_no) p)").
                    append(" b where b.id>").append((pageIndex - 1) * pageRows).append(" and b.id<=").
                    append(pageIndex * pageRows).toString();
            // Total row count for the chosen status, used for paging alongside the page data.
            countSql = new StringBuffer("select count(*) from (").
                       append(subsql[0]).append(")").toString();
        }
        try {
            // Returns both the page and, from countSql, the total; the result shape depends on the
            // service's getBudget.
            data = BudgetBean.getBudget(sql,countSql); //显示当前年度的
        } catch (Exception e) {
            // Any failure is replaced by a new Exception carrying only a fixed message, so callers
            // cannot inspect the service's error.
            throw new Exception("获取数据失败！");
        }
        return data;
    }

    /**
     * 根据条件查询
     *
     * @param pageIndex int
     * @param pageRows int
     * @param condition String
     * @param module_id String
     * @param status String
     * @param all_status String[]
     * @param condSql XMLData
     * @return XMLData
     * @throws Exception
     */
    public XMLData getDetail(int pageIndex,
                             int pageRows,
                             String condition,
                             String module_id,
                             String status,
                             String[] all_status,
                             XMLData condSql, String vw_name) throws Exception {
        XMLData data = null;
        String sql = "";
        // Index use matches getBill: slots 1 and up for the "000" union, slot 0 for a single
        // status.
        String[] subsql = new String[all_status.length];
        String union_subsql = "";
        String countSql = "";
        if (status.equalsIgnoreCase("000")) { // 全部单据
            for (int i = 1; i < all_status.length; i++) {
                // 从缓存中获取
                if (condSql.get(all_status[i]) == null) {
                    // Shares the per-status cache with getBill when the caller passes the same
                    // condSql instance.
                    condSql.put(all_status[i],
                                getWfSql(module_id, all_status[i]));
                }
                // 封装子查询
                subsql[i] = new StringBuffer("select a.*,'").
                        append(all_status[i]).append("' status ").append("from ").append(vw_name).
                        append(" a where a.set_year='").
                        append(Global.clientContext.getAttribute("set_year")).
                        append("' and a.is_valid='1'").
                        append(condition).
                        append(condSql.get(all_status[i]).toString()). // WF的SQL
                        toString();
                // 重组查询，联合
                if (i > 1) {
                    // Rows from different statuses are joined with " union ", and the status
                    // literal keeps each row tagged with the status that matched it.
                    union_subsql = new StringBuffer(union_subsql).append(
                            " union ").append(subsql[i]).toString();
                } else {
                    union_subsql = subsql[i];
                }
            }
            // For all statuses the rownum window is applied straight to the union, with no
            // ordering clause, unlike the single-status query below.
            sql = new StringBuffer(
                    "select b.* from (select p.*,rownum as id from (").
                  append(union_subsql).append(") p)").append(" b where b.id>").
                  append((pageIndex - 1) * pageRows).append(" and b.id<=").
                  append(pageIndex * pageRows).toString();
            // Counts every unioned row across all statuses, ignoring the page window.
            countSql = new StringBuffer("select count(*) from (").append(union_subsql).append(")").toString();
        } else {
            // Fills the cache for this status only when absent.
            if (condSql.get(status) == null) {
                condSql.put(status, getWfSql(module_id, status));
            }
            // Selects every view column plus the status literal, limited to the current set year
            // and rows with is_valid '1', then the caller's condition and the workflow fragment.
            subsql[0] = new StringBuffer("select a.*,'").append(status).append(
                    "' status ").append("from ").append(vw_name).append(" a where a.set_year='").
                        append(Global.clientContext.getAttribute("set_year")).
                        append("' and a.is_valid='1'").
                        append(condition).
                        append(condSql.get(status)).toString();
            // Single-status pages are ordered by billtype_code then b_voubill_no, so the view
            // named by vw_name must expose both columns.
            sql = new StringBuffer("select b.* from (select p.*,rownum as id from (select * from (").
                    append(subsql[0]).append(") order by billtype_code,b_voubill_no) p)").
                    append(" b where b.id>").append((pageIndex - 1) * pageRows).
                    append(" and b.id<=").append(pageIndex * pageRows).toString();
            // Total for the single status, independent of the page.
            countSql = new StringBuffer("select count(*) from (").append(subsql[0]).append(")").toString();
        }

        try {
            // The same service call as getBill, with the same fixed-message rethrow on failure.
            data = BudgetBean.getBudget(sql,countSql);
        } catch (Exception e) {
            throw new Exception("获取数据失败！");
        }
        return data;
    }

    /**
     * 根据ID查询明细
     *
     * @param b_voubill_id String
     * @param status String
     * @return XMLData
     */
    public XMLData getDetail(String b_voubill_id,
                             String status,
                             String condition,String vw_name) throws
            Exception {
        // A null or empty id yields null rather than an empty result, and callers such as
        // showDetail check for that.
        if (b_voubill_id == null || b_voubill_id.equalsIgnoreCase("")) {
            return null;
        }
        XMLData data = null;
        // Default query that keeps only rows with is_valid '1'; condition is appended after a
        // space and must start with a connector or be empty.
        String sql = new StringBuffer("select * from ").
                        append(vw_name).append(
                " where is_valid='1' and b_voubill_id='").
                append(b_voubill_id).append("' ").
                append(condition).
                toString();

        // Variant with no is_valid filter, so it also returns rows not marked valid.
        String sql1 = new StringBuffer("select * from ").append(vw_name).append(" where b_voubill_id='").append(b_voubill_id).
                append("' ").
                append(condition).
                toString();

        try {
            // Only status "103" (case-insensitive) selects the unfiltered query; a null status or
            // any other code uses the is_valid filter.
            if (status != null && status.equalsIgnoreCase("103")) {
                data = BudgetBean.getBudget(sql1,null); //获取所有明细dto
            } else {
                data = BudgetBean.getBudget(sql,null); //获取所有明细dto
            }
        } catch (Exception e) {
            throw new Exception("获取数据失败！");
        }
        return data;
    }

    /**
     * 获取单据类型
     *
     * @return Vector
     */
    public Vector getBillType() throws Exception {
        Vector vector_billtype = new Vector();
        try {
            // Reads names for the BUDGET_VOUCHER_BILL table, skipping the five billtype codes
            // listed in the query.
            List rs = BudgetBean.getBillType("select t.billtype_name,t.billtype_code from sys_billtype t where t.table_name='BUDGET_VOUCHER_BILL' and t.billtype_code not in ('114','124','134','141','101')");
            // An empty first entry is added before the names, so index 0 of the result is always
            // "" and names start at index 1.
            vector_billtype.add("");
            for (int i = 0; i < rs.size(); i++) {
                vector_billtype.add( ( (XMLData) rs.get(i)).get("billtype_name"));
            }
        } catch (Exception e) {
            throw new Exception("获取单据类型失败！");
        }
        return vector_billtype;
    }

    /**
     * 获取单据类型的编码和名称
     *
     * @return List
     * @throws Exception
     */
    public List getBillTypeNameAndCode() throws Exception {
        List rs = null;
        try {
            // Returns the raw records with both name and code, and skips only four codes, so this
            // list can include a type that getBillType leaves out.
            rs = BudgetBean.getBillType("select t.billtype_name,t.billtype_code from sys_billtype t where t.table_name='BUDGET_VOUCHER_BILL' and t.billtype_code not in ('114','124','134','141')");
        } catch (Exception e) {
            throw new Exception("获取单据类型失败！");
        }
        return rs;
    }

    /**
     *
     * 显示明细
     *
     * @param hightable FListPanel
     * @param lowtable FListPanel
     * @throws Exception
     */
    public void showDetail(FListPanel hightable, FListPanel lowtable) throws
            Exception {
        try {
            // Uses the current row of the upper table for the bill id and status, with the fixed
            // view VW_BUDGET_VOUCHER and a budget_adjust condition. No current row causes an
            // exception, which the catch turns into clearing the lower table.
            XMLData data = getDetail(hightable.getCurrentRow().get("b_voubill_id").toString(), hightable.getCurrentRow().get("status").toString(), "and budget_adjust<>015","VW_BUDGET_VOUCHER");
            // A null result (empty id) returns with the lower table left as it was.
            if (data == null) {
                return;
            }
            // The bill type picks which "hode" columns are visible before the rows are loaded, so
            // columns and data match.
            String billtype_code = hightable.getCurrentRow().get("billtype_code").
                                   toString();
            // 设置加载指定单据类型的字段
            setShowField(billtype_code, new FListPanel[] {lowtable});
            // Loads the "row" list of the detail result into the lower table.
            lowtable.setData( (List) data.get("row"));
        } catch (Exception e) {
            // Any failure, including a missing current row or a field lookup error, clears the
            // lower table and is not reported to the caller.
            lowtable.removeData();
        }
        return;
    }

    /**
     * 根据ID查找
     *
     * @param b_voubill_id String
     * @param status String
     * @return XMLData
     * @throws Exception
     */
    public XMLData getBillById(String b_voubill_id, String status, String vw_bill_name) throws
            Exception {
        XMLData data = null;
        // The status argument only becomes a literal status column in the result; it does not
        // filter the query.
        String sql = new StringBuffer(
                "select v.*,'").append(status).append("' status from ").append(vw_bill_name).append(" v").
                     append(" where v.b_voubill_id='").
                     append(b_voubill_id).append("'").toString();
        try {
            data = BudgetBean.getBudget(sql,null);
        } catch (Exception e) {
            throw new Exception("获取数据失败！");
        }
        // Returns only the first row of the "row" list, so the id is expected to match a single
        // bill record.
        return (XMLData) ( (List) data.get("row")).get(0);
    }

    /**
     * 送审
     *
     * @param billData List 单据数据
     * @param wfData XMLData 任务的数据信息
     * @param isNeedSave boolean    是否需要保存
     * @throws Exception
     */
    public void audit(List billData, XMLData wfData, boolean isNeedSave) throws
            Exception {
        try {
            // Delegates submission unchanged; isNeedSave is passed through for the service to act
            // on.
            BudgetBean.audit(billData, wfData, isNeedSave);
        } catch (Exception e) {
            throw e;
        }

    }


    /**
     *
     * 获取工作流日志
     *
     * @param b_vou_id String
     * @return List
     * @throws Exception
     */
    public List getWFLog(String b_vou_id) throws Exception {
        List list = new ArrayList();
        try {
            // Reads the workflow log for the given id against the BUDGET_VOUCHER table name;
            // failures become a fixed-message exception.
            list = BudgetBean.getWfLog(b_vou_id, "BUDGET_VOUCHER");
        } catch (Exception e) {
            throw new Exception("获取操作日志失败！");
        }
        return list;
    }

    /**
     *
     * 审核
     *
     * @param billList List
     * @param detailList List
     * @throws Exception
     */
    public void check(List billList,
                      List detailList,
                      String moduleId,
                      String action_type,
                      BGPanel bgMain) throws Exception {
        try {
            List list = new ArrayList();
            // 按整单审核时
            if (billList != null && detailList == null) {
                for (int i = 0; i < billList.size(); i++) {
                    // Loads every valid detail of each bill (status null, so the is_valid filter
                    // applies) from the view configured on the panel.
                    List list1 = (List) getDetail( ( (XMLData) billList.get(i)).
                            get("b_voubill_id").
                            toString(), null, "",bgMain.vw_name).get(
                            "row");
                    // 审核金额为0时，默认取单据金额
                    if (Double.valueOf( ( (XMLData) billList.get(i)).get(
                            "total_checkmoney").toString().toString()).
                        doubleValue() == 0) {
                        ( (XMLData) billList.get(i)).
                                put("total_checkmoney",
                                    ( (XMLData) billList.get(i)).get("total_money"));
                    }
                    // 将整单审核时的数据明细加入list中
                    for (int j = 0; j < list1.size(); j++) {
                        // The check_money test is an exact string compare with "0", so "0.00"
                        // keeps its value. total_checkmoney above is parsed as a double, so "0.00"
                        // there is replaced by total_money.
                        XMLData data = (XMLData) list1.get(j);
                        // 初始化审核金额
                        if(data.get("check_money").toString().equalsIgnoreCase("0")){
                            // A detail with zero check money takes its budget_money, so the check
                            // defaults to the full budgeted amount.
                            data.put("check_money",data.get("budget_money"));
                        }
                        list.add(data);
                    }
                }
            }
            // 按明细审核时
            if (detailList != null) {
                // Detail mode forwards the caller's rows as given, with no defaulting of check
                // amounts.
                for (int i = 0; i < detailList.size(); i++) {
                    list.add(detailList.get(i));
                }
            }
            // Packages the rows with the module, a fixed operation name and the action type for
            // the service's check call.
            XMLData wfData = new XMLData();
            wfData.put("row", list);
            wfData.put("module_id", moduleId);
            wfData.put("operation_name", "审核");
            // operation_remark comes from the first bill, so billList must be non-null and
            // non-empty in both modes.
            wfData.put("operation_remark",((XMLData)billList.get(0)).get("operation_remark"));
            wfData.put("action_type", action_type);

            // 在审核中使用
            wfData.put("vw_bill_name", bgMain.vw_bill_name);
            // The panel's view, table and mapping names travel with the workflow data so the
            // service can read and write the right tables.
            wfData.put("vw_name", bgMain.vw_name);
            wfData.put("table_bill_name", bgMain.table_bill_name);
            wfData.put("table_name", bgMain.table_name);
            wfData.put("mapping_bill", bgMain.mapping_bill);
            wfData.put("mapping", bgMain.mapping);


            // The bill list goes alongside wfData; in whole-bill mode its total_checkmoney values
            // may already have been replaced.
            BudgetBean.check(billList, wfData);
        } catch (Exception e) {
            throw e;
        }


    }

    /**
     * 编号
     *
     * @param billtype_code String
     * @return String
     * @throws Exception
     */
    public String getBill_no(String billtype_code) throws Exception {
        String str = null;
        try {
            // Wraps any service error in a fixed message, so a failed number request stops the
            // caller.
            str = BudgetBean.getBill_no(billtype_code);
        } catch (Exception e) {
            throw new Exception("获得单据号失败！");
        }
        return str;
    }

    /**
     *
     * 转换单据类型
     *
     * @param billType String
     * @return String
     */
    public String getBill_type(String billType) {
        String bill_type = null;
        // Maps three groups of four codes to one code per group; for example "122" falls in the
        // second group and returns "171". Any other code returns null, and a null billType throws
        // NullPointerException.
        if (billType.equalsIgnoreCase("111") || billType.equalsIgnoreCase("112") ||
            billType.equalsIgnoreCase("113") || billType.equalsIgnoreCase("114")) {
            bill_type = "161";
        } else if (billType.equalsIgnoreCase("121") ||
                   billType.equalsIgnoreCase("122") ||
                   billType.equalsIgnoreCase("123") ||
                   billType.equalsIgnoreCase("124")) {
            bill_type = "171";
        } else if (billType.equalsIgnoreCase("131") ||
                   billType.equalsIgnoreCase("132") ||
                   billType.equalsIgnoreCase("133") ||
                   billType.equalsIgnoreCase("134")) {
            bill_type = "181";
        }
        // Same mapping as getVouBillType, which repeats this logic.
        return bill_type;
    }

    /**
     *
     * 通过面板构建数据单
     *
     * @param card FInputPanel
     * @return List
     * @throws Exception
     */
    public List createBG(FInputPanel card) throws Exception {
        // Starts with one empty record so the branch expansion has a base to clone. With no tree
        // controls the result stays a single record holding only the plain field values.
        List list = new ArrayList();
        // The seed record is what every expanded record is cloned from, so removing it would leave
        // the expansion with nothing to copy.
        list.add(new XMLData());
        try {
            // 构造分支条件
            createBG(0, UITools.getControlByType(card, "treeassist"), list);
            // 填充数据
            for (int i = 0; i < list.size(); i++) {
                // Every record gets the same plain field values; only the tree-assist fields
                // differ between records.
                List list_text = card.getSubControls();
                for (int j = 0; j < list_text.size(); j++) {
                    // Compares the control's simple class name, so only a class named exactly
                    // FTreeAssistInput (any package) is skipped here.
                    int a = list_text.get(j).getClass().getName().lastIndexOf(".") +
                            1;
                    String control_name = list_text.get(j).getClass().getName().
                                          substring(a);
                    if (control_name.equalsIgnoreCase("FTreeAssistInput")) {
                        continue;
                    }else{
                        // Reads id and value through reflection, so every sub-control that is not
                        // skipped must have public no-argument getId and getValue methods, or
                        // NoSuchMethodException aborts the build.
                        Method getId = list_text.get(j).getClass().getMethod("getId",null);
                        Method getValue = list_text.get(j).getClass().getMethod("getValue",null);
                        Object controlId=getId.invoke(list_text.get(j),null);
                        Object controlValue=getValue.invoke(list_text.get(j),null);
                        // Controls with no id or no value add nothing, so such a field is absent
                        // from every record rather than stored as null.
                        if(controlId==null || controlValue==null){
                            continue;
                        }
                        String name=controlId.toString();
                        String value=controlValue.toString();
                        ((XMLData)list.get(i)).put(name,value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return list;
    }

    /**
     *
     * 构建分支
     *
     * @param currentNo int
     * @param controls List
     * @param data List
     * @throws Exception
     */
    private void createBG(int currentNo, List controls, List data) throws
            Exception {
        try {
            // Stops when currentNo reaches the control count, so recursion depth equals the number
            // of tree-assist controls.
            if (currentNo < controls.size()) {
                FTreeAssistInput control = (
                        FTreeAssistInput) controls.get(currentNo);
                String id = control.getId();
                // Derives sibling keys by replacing each "_id" in the control id; an id such as
                // "x_id" also fills "x_name" and "x_code".
                String name = id.replaceAll("_id", "_name");
                String code = id.replaceAll("_id", "_code");
                // An empty or null value leaves the record list unchanged and moves on to the next
                // control.
                if (((FTreeAssistInput) controls.get(currentNo)).getValue() ==
                    null ||
                    ((FTreeAssistInput) controls.get(currentNo)).getValue().
                    toString().
                    equalsIgnoreCase("")) { // 责任中心为空，返回该责任中心的下一个分支
                } else if (( (FTreeAssistInput) controls.get(currentNo)).getAllSelectedDatas() != null) {
                    // 获取该责任中心下的所有条线
                    List list_current_data = ( (FTreeAssistInput) controls.get(
                            currentNo)).getAllSelectedDatas();
                    // 将该责任中心的数据与父责任中心的数据组合
                    List list_data = new ArrayList();
                    // Builds a cross product: two records and three selections give six records,
                    // grouped by selection because the selection loop is outer.
                    for (int j = 0; j < list_current_data.size(); j++) {
                        for (int i = 0; i < data.size(); i++) {
                            // Each combination clones its parent record, so filling one branch
                            // does not change the others.
                            XMLData xml = (XMLData) ( (XMLData) data.get(i)).clone();
                            XMLData cdata = (XMLData) list_current_data.get(j);
                            xml.put(id, cdata.get("chr_id"));
                            xml.put(name, cdata.get("chr_name"));
                            xml.put(code, cdata.get("chr_code"));
                            list_data.add(xml);
                        }
                    }
                    // The list passed in is changed in place, so the caller's list reference sees
                    // the expanded records; a non-null but empty selection list empties it.
                    data.clear();
                    data.addAll(list_data);
                }
                // 递归
                currentNo++;
                // Moves to the next control whether or not this one expanded the list.
                createBG(currentNo, controls, data);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取凭证类型
     *
     * @param billType String
     * @return String
     */
    public String getVouBillType(String billType) {
        String bill_type = null;
        // Same mapping as getBill_type: groups of four codes map to "161", "171" or "181", any
        // other code gives null.
        if (billType.equalsIgnoreCase("111") || billType.equalsIgnoreCase("112") ||
            billType.equalsIgnoreCase("113") || billType.equalsIgnoreCase("114")) {
            bill_type = "161";
        } else if (billType.equalsIgnoreCase("121") ||
                   billType.equalsIgnoreCase("122") ||
                   billType.equalsIgnoreCase("123") ||
                   billType.equalsIgnoreCase("124")) {
            bill_type = "171";
        } else if (billType.equalsIgnoreCase("131") ||
                   billType.equalsIgnoreCase("132") ||
                   billType.equalsIgnoreCase("133") ||
                   billType.equalsIgnoreCase("134")) {
            bill_type = "181";
        }
        return bill_type;
    }

    /**
     *
     * 获取所有文号
     *
     * @return Vector
     * @throws Exception
     */
    public Vector getFileNo() throws Exception {
        Vector vector = new Vector();
        try {
            // A leading empty entry is added before the names, so the first choice is blank.
            vector.add("");
            // Takes distinct file names from bills whose billtype_code differs from 141.
            String sql = "select distinct t.file_name from budget_voucher_bill t where t.billtype_code<>141";
            List list = BudgetBean.getBudget(sql,null).getRecordList();
            for (int i = 0; list != null && i < list.size(); i++) {
                // Null file names are skipped, so only non-null names follow the blank entry.
                if ( ( (XMLData) list.get(i)).get("file_name") != null) {
                    vector.add( ( (XMLData) list.get(i)).get("file_name").toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("获取文号失败！");
        }
        return vector;
    }

    /**
     *
     * 执行工作流的SQL
     *
     * @param module_id String
     * @param status String
     * @return String
     * @throws Exception
     */
    public String getWfSql(String module_id, String status) throws Exception {
        String sql = null;
        try {
            // 获取工作流SQL
            String sql1 = BudgetBean.getTaskWithRightBySql(module_id, status,
                    "BUDGET_VOUCHER");
            // 忽略db_link
            sql1 = sql1.replaceAll("@db_link", "");
            // Every "@db_link" is removed from the service SQL, and the result is appended right
            // after the caller's condition in the list queries. A null from the service would
            // throw NullPointerException here.
            sql = sql1;
        } catch (Exception e) {
            throw e;
        }

        return sql;
    }

    /**
     *
     * 获取金额单位
     *
     * @return String
     * @throws Exception
     */
    public String getUnit() throws Exception {
        String a = null;
        try {
            // Passes through the service value; any failure becomes a fixed-message exception.
            a = BudgetBean.getUnit();
        } catch (Exception e) {
            throw new Exception("获取金额单位有误！");
        }
        return a;
    }

    /**
     *
     * 是否在修改资金池后修改分配单
     *
     * @return String
     * @throws Exception
     */
    public String getIsMod() throws Exception {
        String a = null;
        try {
            a = BudgetBean.getIsMod();
        } catch (Exception e) {
            throw new Exception("获取金额单位有误！");
        }
        return a;
    }

    /**
     *
     * 获取分配单驳回次数
     *
     * @return int
     * @throws Exception
     */
    public int getHoldNum() throws Exception {
        int a = 0;
        try {
            // The service returns text, which is parsed as an int; a non-numeric value or a
            // service failure both end in the same fixed-message exception.
            a = Integer.valueOf(BudgetBean.getHoldNum()).intValue();
        } catch (Exception e) {
            throw new Exception("获取金额单位有误！");
        }
        return a;
    }

    /**
     *
     * 获取选中单据的工作流数据
     *
     * @param bgMain BGPanel
     * @param vw_bill_name String
     * @return XMLData
     * @throws Exception
     */
    public XMLData getwfData(BGPanel bgMain,String vw_bill_name) throws Exception {
        XMLData wfData = new XMLData();
        List wfList = new ArrayList();
        // Uses the rows currently selected in the panel's bill table; with none selected the
        // result has an empty "row" list.
        List bill = bgMain.billTable.getSelectedData();
        for (int i = 0; i < bill.size(); i++) {
            // Reloads each bill first; if bill_status is "0" the whole call stops, and the message
            // gives the 1-based position, so the third selected bill is reported as 3.
            if(getBillById( ( (XMLData) bill.get(i)).get("b_voubill_id").toString(),
                               "001",vw_bill_name).get("bill_status").toString().equalsIgnoreCase("0")){
                throw new Exception(new StringBuffer("你选择的第").append(i+1).append("条数据已经被删除或已作废！").toString());
            }
            // Collects all valid details of each remaining bill into one flat list, keeping bill
            // order.
            XMLData detailData = getDetail( ( (XMLData) bill.get(i)).get("b_voubill_id").toString(), null,"",bgMain.vw_name);
            List detailList = (List) detailData.get("row");
            for (int j = 0; j < detailList.size(); j++) {
                wfList.add(detailList.get(j));
            }
        }
        wfData.put("row", wfList);
        wfData.put("module_id", bgMain.getModuleID());
        return wfData;
    }

    public XMLData getwfData(List bill,String moduleId,String vw_name) throws Exception {
        XMLData wfData = new XMLData();
        List wfList = new ArrayList();
        for (int i = 0; i < bill.size(); i++) {
            // Same detail collection without the bill_status check, for callers that already hold
            // the bill list.
            XMLData detailData = getDetail( ( (XMLData) bill.get(i)).get("b_voubill_id").toString(), null,"",vw_name);
            List detailList = (List) detailData.get("row");
            for (int j = 0; j < detailList.size(); j++) {
                wfList.add(detailList.get(j));
            }
        }
        wfData.put("row", wfList);
        wfData.put("module_id", moduleId);
        return wfData;
    }

    /**
     *
     * 根据文号获取原件
     *
     * @param file_id String
     * @return String[]
     */
    public String[] getOBByFileId(String file_id) {
        // Returns null if anything fails before the array is created, such as creating folders or
        // the service call.
        String[] str = null;
        try {
            // 创建临时文件夹
            File dir = new File(milatec);
            //如果不存在则新建文件夹
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 设置路径
            String filePath = new StringBuffer(milatec).append(System.
                                                                 getProperty(
                    "file.separator")).append("obtemp").toString();
            // Downloads go into the obtemp subfolder under the base directory, the same folder
            // saveOB uploads from.
            File file_dir = new File(filePath);
            //如果不存在则新建文件夹
            if (!file_dir.exists()) {
                file_dir.mkdirs();
            }

            // 获取数据
            List list = BudgetBean.getOBByFileId(file_id);
            // 创建原件
            str = new String[list.size()];
            // For each record the name is still listed when its blob is null, so the returned
            // array can name a file that was not written.
            if(list!=null && list.size()>0){
                for (int i = 0; i < list.size(); i++) {
                    XMLData data = (XMLData) list.get(i);
                    byte[] blobByte = (byte[]) data.get("ob");
                    // An existing file with the same name.type is overwritten by FileOutputStream.
                    if (blobByte != null) {
                        // 创建本地文件
                        File file = new File(new StringBuffer(filePath).append(System.
                                getProperty("file.separator")).append(data.get(
                                "ob_name").toString()).append(".").append(data.
                                get("ob_type").toString()).toString());
                        // 写入到本地文件
                        OutputStream fs = new FileOutputStream(file);
                        fs.write(blobByte);
                        fs.flush();
                        fs.close();
                    }
                    // Each entry is "ob_name.ob_type", the same form addOB returns and deleteFile
                    // and openFile expect.
                    StringBuffer sb = new StringBuffer();
                    sb.append(data.get("ob_name").toString());
                    sb.append(".");
                    sb.append(data.get("ob_type").toString());
                    str[i] = sb.toString();
                }
                return str;
            }
        } catch (Exception e) {
            // Errors are printed and not rethrown, so the caller may get null or an array with
            // trailing nulls when a write fails partway.
            e.printStackTrace();
        }
        return str;
    }

    /**
     *
     * 获取本地文件
     *
     * @return String[]
     */
    public String[] getTempFile() {
        // If the folder is missing, listFiles returns null and the resulting exception is
        // swallowed, so the caller gets the empty array.
        String[] str = new String[0];
        try {
            // 获取本地文件
            File[] file = new File(new StringBuffer(milatec).append(System.
                    getProperty("file.separator")).append("obtemp").toString()).listFiles();
            // 收集文件名
            str = new String[file.length];
            for (int i = 0; i < file.length; i++) {
                str[i] = file[i].getName();
            }
            return str;
        } catch (Exception e) {
        }
        return str;
    }

    /**
     *
     * 根据主键获取原件
     *
     * @param ob_id String
     */
    public void getOBById(String ob_id) {
        try {
            // 获取数据
            XMLData data = BudgetBean.getOBById(ob_id);
            // 创建原件
            byte[] blobByte = (byte[]) data.get("ob");
            // A null blob writes nothing and creates no folders.
            if (blobByte != null) {
                // 创建临时文件夹
                File dir = new File(milatec);
                //如果不存在则新建文件夹
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // 设置路径
                String filePath = new StringBuffer(milatec).append(System.
                        getProperty(
                                "file.separator")).append("obtemp").toString();
                File file_dir = new File(filePath);
                //如果不存在则新建文件夹
                if (!file_dir.exists()) {
                    file_dir.mkdirs();
                }

                // 创建本地文件
                File file = new File(new StringBuffer(filePath).append(System.
                        getProperty("file.separator")).append(data.get(
                                "ob_name").toString()).append(".").append(data.
                        get("ob_type").toString()).
                                     toString());
                // 写入到本地文件
                OutputStream fs = new FileOutputStream(file);
                fs.write(blobByte);
                fs.flush();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * 保存原件文件到数据库
     *
     * @param file_id String
     * @throws Exception 保存原件失败
     */
    public void saveOB(String file_id) throws Exception {
        try {
            // 待插入的数据
            List list = new ArrayList();
            // 获取本地临时文件
            File[] file = new File(new StringBuffer(milatec).append(System.
                    getProperty(
                            "file.separator")).append("obtemp").toString()).
                          listFiles();
            // Uploads every entry in obtemp, including files from earlier downloads, so the folder
            // contents become the new set of originals.
            for (int i = 0; i < file.length; i++) {
                // 读取本地文件
                InputStream is = new FileInputStream(file[i]);
                // The buffer is sized with available() and filled by one read call, so each file
                // is read in a single pass.
                byte[] blobByte = new byte[is.available()];
                is.read(blobByte);
                // getName never contains the separator, so s is -1 and ob_name starts at position
                // 0.
                int s = file[i].getName().lastIndexOf(System.getProperty(
                        "file.separator"));
                int e = file[i].getName().lastIndexOf(".");
                // Splits at the last dot, so "a.b.pdf" gives name "a.b" and type "pdf"; a name
                // without a dot makes substring throw and the save fails.
                String ob_name = file[i].getName().substring(s + 1, e);
                String ob_type = file[i].getName().substring(e + 1);
                XMLData data = new XMLData();
                data.put("file_id", file_id);
                data.put("ob_type", ob_type);
                data.put("ob_name", ob_name);
                data.put("ob", blobByte);

                is.close();

                list.add(data);
            }
            // 删除原有数据库文件，插入到数据库
            BudgetBean.deleteOBById(file_id);
            // The old originals for file_id are deleted before this insert, so this is a full
            // replacement; an empty folder removes them all. Failures become a fixed-message
            // exception.
            BudgetBean.insertOB(list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("保存原件失败！");
        }
    }

    /**
     *
     * 删除所有临时文件
     */
    public void deleteAllFile() {
        try {
            File file = new File(new StringBuffer(milatec).append(System.
                                 getProperty("file.separator")).append("obtemp").toString());
            // Deletes each entry, then the folder; File.delete reports failure only by its return
            // value, which is ignored.
            if (file.exists()) {
                File[] subfile = file.listFiles();
                for (int i = 0; i < subfile.length; i++) {
                    subfile[i].delete();
                }
            }
            // Removes the obtemp folder itself; the base directory stays.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * 删除临时文件
     *
     * @param name String
     * @throws Exception
     */
    public void deleteFile(String name) throws Exception {
        try {
            File file = new File(new StringBuffer(milatec).append(System.
                    getProperty("file.separator")).append("obtemp").
                    append(System.
                               getProperty("file.separator")).append(name).
                    toString());
            // name is the bare "name.type" inside obtemp; a missing file is simply ignored.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("删除临时文件失败！");
        }
    }

    /**
     *
     * 添加原件
     *
     * @param frame JDialog
     * @return String
     * @throws Exception
     */
    public String addOB(JDialog frame) throws Exception {
        String name = null;
        // 打开文件选择对话框
        JFileChooser jFileChooser = new JFileChooser(System.getProperty(
                "user.dir"));
        // The chooser opens in the process working directory; the temp folders below are created
        // even when the user cancels.
        int a = jFileChooser.showOpenDialog(frame);
        // 创建临时文件夹
        File dir = new File(milatec);
        //如果不存在则新建文件夹
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // 设置路径
        String filePath = new StringBuffer(milatec).append(System.
                                                             getProperty(
                "file.separator")).append("obtemp").toString();
        File file_dir = new File(filePath);
        //如果不存在则新建文件夹
        if (!file_dir.exists()) {
            file_dir.mkdirs();
        }

        // 如果选择了文件
        if (a == JFileChooser.APPROVE_OPTION) {
            try {
                File selectedFile = jFileChooser.getSelectedFile();
                name = selectedFile.getName();
                // The name must contain a dot with non-blank text on both sides, or an exception
                // is thrown before anything is copied.
                int index = name.lastIndexOf(".");
                if (index == -1) {
                    throw new Exception("无效文件！");
                }
                String filename = name.substring(0, index);
                String type = name.substring(index + 1);
                if (filename.trim().equalsIgnoreCase("") ||
                    type.trim().equalsIgnoreCase("")) {
                    throw new Exception("文件名无效！");
                }

                // 创建本地文件
                File file = new File(new StringBuffer(milatec).append(System.
                        getProperty("file.separator")).append("obtemp").
                        append(System.
                               getProperty("file.separator")).append(name).
                        toString());
                int rs = 0;
                // An existing file of the same name asks whether to overwrite, and only a result
                // of 1 proceeds.
                if (file.exists()) {
                    MessageBox box = new MessageBox("原件已经存在，是否覆盖？",
                            2, 1);
                    box.show();
                    // Any other answer skips the copy but still returns the name, so the caller
                    // cannot tell from the result whether the file was replaced.
                    rs = box.result;
                } else {
                    file.createNewFile();
                    rs = 1;
                }
                // rs is 1 either from the dialog or because a new empty file was just created.
                if (rs == 1) {
                    InputStream is = new FileInputStream(selectedFile);
                    FileOutputStream fs = new FileOutputStream(file);

                    // Copies with one available()-sized buffer and a single read, the same
                    // approach saveOB uses.
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);

                    fs.write(buffer);
                    fs.flush();
                    is.close();
                    fs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        // Returns null when the dialog was not approved, otherwise the selected file's name.
        return name;
    }

    /**
     *
     * 打开本地文件
     *
     * @param name String
     */
    public void openFile(String name) {
        try {
            String a = new StringBuffer(milatec).append(System.
                                                                getProperty(
                    "file.separator")).append("obtemp").toString();
            // Hands the quoted path to the Windows command interpreter, which opens the file with
            // its associated program; IO errors are only printed.
            Runtime.getRuntime().exec(new StringBuffer("cmd /c  \"").append(a).append(System.getProperty("file.separator")).append(name).append("\"").toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * 获取某一预算凭证由某种条件构成的数据的被控制数据
     *
     * @param from_ctrlid String
     * @param to_ctrlid String
     * @param tyoe_code String
     * @param isBudget boolean
     * @return List
     * @throws Exception
     */
    public List getCtrledVoucher(String from_ctrlid, String to_ctrlid,
                                 String tyoe_code, boolean isBudget) throws
            Exception {
        List list = null;
        try {
            // Delegates the controlled-voucher lookup with all arguments passed through unchanged.
            list = BudgetBean.getCtrledVoucher(from_ctrlid, to_ctrlid, tyoe_code,
                                               isBudget);
        } catch (Exception e) {
            throw e;
        }
        return list;
    }

    /**
     *
     * 获取当前用户指定单据的字段
     *
     * @param billtype_code String
     * @return List
     * @throws Exception
     */
    public List getFieldByBilltype(String billtype_code) throws Exception {
        List list = null;
        try {
            String user_id = Global.getUserId();
            // Joins the user's field settings with the bill-type mapping for the current user and
            // set year, so only fields linked to billtype_code come back.
            String sql = new StringBuffer(
                    "select f.chr_id,f.chr_name,f.chr_code,f.user_id,f.width,f.set_year,b.id,b.billtype_code from BUDGET_FIELD f,BUDGET_FIELD_BILLTYPE b where f.user_id='").
                         append(user_id).append("' and f.set_year='").append(Global.
                            getSetYear()).append("' and ").
                         append("f.chr_id=b.chr_id and b.billtype_code='").
                         append(billtype_code).append("'").toString();
            list = BudgetBean.getBudget(sql,null).getRecordList();
        } catch (Exception e) {
            throw e;
        }
        return list;
    }

    /**
     *
     * 获取当前用户的所有字段（指定年份）
     *
     * @return List
     * @throws Exception
     */
    public List getField() throws Exception {
        List list = null;
        try {
            String user_id = Global.getUserId();
            // Returns every field of the current user for the set year, ordered by chr_code;
            // setDetailTable numbers its columns in this order.
            String sql = new StringBuffer(
                    "select f.chr_id,f.chr_name,f.chr_code,f.user_id,f.width,f.set_year from BUDGET_FIELD f where f.user_id='").
                         append(user_id).append("' and f.set_year='").append(Global.
                    getSetYear()).append("' order by chr_code").toString();
            list = BudgetBean.getBudget(sql,null).getRecordList();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("获取当前用户字段失败！");
        }
        return list;
    }

    /**
     *
     * 保存字段
     *
     * @param new_list List
     * @param mod_list List
     * @param del_list List
     * @throws Exception
     */
    public void saveField(List new_list, List mod_list, List del_list) throws
            Exception {
        try {
            // Passes new, modified and deleted lists in that order; any failure becomes a
            // fixed-message exception.
            BudgetBean.saveField(new_list, mod_list, del_list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("保存字段失败！");
        }
    }

    /**
     *
     * 保存字段单据类型
     *
     * @param list List
     * @param del_list List
     * @throws Exception
     */
    public void saveFieldBilltype(List list, List del_list) throws Exception {
        try {
            // Passes the save list and the delete list to the service; any failure becomes a
            // fixed-message exception.
            BudgetBean.saveFieldBillType(list, del_list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("保存失败！");
        }
    }

    /**
     *
     * 设置明细表
     *
     * @param table FListPanel[]
     */
    public void setDetailTable(FListPanel[] table) {
        try {
            // 获取当前用户的所有字段（指定年份）
            List list = getField();
            // With no configured fields, no columns are added.
            if (list == null || list.size() < 1) {
                return;
            }
            if (table != null) {
                for (int i = 0; i < table.length; i++) {
                    for (int j = 0; j < list.size(); j++) {
                        XMLData data = (XMLData) list.get(j);
                        String name = data.get("chr_name").toString();
                        // Width must parse as an integer; a bad value stops the loop, leaving the
                        // columns added so far, and the error is only printed.
                        int width = Integer.valueOf(data.get("width").toString()).
                                    intValue();
                        FBaseTableColumn column = new FBaseTableColumn();
                        // Ids run "hode1", "hode2" and so on in chr_code order; setShowField finds
                        // these columns by the "hode" prefix and matches them by title.
                        column.setId(new StringBuffer("hode").append(j + 1).
                                     toString());
                        column.setTitle(name);
                        column.setWidth(width);
                        column.setEditable(false);
                        // Every added column starts hidden and read-only until setShowField shows
                        // the ones for a bill type.
                        column.setVisible(false);
                        table[i].addControl(column);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     *
     * 设置特定单据的明细字段
     *
     * @param billtype_code String
     * @param table FListPanel[]
     * @throws Exception
     */
    public void setShowField(String billtype_code, FListPanel[] table) throws
            Exception {
        // 获取当前用户指定单据的字段
        List list = getFieldByBilltype(billtype_code);
        // A null table array does nothing, but the field lookup has already run.
        if (table != null) {
            for (int i = 0; i < table.length; i++) {
                // 隐藏所有列
                FBaseTableColumn[] show_column = table[i].getShowColumns();
                for (int j = 0; j < show_column.length; j++) {
                    // Takes the first four characters of the id, so an id shorter than four
                    // characters throws StringIndexOutOfBoundsException.
                    String name = show_column[j].getId().substring(0, 4);
                    if (name.equalsIgnoreCase("hode")) {
                        show_column[j].setVisible(false);
                    }
                }
                // 显示所要显示的列
                FBaseTableColumn[] column = table[i].getHideColumns();
                for (int j = 0; list != null && j < list.size(); j++) {
                    XMLData data = (XMLData) list.get(j);
                    String name = data.get("chr_name").toString();
                    for (int k = 0; column != null && k < column.length; k++) {
                        // Columns are matched by title against chr_name, case-insensitive, so two
                        // fields with the same name show every column with that title.
                        if (column[k].getTitle().equalsIgnoreCase(name)) {
                            column[k].setVisible(true);
                        }
                    }
                }
            }
        }
        return;
    }

    /**
     *
     * 获取被修改过的DTO
     *
     * @param module_id String
     * @param op_type String
     * @param id String
     * @return BudgetDTO
     */
    public com.milatec.budget.frame.dto.BudgetDTO getOldDTO(String module_id,
            String op_type, String id) {
        BudgetDTO dto = null;
        try {
            // Any service failure is dropped and null is returned, so null means either no DTO or
            // an error.
            dto = BudgetBean.getOldDTO(module_id, op_type, id);
        } catch (Exception ex) {
            ;
        }
        return dto;
    }

    /**
     * @param module_id String
     * @return XMLData
     */
    public XMLData getTask(String module_id) {
        XMLData data = null;
        try {
           // Errors are printed and null is returned, so callers must handle a null task.
           data = BudgetBean.getTask(module_id);
        }
        catch (Exception ex) {
           ex.printStackTrace();
        }
        return data;
    }

    /**
     * 获取当前用户有权限的单据摘要
     * @return Vector
     * @throws Exception
     */
    public Vector getSummary() throws Exception{
        Vector vector=null;
        try{
            // Rethrows the service's exception unchanged, unlike the fixed-message wrappers
            // elsewhere.
            vector=BudgetBean.getSummary();
        }
        catch(Exception e){
            throw e;
        }
        return vector;
    }


}
