package com.milatec.budget.input.ibs;

import com.milatec.budget.frame.dto.BudgetDTO;
import com.milatec.pf.util.XMLData;

import java.util.List;
import java.util.Vector;

/**
 * 预算编制接口
 */
public interface IBudget {
    /**
     * 获取预算单据
     *
     * @param userId 用户ID
     * @param unitCode 单位编码
     * @return 预算单据
     * @throws Exception 数据异常
     */
    public XMLData getBudget(String userId, String unitCode) throws Exception;

    /**
     * 保存和删除
     *
     * @param toSave 待保存的单据ID（单据号）数据集
     * @param toDelete 待删除的单据ID（单据号）数据集
     * @param table1Data 公共数据集      预算查询表
     * @param BIS_BGTYEARDATA 分主表数据 表CODE 为预算年度定义表名
     * @throws Exception 保存和删除预算时异常
     */
    public void saveAndDelete(XMLData toSave, XMLData toDelete, XMLData table1Data, XMLData BIS_BGTYEARDATA)
        throws Exception;

    /**
     * 获取工作流挂起数据
     *
     * @param billTypes 单据类型
     * @param unitCode 单位编码
     * @return 挂起数据
     * @throws Exception 获取工作流挂起数据的异常
     */
    public List getWfLog(String unitCode, String billTypes) throws Exception;

    /**
     * 获取预算单据类型
     *
     * @param budgetYear 预算年度
     * @return 预算单据类型集合
     * @throws Exception 获取预算单据类型异常
     */
    public List getBillType(String budgetYear) throws Exception;

    //工作流
    /**
     * 带过滤条件的获取待办
     *
     * @param sql 查询语句
     * @param params 参数
     * @param unitCode 单位编码
     * @return 获取待办的查询语句
     * @throws Exception 带过滤条件的获取待办异常
     */
    public String getTaskWithRightBySql(String params, String sql, String unitCode) throws Exception;

    /**
     * 受控审批
     *
     * @param toRefuse 待审批的单据ID（单据号）数据集
     * @param resultDTOBean resultDTOBean
     * @param active 审批箭头值 true：批准,false：不批准
     * @throws Exception 审核异常
     */
    public void audit(List toRefuse, XMLData resultDTOBean, boolean active) throws Exception;

    /**
     * 控制检查
     *
     * @param toRefuse 待检查的单据ID（单据号）数据集
     * @param resultDTOBean resultDTOBean
     * @throws Exception 检查异常异常
     */
    public void check(List toRefuse, XMLData resultDTOBean) throws Exception;

    /**
     * 获取预算报表 前缀
     *
     * @param strCode 数据库 表名缩写
     * @return 单据类型编码
     * @throws Exception 获取预算单据类型编码时异常
     */
    public String getBill_no(String strCode) throws Exception;

    /**
     * 通过ID获取对应的预算批注信息
     *
     * @param billCode billCode
     * @return downloadDTO
     * @throws Exception 通过ID获取对应的预算批注信息异常
     */
    public XMLData getOBById(String billCode) throws Exception;

    /**
     * 通过ID获取对应的预算批注信息
     *
     * @param billCode billCode
     * @return downloadDTO
     * @throws Exception 通过ID获取对应的预算批注信息异常
     */
    public List getOBByFileId(String billCode) throws Exception;

    /**
     * 插入批注信息
     *
     * @param uploadDTOOb uploadDTOOb
     * @throws Exception 插入批注信息异常
     */
    public void insertOB(List uploadDTOOb) throws Exception;

    /**
     * 删除批注信息
     *
     * @param billCode billCode
     * @throws Exception 删除批注信息异常
     */
    public void deleteOBById(String billCode) throws Exception;

    /**
     * 获取控制单据数据
     *
     * @param type 0:显示所有单据  1：显示当前单据
     * @param data 预算部门、单据类型
     * @param bill_id 单据ID
     * @param isCurrern 是否显示已控钉的单据
     * @return List PF_UD_BilloutlayDTOBean list
     * @throws Exception 获取控制单据数据异常
     */
    public List getCtrledVoucher(String bill_id, String data, String type, boolean isCurrern) throws Exception;

    /**
     * 业务单位编码
     *
     * @return 业务单位编码
     * @throws Exception 业务单位编码异常
     */
    public String getUnit() throws Exception;

    /**
     * 判断是否换年 （1 换年）
     *
     * @return IS_MOD
     * @throws Exception 判断是否换年 （1 换年）异常
     */
    public String getIsMod() throws Exception;

    /**
     * 保存字段
     *
     * @param sql 语句集合
     * @param data 数据集合
     * @param conditionDic 条件集合
     * @throws Exception 保存字段异常
     */
    public void saveField(List sql,List data,List conditionDic) throws Exception;

    /**
     * 保存单据标记状态
     *
     * @param listupdateDic listupdateDic
     * @param listupdateWhereDic listupdateWhereDic
     * @throws Exception 保存单据标记状态异常
     */
    public void saveFieldBillType(List listupdateDic,List listupdateWhereDic ) throws Exception;


    /**
     * 获取原单据的DTO
     * @param enterpriseCode 单位编码
     * @param accOrg 核算机构
     * @param bill_id 单据ID
     * @return 原单据的DTO
     * @throws Exception 获取原单据异常
     */
    public BudgetDTO getOldDTO(String enterpriseCode, String accOrg, String bill_id) throws Exception;

    /**
     * 获取指标号
     *
     * @return 指标号
     * @throws Exception 获取指标号异常
     */
    public String getHoldNum() throws Exception;

    /**
     * 获取经办人查询
     *
     * @return Vector
     * @throws Exception 获取经办人查询异常
     */
    public Vector getSummary() throws Exception;

    /**
     * 经办人配置查询条件
     *
     * @param summary1 summary1
     * @return 配置结果
     * @throws Exception 经办人配置查询条件异常
     */
    public XMLData configSummary(XMLData summary1) throws Exception;

    /**
     * 获取任务信息
     *
     * @param task_no task_no
     * @return 任务信息
     * @throws Exception 获取任务信息异常
     */
    public XMLData getTask(String task_no) throws Exception;
}
