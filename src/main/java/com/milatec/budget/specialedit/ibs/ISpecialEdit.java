/*
 * Declares the budget-bill special-edit service as XMLData rows and lists. It covers paged bill
 * and amount queries, detail and history lookups, saves and removals. BillSpecialModify gets it
 * from a Spring factory and calls saveBillData and getDetailData.
 */
package com.milatec.budget.specialedit.ibs;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.XMLData;

import java.util.List;

public interface ISpecialEdit {

    public List getBillData(String condition, int pageRows, int pageIndex) throws Exception;

    public List getDetailData(String billId) throws Exception;

    public int getDataCount(String condition);

    /**
     * Takes the page index before the page size, the reverse of getBillData's order.
     */
    public List getMoneyInfo(int pageIndex, int pageRows, String condition) throws Exception;

    public FVoucherDTO saveBudgetMoneyData(XMLData newRowData, XMLData vouData) throws Exception;

    public XMLData qryAfterModifyMoneyInfo(String toctrlid);

    public XMLData qryAfterModifyDetailInfo(String b_voubill_id);

    public boolean removeMoneyData(XMLData curRow) throws Exception;

    public void removeDetailData(XMLData curRow) throws Exception;

    public void removeBillData(XMLData curRow) throws Exception;

    /**
     * BillSpecialModify passes detail rows already converted to unit 0, together with the display
     * unit code. It treats a null or empty result as not saved.
     */
    public XMLData saveBillData(XMLData billModifyRow, XMLData cardInfo, List currentDetailTabData,
                                String currentDispUnit) throws Exception;

    public XMLData saveSumData(XMLData newRowData, XMLData cardInfo) throws Exception;

    public List getSpecialEditBillInfo();

    public List getSpecialEditBillHisInfo(String b_voubill_no);

    public List getSpecialEditDetailInfo();

    public List getSpecialEditDetailHisInfo(String b_voubill_no);
}
