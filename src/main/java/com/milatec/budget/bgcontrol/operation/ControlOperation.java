/*
 * Builds SQL over the budget-control views and passes it to an IBudget service to get paged bill
 * lists, single bills, detail rows and bill types. New, changed and deleted detail rows go to an
 * IControl service to be saved. Both services come from Spring bean factories in the constructor,
 * and the budget one can be replaced later through setBudgetBean. getBill gets per-status filters
 * through getWfSql and keeps them in the caller's condSql map. showDetail fills a lower list panel
 * from the row selected in an upper one, using getDetail.
 */
package com.milatec.budget.bgcontrol.operation;

import com.milatec.budget.bgcontrol.ibs.IControl;
import com.milatec.budget.input.ibs.IBudget;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.springframework.beans.factory.BeanFactory;

public class ControlOperation
{
  private IBudget BudgetBean = null;
  private IControl controlBean = null;
  /**
   * Used only by showDetail, to set the lower table's visible columns for a bill type.
   */
  private InputOperation op = new InputOperation();

  /**
   * Loads the two Spring configurations from their classpath XML files and looks up one service in
   * each; a lookup failure propagates out of the constructor.
   */
  public ControlOperation() {
    BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/budget/input/conf/budgetconf.xml");

    this.BudgetBean = ((IBudget)factory.getBean("bg.budgetService"));

    factory = BeanFactoryUtil.getBeanFactory("com/milatec/budget/bgcontrol/conf/controlconf.xml");

    this.controlBean = ((IControl)factory.getBean("bg.controlService"));
  }

  /**
   * Replaces only the budget service used for queries; the control service keeps the one looked up
   * in the constructor.
   */
  public void setBudgetBean(IBudget BudgetBean)
  {
    this.BudgetBean = BudgetBean;
  }

  /**
   * Returns one page of bills plus a total count, both run through getBudget. condSql works as a
   * cache keyed by status: a missing entry is filled from getWfSql and stays in the caller's map
   * for later calls. condition is appended right after the set_year test, so it must be empty or
   * start with a connector such as and.
   */
  public XMLData getBill(int pageIndex, int pageRows, String condition, String module_id, String status, String[] all_status, XMLData condSql)
    throws Exception
  {
    XMLData data = null;
    String sql = "";
    String[] subsql = new String[all_status.length];
    String union_subsql = "";
    String countSql = "";
    // status "000": union the bills of every status from all_status[1] on
    if (status.equalsIgnoreCase("000")) {
      // Index 0 of all_status is skipped, so subsql[0] stays unused in this branch; if all_status
      // has length 1 the union stays empty.
      for (int i = 1; i < all_status.length; i++) {
        if (condSql.get(all_status[i]) == null) {
          condSql.put(all_status[i], getWfSql(module_id, all_status[i]));
        }
        subsql[i] = new StringBuffer().append("select t.* from (").append("select distinct b_voubill_id,a.rg_code,'").append(all_status[i]).append("' status,").append("a.b_voubill_no,").append("a.budgettype_code as billtype_code,").append("a.billtype_name,").append("a.file_title,").append("a.file_id,").append("a.bill_create_date as create_date,").append("a.bill_create_user as create_user,").append("a.bill_lasest_op_date as lasest_op_date,").append("a.bill_latest_op_user as latest_op_user,").append("a.create_user_name,").append("a.latest_op_user_name,").append("a.print_date,").append("a.print_user,").append("a.bill_status,").append("a.print_status,").append("a.input_type,").append("a.import_type,").append("a.total_money,").append("a.total_checkmoney,").append("a.remark from VW_BUDGET_CONTROL").append(" a where a.set_year='").append(Global.clientContext.getAttribute("set_year")).append("' ").append(condition).append(condSql.get(all_status[i]).toString()).append(") t ").toString();

        // The subquery for i == 1 seeds the union and each later one is joined with union, so
        // statuses at indexes 1 to 3 give three subqueries and two union keywords.
        if (i > 1)
          union_subsql = new StringBuffer().append(union_subsql).append(" union ").append(subsql[i]).toString();
        else {
          union_subsql = subsql[i];
        }
      }
      // rownum is assigned after sorting, and the page keeps ids above (pageIndex-1)*pageRows up
      // to pageIndex*pageRows; pageIndex 3 with pageRows 20 keeps ids 41 to 60, so pageIndex
      // counts from 1.
      sql = new StringBuffer().append("select b.* from (select p.*,rownum as id from (").append(union_subsql).append(" order by billtype_code,b_voubill_no)").append(" p)").append(" b").append(" where b.id>").append((pageIndex - 1) * pageRows).append(" and b.id<=").append(pageIndex * pageRows).toString();

      // The count runs over the unpaged union, so the total covers every page.
      countSql = new StringBuffer().append("select count(*) from (").append(union_subsql).append(")").toString();
    }
    else
    {
      if (condSql.get(status) == null) {
        condSql.put(status, getWfSql(module_id, status));
      }
      // Single-status query; unlike the union branch it also selects set_year and qualifies
      // b_voubill_id with the alias.
      subsql[0] = new StringBuffer().append("select t.* from (").append("select distinct a.b_voubill_id,a.set_year,a.rg_code,'").append(status).append("' status,").append("a.b_voubill_no,").append("a.budgettype_code as billtype_code,").append("a.billtype_name,").append("a.file_title,").append("a.file_id,").append("a.bill_create_date as create_date,").append("a.bill_create_user as create_user,").append("a.bill_lasest_op_date as lasest_op_date,").append("a.bill_latest_op_user as latest_op_user,").append("a.create_user_name,").append("a.latest_op_user_name,").append("a.print_date,").append("a.print_user,").append("a.bill_status,").append("a.print_status,").append("a.input_type,").append("a.import_type,").append("a.total_money,").append("a.total_checkmoney,").append("a.remark from VW_BUDGET_CONTROL").append(" a where a.set_year='").append(Global.clientContext.getAttribute("set_year")).append("' ").append(condition).append(condSql.get(status)).append(") t ").toString();

      sql = new StringBuffer().append("select b.* from (select p.*,rownum as id from (").append(subsql[0]).append(" order by billtype_code,b_voubill_no)").append(" p)").append(" b").append(" where b.id>").append((pageIndex - 1) * pageRows).append(" and b.id<=").append(pageIndex * pageRows).toString();

      countSql = new StringBuffer().append("select count(*) from (").append(subsql[0]).append(")").toString();
    }

    // Any failure from getBudget is replaced by an exception with a fixed message, and the
    // original is not attached as its cause.
    try
    {
      data = this.BudgetBean.getBudget(sql, countSql);
      return data;
    } catch (Exception e) {
      throw new Exception("获取数据失败！"); }
  }

  public String getWfSql(String module_id, String status)
    throws Exception
  {
    String sql = null;
    try {
      String sql1 = this.BudgetBean.getTaskWithRightBySql(module_id, status, "BUDGET_CONTROL");
      // replaceAll takes a regular expression, but @db_link has no special characters, so it is
      // matched literally. A null result from the service makes this line throw.
      sql = sql1.replaceAll("@db_link", "");
    }
    catch (Exception e)
    {
      throw e;
    }
    return sql;
  }

  /**
   * Saves a bill with its detail rows; all rows go in as new rows, and null is passed for the
   * modified and deleted sets. A null bill or a null or empty list is rejected before anything is
   * saved.
   */
  public void save(XMLData billData, List list)
    throws Exception
  {
    try
    {
      if ((billData == null) || (list == null) || (list.size() <= 0)) {
        throw new Exception("明细不能为空！");
      }
      XMLData wfData = new XMLData();
      wfData.put("row", list);

      this.controlBean.saveControl(billData, wfData, null, null);
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * modData must not be null because its record list is read at once; delData goes to saveControl
   * unchanged.
   */
  public void modify(XMLData billData, XMLData modData, XMLData delData)
    throws Exception
  {
    try
    {
      List list_mod = new ArrayList();
      List list_new = new ArrayList();

      List listdemod = modData.getRecordList();
      // Rows that already carry a b_vou_id are treated as modified and rows without one as new, so
      // each row lands in exactly one of the two lists.
      for (int i = 0; i < listdemod.size(); i++) {
        if (((XMLData)listdemod.get(i)).get("b_vou_id") != null)
          list_mod.add(listdemod.get(i));
        else {
          list_new.add(listdemod.get(i));
        }
      }

      XMLData data_mod = new XMLData();
      data_mod.put("row", list_mod);
      XMLData data_new = new XMLData();
      data_new.put("row", list_new);

      this.controlBean.saveControl(billData, data_new, data_mod, delData);
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * status is not checked; it is echoed back as a literal status column on the row.
   */
  public XMLData getBillById(String b_voubill_id, String status)
    throws Exception
  {
    XMLData data = null;

    String sql = new StringBuffer().append("select v.*,'").append(status).append("' status from ").append("VW_BUDGET_CONTROL_BILL v").append(" where v.b_voubill_id='").append(b_voubill_id).append("'").toString();
    try
    {
      data = this.BudgetBean.getBudget(sql, null); } catch (Exception e) {
      throw new Exception("获取数据失败！");
    }
    // Only the first row is returned; an empty result makes get(0) throw here, outside the try.
    return (XMLData)((List)data.get("row")).get(0);
  }

  /**
   * Reads the bill id and status of the upper table's current row and loads its detail rows with
   * no extra condition. It then sets the lower table's columns for the row's bill type and fills
   * in the data.
   */
  public void showDetail(FListPanel hightable, FListPanel lowtable)
    throws Exception
  {
    try
    {
      XMLData data = getDetail(hightable.getCurrentRow().get("b_voubill_id").toString(), hightable.getCurrentRow().get("status").toString(), "");

      // getDetail returns null only for a blank bill id, and the lower table is then left as it
      // was.
      if (data == null) {
        return;
      }
      String billtype_code = hightable.getCurrentRow().get("billtype_code").toString();
      this.op.setShowField(billtype_code, new FListPanel[] { lowtable });

      lowtable.setData((List)data.get("row"));
    }
    catch (Exception e1)
    {
      // Any exception in the steps above, including a missing current row or column, clears the
      // lower table and is not rethrown.
      lowtable.removeData();
    }
  }

  /**
   * Returns null for a null or empty bill id without querying. condition is appended after the id
   * test, so it must be empty or continue the where clause.
   */
  public XMLData getDetail(String b_voubill_id, String status, String condition)
    throws Exception
  {
    if ((b_voubill_id != null) && (!b_voubill_id.equalsIgnoreCase(""))) {
      XMLData data = null;

      // sql keeps only rows with is_valid '1'; sql1 is the same query without that filter.
      String sql = new StringBuffer().append("select * from ").append("VW_BUDGET_CONTROL ").append(" where is_valid='1' and b_voubill_id='").append(b_voubill_id).append("' ").append(condition).toString();

      String sql1 = new StringBuffer().append("select * from ").append("VW_BUDGET_CONTROL ").append(" where b_voubill_id='").append(b_voubill_id).append("' ").append(condition).toString();
      try
      {
        // status "103" also shows rows that are not valid
        if ((status != null) && (status.equalsIgnoreCase("103")))
        {
          data = this.BudgetBean.getBudget(sql1, null);
        }
        else
          data = this.BudgetBean.getBudget(sql, null);

      }
      catch (Exception e)
      {
        throw new Exception("获取数据失败！");
      }
      return data;
    }
    return null;
  }

  /**
   * Returns the names of the bill types registered for BUDGET_CONTROL_BILL in query order, after
   * one empty string at index 0; codes are fetched but not returned.
   */
  public Vector getBillType()
    throws Exception
  {
    Vector vector_billtype = new Vector();
    try {
      List rs = this.BudgetBean.getBillType(new StringBuffer().append("select t.billtype_name,t.billtype_code from sys_billtype t where t.table_name='").append("BUDGET_CONTROL_BILL").append("'").toString());

      vector_billtype.add("");
      for (int i = 0; i < rs.size(); i++) {
        vector_billtype.add(((XMLData)rs.get(i)).get("billtype_name"));
      }
    } catch (Exception e) {
      throw new Exception("获取单据类型失败！");
    }
    return vector_billtype;
  }
}
