/*
 * Turns budget entry-page data into workflow record lists and accounting voucher DTOs, and saves
 * or deletes vouchers through the voucher service looked up from the session. The page-level
 * methods first load every "listpanel" table of the page into the shared static tableList, then
 * walk each table row and read field values through getVlaueByControlID. That lookup either calls
 * a zero-argument getValue or getText on the control by reflection, or, for table-cell controls,
 * reads the field from a row of tableList. Because tableList, tabIndex and rowIndex are static,
 * every call shares them, and each page-level method resets them before reading.
 */
package com.milatec.budget.util;

import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.DateHandler;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: 预算管理数据交换</p>
 */
public class PfAssistantTools {
    /**
     * Written only by getVlaueByControlID when a value comes from a table row: the table's
     * position in tableList and the row number; the page-level methods reset both to -1 before
     * each pass.
     */
    private static int tabIndex = -1;
    private static int rowIndex = -1;
    /**
     * Control classes whose instances can yield a value; the lookup loop does not stop at the
     * first match, so if a control is an instance of several listed classes, the last one checked
     * sets the result.
     */
    private static Class[] controlClassArr;

    /**
     * Holds the "listpanel" controls of the page last passed to setTableList; the table branch of
     * getVlaueByControlID reads it, so it must be filled first.
     */
    private static List tableList = null;
    /**
     * Each class field starts null, so the static block loads each class once by name and caches
     * it here.
     */
    static Class assistComboBoxClass;
    static Class checkBoxClass;
    static Class comboBoxClass;
    static Class radioGroupClass;
    static Class labelClass;
    static Class textAreaClass;
    static Class textFieldClass;
    static Class treeAssistInputClass;
    static Class timeChooserClass;
    static Class baseTableColumnClass;

    //可取值的控件类型
    static {
        // If any listed class cannot be loaded, class initialization fails and no method of this
        // class can be used.
        try {
            controlClassArr = new Class[] {
                assistComboBoxClass == null ? (assistComboBoxClass = Class.forName(
                        "com.milatec.pf.dictionary.control.FAssistComboBox")):assistComboBoxClass,
                checkBoxClass == null ? (checkBoxClass = Class.forName(
                        "com.milatec.pf.control.FCheckBox")):checkBoxClass,
                comboBoxClass == null ? (comboBoxClass = Class.forName(
                        "com.milatec.pf.control.FComboBox")):comboBoxClass,
                radioGroupClass == null ? (radioGroupClass = Class.forName(
                        "com.milatec.pf.control.FRadioGroup")):radioGroupClass,
                labelClass == null ? (labelClass = Class.forName(
                        "com.milatec.pf.control.FLabel"))    :labelClass,
                textAreaClass == null ? (textAreaClass = Class.forName(
                        "com.milatec.pf.control.FTextArea")):textAreaClass,
                textFieldClass == null ? (textFieldClass = Class.forName(
                        "com.milatec.pf.control.FTextField")):textFieldClass,
                treeAssistInputClass == null ? (treeAssistInputClass = Class.forName(
                        "com.milatec.pf.dictionary.control.FTreeAssistInput")):
                        treeAssistInputClass,
                timeChooserClass == null ? (timeChooserClass = Class.forName(
                        "com.milatec.pf.control.FTimeChooser")):timeChooserClass,
                baseTableColumnClass == null ? (baseTableColumnClass = Class.forName(
                        "com.milatec.pf.control.table.FBaseTableColumn")):
                        baseTableColumnClass
            };
        } catch (ClassNotFoundException e) {
            // A static initializer cannot throw the checked ClassNotFoundException, so it is
            // rethrown as an Error.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * 从主录入页面中取得工作流VO数据字段（单表），生成该数据的字段记录，并返回
     * @param xmlData XMLData 录入页面的数据
     * @param tableName String 页面的XML中对应表的XML段 数据表名
     * @param keyName String 主键段名称
     * @param moduleId String 业务模块标识
     * @param opName String 操作名称
     * @param opRemark String 操作备注
     * @param rsMoney String 结果金额
     * @return XMLData 返回的对象
     */

    public static XMLData getWorkflowVoByXmlData(XMLData xmlData,
                                                 String tableName,
                                                 String keyName,
                                                 String moduleId,
                                                 String opName,
                                                 String opRemark,
                                                 String rsMoney) {
        // The result holds one record under the key "row", e.g. {row: {...page fields, tablename,
        // entityid, ...}}.
        XMLData retArr = new XMLData();
        XMLData workflowVO = new XMLData();
        // Page fields are copied first, so the fixed keys written below replace any page field
        // with the same name.
        workflowVO.putAll(xmlData);
        workflowVO.put("tablename", tableName); //数据表名
        workflowVO.put("entityid", xmlData.get(keyName)); //数据表的主键标识值
        workflowVO.put("moduleid", moduleId); //业务模块标识
        workflowVO.put("operation_name", opName); //操作名称
        workflowVO.put("operation_date", xmlData.get("create_date")); //操作日期
        // The original amount always comes from the page's budget_money field; the result amount
        // is whatever the caller passes.
        workflowVO.put("init_money", xmlData.get("budget_money")); //原金额
        workflowVO.put("operation_remark", opRemark); //操作备注
        workflowVO.put("result_money", rsMoney); //结果金额

        retArr.put("row", workflowVO);
        return retArr;
    }

    /**
     * 从录入页面中取得工作流VO数据字段（多表），生成该数据的字段记录，并返回
     * @param pageObj Object 页面控件对象
     * @param tableName String 数据表名
     * @param keyName String 主键段名称
     * @param moduleId String 业务模块标识
     * @param opName String 操作名称
     * @param opRemark String 操作备注
     * @param rsMoney String 结果金额
     * @return List 返回的对象
     */
    public static List getWorkflowVoByPageData(Object pageObj, String tableName,
                                               String keyName,
                                               String moduleId, String opName,
                                               String opRemark, String rsMoney) {
        // The returned list is empty when the page has no tables or an exception occurs, since
        // exceptions are only printed here; otherwise it has one element whose "row" holds one
        // record per row of every table.
        List retArr = new ArrayList();
        tabIndex = -1; //记录换列表下标值
        rowIndex = -1; //记录换列表行下标值
        int rowCount = 0; //列表的行数
        // Must run before any getVlaueByControlID call so its table branch searches this page's
        // tables.
        setTableList(pageObj);
        try {
            //遍历页面中所有列表
            if ((tableList != null) && (tableList.size() > 0)) {
                List xmlDataList = new ArrayList();
                XMLData retWfData = new XMLData();

                for (int i = 0; i < tableList.size(); i++) {
                    // Only the row number j is passed to the value lookup, not the table index i,
                    // and the lookup scans tables from the first one that has enough rows.
                    FTable table = (FTable) tableList.get(i);
                    //取得列表的行数
                    rowCount = table.getData().size();
                    //取得每行数据字段的值

                    for (int j = 0; j < rowCount; j++) {
                        XMLData workflowVO = new XMLData();
                        // Row fields go in first; the workflow keys written below overwrite any
                        // row field of the same name.
                        workflowVO.putAll((XMLData)table.getData().get(j));

                        workflowVO.put("tablename", tableName); //数据表名;
                        workflowVO.put("moduleid", moduleId); //业务模块标识
                        workflowVO.put("entityid",
                                       nullToBlank(getVlaueByControlID(pageObj,
                                keyName, j))); //数据表的主键标识值
                        workflowVO.put("operation_name", opName); //操作名称
                        workflowVO.put("operation_date",
                                       nullToBlank(getVlaueByControlID(pageObj,
                                "create_date", j))); //操作日期
                        workflowVO.put("remark",
                                       nullToBlank(getVlaueByControlID(pageObj,
                                "remark", j)));
                        workflowVO.put("init_money",
                                       nullToBlank(getVlaueByControlID(pageObj,
                                "budget_money", j).toString())); //原金额
                        workflowVO.put("operation_remark", opRemark); //操作备注
                        // "0" means the result equals the original amount: with budget_money
                        // "500", rsMoney "0" gives result_money "500", while rsMoney "300" gives
                        // "300".
                        if("0".equals(rsMoney)){
                            workflowVO.put("result_money",nullToBlank(getVlaueByControlID(pageObj,
                                "budget_money", j).toString())); //结果金额 结果和原金额值一致
                        }
                        else{
                            workflowVO.put("result_money",rsMoney); //结果金额
                        }

                        xmlDataList.add(workflowVO);
                    }

                }
                // Rows from all tables are gathered into a single list under one "row" key.
                retWfData.put("row", xmlDataList);
                retArr.add(retWfData); ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retArr;
    }

    /**
     * 从录入页面中取得业务单据VO数据字段（一条记录），生成该数据的字段记录，并返回
     *  act:动作类型
     *  add 添加业务凭证，update:修改业务凭证，del:删除业务凭证
     * @param rowData XMLData 录入页面的数据
     * @return FVoucherDTO 返回的对象
     */

    public static FVoucherDTO exeBusVouByXmlData(XMLData rowData, String act,String billType) throws Exception{
        // Bill types map by group: 111–113 give 161, 121–123 give 171, 131–133 give 181; e.g.
        // "122" gives "171". Any other value leaves the code empty.
        try {
            String billTypeCode = "";
            //根据不同的单据类型来用不同的单据类型代码:
            //161:表示预算编制单据，171:表示预算调整单据，181:表示预算追加单据
            if("111".equals(billType) || "112".equals(billType)||"113".equals(billType)){
                billTypeCode = "161";
            }
            else if("121".equals(billType) || "122".equals(billType)||"123".equals(billType)){
                billTypeCode = "171";
            }
            else if("131".equals(billType) || "132".equals(billType)||"133".equals(billType)){
                billTypeCode = "181";
            }

            //分录及栏目
            IVoucherService busVou = null;
            FVoucherDTO retDto = new FVoucherDTO();
            XMLData voucherVO = new XMLData();

            // Account-set year comes from the current session's user context, not from the row.
            voucherVO.put("set_year", SessionUtil.getUserInfoContext().getAttribute("set_year")); //帐套年度
            voucherVO.put("vou_id", rowData.get("b_vou_id")); //凭证ID标识
            voucherVO.put("is_valid", "1"); //有效标识
            voucherVO.put("is_end", "0"); //结账标识
            voucherVO.put("create_date", DateHandler.getToday()); //创建日期
            voucherVO.put("create_user", rowData.get("latest_op_user")); //录入员
            voucherVO.put("bill_date", DateHandler.getToday()); //单据日期
            voucherVO.put("billtype_code", billTypeCode); //单据类型
            // A missing adjust_way makes toString throw, which the catch below prints and
            // rethrows; a value other than "-1" or "0" leaves is_busincrease unset.
            String adjustWay = rowData.get("adjust_way").toString();
            if ("-1".equals(adjustWay)) {
                voucherVO.put("is_busincrease", "0"); //收支类型 0-支出，1-收入
            } else if ("0".equals(adjustWay)) {
                voucherVO.put("is_busincrease", "1"); //收支类型 0-支出，1-收入
            }
            voucherVO.put("set_month", "0"); //月份

            XMLData rowVO = new XMLData();
            rowVO.put("ccid", rowData.get("ccid")); //核算过会计科目
            rowVO.put("summary", rowData.get("summary")); //摘要
            rowVO.put("fromctrlid", rowData.get("sum_id")); //单据id号
            // A new random id is generated on every call, so each saved entry gets its own detail
            // id.
            rowVO.put("vou_detail_id", UUIDRandom.generate()); //凭证分录ID
            rowVO.put("vou_money", rowData.get("budget_money").toString()); //金额
            if ("-1".equals(adjustWay)) {
                rowVO.put("is_busincrease", "0"); //收支类型 0-支出，1-收入
            } else if ("0".equals(adjustWay)) {
                rowVO.put("is_busincrease", "1"); //收支类型 0-支出，1-收入
            }

            List rowList = new ArrayList();
            rowList.add(rowVO);
            voucherVO.put("row", rowList);

            //执行数据库操作

            busVou = (IVoucherService)SessionUtil.getServerBean("sys.voucherService");
            FVoucherDTO dto = new FVoucherDTO();
            dto.copy(voucherVO);

            // "del" deletes and returns null; "add" returns what the service's save returns;
            // "update" or any other act makes no service call and returns the empty DTO created
            // above.
            if ("del".equals(act)) {
                busVou.delete(dto);
                retDto = null;
            } else if ("add".equals(act)) {
                retDto = busVou.save(dto);
            } else if ("update".equals(act)) {
                ;
            }
            return retDto;

        } catch (Exception e) {
            // The error is printed and then rethrown, so callers still see the failure.
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * 从录入页面中取得业务凭证VO数据字段（多条记录），生成该数据的字段记录，并保存
     * @param pageObj Object 页面控件对象
     * @param coaId 科目ID
     */

    public static void exeBusVouByPageData(Object pageObj,String coaId)  throws Exception{
        // Saves one voucher per row of every table, one save per row; if a later row fails, the
        // rows before it have already been passed to save.
        tabIndex = -1; //记录换列表下标值
        rowIndex = -1; //记录换列表行下标值
        int rowCount = 0; //列表的行数
        setTableList(pageObj);
        try {
            //遍历页面中所有列表
            if ((tableList != null) && (tableList.size() > 0)) {

                for (int i = 0; i < tableList.size(); i++) {
                    FTable table = (FTable) tableList.get(i);
                    //取得列表的行数
                    rowCount = table.getData().size();
                    //取得每行数据字段的值
                    //添加业务凭证处理

                    for (int j = 0; j < rowCount; j++) {
                        XMLData voucherVO = new XMLData();
                        voucherVO.put("set_year", SessionUtil.getUserInfoContext().getAttribute("set_year")); //帐套年度

                        // Both vou_id and vou_detail_id are read from the b_vou_id field of the
                        // same row.
                        voucherVO.put("vou_id", nullToBlank(getVlaueByControlID(
                pageObj, "b_vou_id", j))); //凭证ID标识
                        voucherVO.put("is_valid", "1"); //有效标识
                        voucherVO.put("is_end", "0"); //结账标识
                        voucherVO.put("create_date", DateHandler.getToday()); //创建日期
                        voucherVO.put("create_user",
                                      nullToBlank(getVlaueByControlID(pageObj, "create_user", j))); //录入员
                        voucherVO.put("bill_date", nullToBlank(getVlaueByControlID(
                                pageObj, "bill_create_date", j))); //单据日期
                        // The caller's coaId becomes the voucher subtype for every row saved in
                        // this pass.
                        voucherVO.put("vou_type_id", coaId);  //子类型ID
                        // When the control is missing the value is "", so is_busincrease is left
                        // unset for that row.
                        String adjustWay = nullToBlank(getVlaueByControlID( //调整方式（-1减少或 0增加）
                                pageObj, "adjust_way", j)).toString();
                        if ("-1".equals(adjustWay)) {
                                voucherVO.put("is_busincrease", "0"); //收支类型 0-支出，1-收入
                        } else if ("0".equals(adjustWay)) {
                                voucherVO.put("is_busincrease", "1"); //收支类型 0-支出，1-收入
                        }
                        voucherVO.put("set_month", "0"); //月份

                        XMLData rowVO = new XMLData();
                        rowVO.put("ccid", nullToBlank(getVlaueByControlID(pageObj,
                                "ccid", j))); //核算过会计科目
                        rowVO.put("summary",
                                  nullToBlank(getVlaueByControlID(pageObj,
                                "summary", j))); //摘要
                        // The source id here comes from to_ctrlid, whereas the single-record
                        // version uses sum_id.
                        rowVO.put("fromctrlid", nullToBlank(getVlaueByControlID(
                                pageObj, "to_ctrlid", j))); //辅助业务id
                        rowVO.put("vou_detail_id", nullToBlank(getVlaueByControlID(
                                pageObj, "b_vou_id", j))); //凭证分录ID
                        rowVO.put("vou_money", nullToBlank(getVlaueByControlID(pageObj,
                                "budget_money", j))); //金额

                        List rowList = new ArrayList();
                        rowList.add(rowVO);
                        voucherVO.put("row", rowList);

                        //执行数据库操作

                        IVoucherService busVou = (IVoucherService)SessionUtil.getServerBean("sys.voucherService");
                        FVoucherDTO dto = new FVoucherDTO();
                        dto.copy(voucherVO);
                        busVou.save(dto);

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * 从录入页面中取得控件的值
     * @param pageObj Object 页面控件对象
     * @param controlId 控件ID
     * @param rowCount 列表中的行号
     * @return String 返回的值
     */
    public static String getVlaueByControlID(Object pageObj, String controlId,
                                             int rowCount)  throws Exception{
        // An empty id throws below; a null id fails this check and then throws
        // NullPointerException at toLowerCase.
        if (!"".equals(controlId)) {
            // Lowercased so the control search and the table-field key use the same form, e.g.
            // "Budget_Money" becomes "budget_money".
            controlId = controlId.toLowerCase();
            String retValue = "";

            // Only the first control found with this id is read.
            List ctrList = UITools.getControlById(pageObj, controlId);
            if (ctrList != null && ctrList.size() > 0) {
                Object o = ctrList.get(0);

                for (int i = 0; i < controlClassArr.length; i++) {
                    try {
                        if (controlClassArr[i].isInstance(o)) {
                            //判断控件中是否有取值方法

                            Method[] meth = controlClassArr[i].getMethods();
                            for (int j = 0; j < meth.length; j++) {
                                // A zero-argument getValue or getText is invoked directly; a null
                                // result becomes "".
                                if (meth[j].getName().equals("getValue") && meth[j].getParameterTypes().length == 0) {
                                    //表示有取值方法
                                    retValue = nullToBlank(meth[j].invoke(o, null)).toString();
                                    break;
                                } else if (meth[j].getName().equals("getText") &&
                                           meth[j].getParameterTypes().length == 0) {
                                    //表示有取值方法
                                    retValue = nullToBlank(meth[j].invoke(o, null)).toString();
                                    break;
                                } else if (meth[j].toString().indexOf("getCellEditor") !=
                                           -1) {
                                    if ((tableList != null) &&
                                        (tableList.size() > 0)) {
                                        for (int k = 0; k < tableList.size(); k++) {
                                            FTable table = (FTable) tableList.
                                                    get(k);
                                            // The table needs more rows than the index, e.g. index
                                            // 2 needs at least 3 rows.
                                            if (table.getData().size() > rowCount) {
                                                if (((XMLData)table.getData().get(rowCount)).get(controlId) !=
                                                    null) {
                                                    retValue = ((XMLData)table.getData().get(rowCount)).
                                                            get(controlId).
                                                            toString();
                                                    // Records where the value was found; nothing else in
                                                    // this class reads these fields.
                                                    tabIndex = k;
                                                    rowIndex = rowCount;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Method scanning ends here even when no table supplied a
                                    // value, leaving retValue as "".
                                    break;
                                }
                            }

                        }

                    } catch (Exception e) {
                        // Reflection failures are printed and rethrown, ending the lookup with the
                        // exception.
                        e.printStackTrace();
                        throw e;
                    }
                }

                // Returns the last value set; "" if the control matched no listed class.
                return retValue;
            }
            // No control with this id exists on the page, so "" is returned.
            return retValue;
        } else {
            throw new Exception("控件ID属性不能为空");
        }

    }
    /**
     * Replaces the shared list on each call, so it reflects only the page passed most recently.
     */
    private static void setTableList(Object pageObj) {
        tableList = UITools.getControlByType(pageObj, "listpanel");
    }
    /**
     * Null becomes ""; any other object comes back unchanged, so callers' toString gives that
     * object's own text.
     */
    private static Object nullToBlank(Object obj){
        return (obj==null)?new String(""):obj;
    }
}
