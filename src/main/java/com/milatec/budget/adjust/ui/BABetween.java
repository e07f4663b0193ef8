/*
 * Shows a modal dialog for a budget adjustment bill that moves money out of one or more budget
 * indicators (out table) and into others (in table), either as a new bill or by editing one picked
 * on the parent BGMain screen. init builds the form from XML, chooses the table layouts by bill
 * type, loads an existing bill through setData, and converts amounts into the display unit. Button
 * and value-change events come back through mouseClicked and valueChanged. A save runs checkValue,
 * converts the tables back to unit 0, stores card, out rows and in rows through the IBudgetAdjust
 * bean with workflow data from getAdjustWfInfo, and then refreshes the parent's tables.
 */
package com.milatec.budget.adjust.ui;

import com.milatec.budget.adjust.ibs.IBudgetAdjust;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.budget.importExcel.Import;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.budget.util.DateTimeUtils;
import com.milatec.budget.util.FieldDefineUtil;
import com.milatec.budget.util.NumberUtils;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.UnitConvert;
import com.milatec.budget.util.tree_actionAdapter;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.report.systemmanager.glquery.util.Resource;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.DateHandler;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

/**
 * 指标间调整
 */
public class BABetween extends JDialog {
    /**
     * Table definition ids passed to FListPanel.create; init picks one out/in pair according to
     * billType.
     */
    private static final String TOTAL_BUDGET_IN_TABLE_ID = "111001003002";
    private static final String TOTAL_BUDGET_OUT_TABLE_ID = "111001003001";
    private static final String DEPART_BUDGET_IN_TABLE_ID = "111001006002";
    private static final String DEPART_BUDGET_OUT_TABLE_ID = "111001006001";
    private static final String ORG_BUDGET_IN_TABLE_ID = "111001009002";
    private static final String ORG_BUDGET_OUT_TABLE_ID = "111001009001";
    /**
     * Static, so it is shared by every dialog; init overwrites it with the parent's module id, and
     * the update call on save reads it.
     */
    public static String MODULE_ID = "";
    private FTimeChooser file_date;
    private FLabel b_voubill_no = null;
    private FCard card1 = null;
    //业务bean
    private IBudgetAdjust budgetAdjustBean;
    //调出
    private FListPanel outTable = null;
    //调出之前的数据，主要用于编辑的时候，核对可用金额
    private List outTabOldData = null;
    //调入
    private FListPanel inTable = null;
    //父节点主界面
    private BGMain bgMain = null;
    //主界面选中单据
    private XMLData mainSelData = null;
    //单据类型
    private String billType = "";
    //单位
    private FComboBox unit;
    //当前单位
    private String current_unit;
    /**
     * File-number prefix and year combos; their models come from fnop, and the year combo is
     * preselected to the current year.
     */
    private FComboBox file_pre = null;
    private FComboBox file_year = null;
    /**
     * Supplies the file-number models, reads and writes the file-number card data, and drives the
     * OB selector on btn_ob.
     */
    private FNoOpreration fnop;
    //文号
    private String fileId = "";
    /**
     * Handles the temporary original files; they are cleared on open, on cancel and after a
     * successful save.
     */
    InputOperation op = new InputOperation();

    /**
     * 构造函数
     *
     * @param bgMain    主业务类
     * @param billType  单据类型
     */
    public BABetween(BGMain bgMain, String billType) {
        // Opens the dialog for a new bill; mainSelData stays null, so init skips setData and save
        // later generates a fresh key.
        super(Global.mainFrame, true);
        this.bgMain = bgMain;
        this.billType = billType;
        fnop = new FNoOpreration();
        init();
    }

    /**
     * Opens the dialog to edit an existing bill; the bill type is read from the selected row,
     * which must contain billtype_code.
     */
    public BABetween(BGMain bgMain, XMLData mainSelData) {
        super(Global.mainFrame, true);
        this.bgMain = bgMain;
        this.mainSelData = mainSelData;
        billType = mainSelData.get("billtype_code").toString();
        fnop = new FNoOpreration();
        init();
    }

    //初始化
    private void init() {
        // Errors anywhere in the setup are printed and logged rather than thrown, so a failure
        // leaves the dialog only partly built and not shown.
        try {
            //初始化bean
            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/budget/adjust/conf/budgetAdjustConf.xml");
            budgetAdjustBean = (IBudgetAdjust) factoryBean.getBean("bg.budgetAddService");
            UIControlFactory factory = new UIControlFactory("com/milatec/budget/adjust/xml/babetween.xml");

            getContentPane().add((FPanel) factory.createControlById("panel_dm"));
            FListPanel fTableOut = new FListPanel();
            FListPanel fTableIn = new FListPanel();
            String title = "";
            String billNo = "";
            // Only 113, 123 and 133 pick table layouts; for any other billType both tables are
            // left without a created definition and the title stays empty.
            if ("113".equals(billType)) {
                //调整类型为总指标时
                fTableOut.create(TOTAL_BUDGET_OUT_TABLE_ID);
                fTableIn.create(TOTAL_BUDGET_IN_TABLE_ID, "161");
                title = "财政待分指标调剂单";
            } else if ("123".equals(billType)) {
                //调整类型为部门预算时
                fTableOut.create(DEPART_BUDGET_OUT_TABLE_ID);
                fTableIn.create(DEPART_BUDGET_IN_TABLE_ID, "171");
                title = "处室待分指标调剂单";
            } else if ("133".equals(billType)) {
                //调整类型为单位预算时
                fTableOut.create(ORG_BUDGET_OUT_TABLE_ID);
                fTableIn.create(ORG_BUDGET_IN_TABLE_ID, "181");
                title = "单位可执行指标调剂单";
            }
            //任务单号
            billNo = budgetAdjustBean.getBillNo(billType);
            outTable = fTableOut;
            inTable = fTableIn;
            List list = UITools.getControlByType(this, "button");
            // Every FButton sends its clicks back through RefMouseAdapter, which ends in
            // mouseClicked below.
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(this));
            }
            List list_panel = UITools.getControlById(this, "panel_dm");
            FPanel panel = (FPanel) list_panel.get(0);
            card1 = (FCard) UITools.getFirstControlById(this, "card_01");
            ((FLabel) panel.getSubControl("label_01")).setTitle(title);
            b_voubill_no = (FLabel) panel.getSubControl("b_voubill_no");
            b_voubill_no.setTitle(billNo);
            b_voubill_no.setForeground(Color.blue);
            file_pre = (FComboBox) panel.getSubControl("file_pre");
            file_pre.setRefModel(fnop.getPremodel());
            file_year = (FComboBox) panel.getSubControl("file_year");
            file_year.setRefModel(fnop.getYearmodel());
            // Selects the year entry that equals the current year; when several match, the last
            // one wins, and index 0 is kept when none match.
            Vector vector = fnop.getYearmodel();
            int index = 0;
            for (int i = 0; i < vector.size(); i++) {
                if (Integer.parseInt(vector.get(i).toString()) == DateHandler.getCurrentYear()) {
                    index = i;
                }
            }
            file_year.setSelectedIndex(index);
            file_date = (FTimeChooser) panel.getSubControl("file_date");
            file_date.setValue(DateTimeUtils.getNowStrDate());
            ((FLabel) panel.getSubControl("create_user")).setTitle(Global.getUserName());
            ((FLabel) panel.getSubControl("create_user")).setForeground(Color.blue);
            ((FLabel) panel.getSubControl("create_date")).setTitle(DateTimeUtils.getNowStrTime());
            ((FLabel) panel.getSubControl("create_date")).setForeground(Color.blue);
            // Must happen before any save, because the update call passes MODULE_ID.
            MODULE_ID = bgMain.getModuleID();
            inTable.addMouseListener(new RefMouseAdapter(this));
            outTable.addMouseListener(new RefMouseAdapter(this));
            FPanel panelOutTable = (FPanel) panel.getSubControl("budget_output");
            panelOutTable.add(outTable);
            FPanel panelInTable = (FPanel) panel.getSubControl("budget_input");
            panelInTable.add(inTable);
            //初始化摘要
            Object summary = inTable.getSubControl("bis_name_sub");
            // The summary combo's model is shared with the bis_name column, so the cell editor and
            // the column offer the same choices.
            if (summary != null) {
                ((FComboBox) summary).setRefModel(budgetAdjustBean.getSummaryModelInfo());
                FBaseTableColumn column = (FBaseTableColumn) inTable.getSubControl("bis_name");
                column.setRefModel(((FComboBox) summary).getRefModel());
            }

            //数据初始化
            if (mainSelData != null) {
                try {
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                    //单据数据读取失败时不打开，以免保存时用不全的数据覆盖单据
                    new MessageBox("读取单据数据失败！", 1, 1).show();
                    return;
                }
            }

            unit = (FComboBox) panel.getSubControl("unit");
            // Display unit starts at 4; current_unit tracks the unit the table amounts are in now,
            // and every later conversion starts from it.
            unit.setValue("4");
            current_unit = unit.getValue().toString();
            unit.addValueChangeListener(new RefValueChange(this));
            // Converts from 0 to 4, matching the combo value set above; on save the amounts are
            // converted from current_unit back to 0.
            UnitConvert.convertData(0, 4, new FListPanel[]{outTable, inTable});
            FPanel choose = (FPanel) panel.getSubControl("choose");
            JButton treebt = new JButton(Resource.getImage("tree.gif"));
            Dimension treeSelecte = new Dimension(20, 20);
            treebt.setPreferredSize(treeSelecte);
            choose.add(treebt);
            treebt.addActionListener(new tree_actionAdapter(card1));

            //初始化表结构
            try {
                // A failure here only prints the trace, so the dialog still opens with the default
                // column set.
                FieldDefineUtil.setUserField(billType, new FListPanel[]{inTable, outTable}, null, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clears temporary files left from an earlier dialog before new ones can be attached.
            op.deleteAllFile();
            this.addWindowListener(new BABetweenWindowAdapter(this));
            setTitle("指标间调整");
            Dimension d = new Dimension(1000, 710);
            setSize(d);
            // Centres the fixed 1000 by 710 window on the screen.
            setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, (Toolkit
                    .getDefaultToolkit().getScreenSize().height
                    - d.height) / 2);
            setResizable(false);
            // The dialog is modal, so this call blocks until it is disposed.
            setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
            LogClient.error(e.getMessage());
        }
    }

    public void mouseClicked(MouseEvent e) {
        String id = "";
        try {
            // The control id is read through reflection on a getId method; a source without one is
            // logged and the event is ignored.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        //保存单据
        if (id.equalsIgnoreCase("btn_save")) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                //表格金额是否已转换为元
                boolean toYuan = false;
                try {
                    // Commits any cell still being edited so checkValue and the saved data see the
                    // typed values.
                    inTable.stopEditing();
                    outTable.stopEditing();
                    if (checkValue()) {
                        UnitConvert.convertData(Integer.valueOf(current_unit), 0,
                                new FListPanel[]{outTable, inTable});
                        toYuan = true;
                        UnitConvert.formatTable(new FListPanel[]{outTable, inTable});

                        ArrayList pageData = null;
                        String keyValue = "";
                        // A non-empty mainSelData means edit mode: the existing b_voubill_id is
                        // kept and the bill is updated; otherwise a new UUID becomes the key.
                        if (mainSelData != null && !mainSelData.isEmpty()) {
                            keyValue = mainSelData.get("b_voubill_id").toString();
                        } else {
                            //获取主键
                            keyValue = UUIDRandom.generate();
                        }
                        //获取界面数据
                        pageData = getPageInputData();
                        // pageData holds, in order, the file-number card data, the out rows and
                        // the in rows, the layout built by getPageInputData.
                        if (pageData != null && pageData.size() > 0) {
                            XMLData cardData = (XMLData) pageData.get(0);
                            cardData.put("b_voubill_id", keyValue);
                            cardData.put("b_voubill_no", b_voubill_no.getTitle());
                            List outTableList = (List) pageData.get(1);
                            List inTableList = (List) pageData.get(2);
                            List tableDataList = new ArrayList();
                            tableDataList.add(cardData);
                            tableDataList.add(outTableList);
                            tableDataList.add(inTableList);
                            //保存到数据库
                            if (mainSelData != null && !mainSelData.isEmpty()) {
                                if (budgetAdjustBean.updateBudgetData(mainSelData.get("b_voubill_id").toString(), tableDataList, MODULE_ID,
                                        billType, getAdjustWfInfo())) {
                                    new MessageBox("修改成功！", 2, 1).show();
                                    // The dialog is disposed before the parent screen is
                                    // refreshed; the refresh below works only on bgMain's tables.
                                    dispose();
                                } else {
                                    throw new Exception("修改失败！");
                                }
                            } else {
                                if (budgetAdjustBean.saveBudgetMinusData(tableDataList, keyValue, "0", billType,
                                        getAdjustWfInfo())) {
                                    new MessageBox("保存成功！", 2, 1).show();
                                    dispose();
                                } else {
                                    throw new Exception("保存失败！");
                                }
                            }
                            //保存成功后删除临时的原件文件
                            op.deleteAllFile();
                            //记录父表当前选中行
                            FListPanel parentTable = bgMain.getHightable();
                            // With no row selected on the parent (-1), the saved bill is placed at
                            // row 0.
                            int row = parentTable.getCurrentRowIndex();
                            if (row < 0) row = 0;
                            // Reloads the saved header row; its status is set to 001 only in the
                            // row shown on the parent.
                            XMLData mainTableData = budgetAdjustBean.queryDataByKeyValue(keyValue);
                            //设置单据状态
                            mainTableData.put("status", "001");
                            //---------父节点“单位”单位转换————开始----------------------
                            String parentUnit = bgMain.current_unit;
                            // Divisor per parent unit code: 0 gives 1, 1 gives 10, 2 gives 100, 3
                            // gives 1000, 4 gives 10000, and an unknown code keeps 1. For example,
                            // total_money 25000 with parent unit 4 is shown as 2.5.
                            double divisor = 1.0;
                            if ("0".equals(parentUnit)) {
                                divisor = 1.0;
                            } else if ("1".equals(parentUnit)) {
                                divisor = 10.0;
                            } else if ("2".equals(parentUnit)) {
                                divisor = 100.0;
                            } else if ("3".equals(parentUnit)) {
                                divisor = 1000.0;
                            } else if ("4".equals(parentUnit)) {
                                divisor = 10000.0;
                            }
                            String inputMoney = mainTableData.get("total_money").toString();
                            if (inputMoney != null) {
                                inputMoney = Double.toString(Double.parseDouble(inputMoney) / divisor);
                            }
                            mainTableData.put("total_money", inputMoney);
                            //---------父节点“单位”单位转换————结束----------------------

                            if (mainSelData != null && !mainSelData.isEmpty()) {
                                // In edit mode the old row is replaced in place; a new bill is
                                // inserted at the selected position instead.
                                parentTable.deleteRow(row);
                                parentTable.addRow(mainTableData, row);
                            } else {
                                parentTable.addRow(mainTableData, row);
                            }
                            // Keeps the parent page at its page size by dropping the row pushed
                            // past the end, e.g. with 20 rows per page the 21st row is removed.
                            if (parentTable.getRowCount() > bgMain.pageroller.getPageRows()) {
                                parentTable.deleteRow(bgMain.pageroller.getPageRows());
                            }
                            parentTable.setRowSelectionInterval(row, row);
                            // Reloads the detail rows of the bill now selected on the parent; they
                            // arrive in unit 0 and are converted to the parent's unit below.
                            List detailData = budgetAdjustBean.showDetailData(
                                    bgMain.getHightable().getCurrentRow().get("b_voubill_id").toString(), billType);
                            bgMain.getLowtable().setData(detailData);
                            //父节点的表格进行单位转换
                            UnitConvert.convertData(0, Integer.parseInt(bgMain.current_unit),
                                    new FListPanel[]{bgMain.getLowtable()});
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Converts back only if the tables had already been moved to unit 0, so
                    // amounts are not scaled twice.
                    if (toYuan)
                        UnitConvert.convertData(0, Integer.valueOf(current_unit), new FListPanel[]{
                                outTable, inTable});
                    new MessageBox(ex.getMessage(), 1, 1).show();
                }
            }
        }
        //取消
        else if (id.equalsIgnoreCase("btn_cancel")) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                // Cancelling discards the temporary files and closes without saving.
                op.deleteAllFile();
                dispose();
            }
        }
        //调出表选择按钮
        else if ("btn_choose_out".equals(id)) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                outTable.stopEditing();
                inTable.stopEditing();
                // BASelect receives the table to fill first and the other table second; the
                // in-table button below passes them the other way round.
                new BASelect(Global.mainFrame, outTable, inTable,
                        billType, current_unit);
            }

        }
        //调入表选择按钮
        else if ("btn_choose_in".equals(id)) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                outTable.stopEditing();
                inTable.stopEditing();
                new BASelect(Global.mainFrame, inTable, outTable,
                        billType, current_unit);
            }

        }
        //调出表-删除按钮
        else if ("btn_delete_out".equals(id)) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                outTable.stopEditing();
                int curRowIndex = outTable.getCurrentRowIndex();
                // After deleting, the same index is reselected if a row still exists there, e.g.
                // deleting row 1 of 3 selects the former row 2; deleting the last row leaves no
                // selection.
                outTable.deleteRow(curRowIndex);
                if (outTable.getData() != null && outTable.getData().size() > curRowIndex) {
                    outTable.setRowSelectionInterval(curRowIndex, curRowIndex);
                }
            }
        }

        //调入表-删除按钮
        else if ("btn_delete_in".equals(id)) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                inTable.stopEditing();
                int curRowIndex = inTable.getCurrentRowIndex();
                inTable.deleteRow(curRowIndex);
                if (inTable.getData() != null && inTable.getData().size() > curRowIndex) {
                    inTable.setRowSelectionInterval(curRowIndex, curRowIndex);
                }
            }
        }

        //调入表-增加按钮
        else if ("btn_add".equals(id)) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                try {
                    //增加空行
                    if (inTable.getData() == null) {
                        // addBlankRow needs a data list to append to, so an empty list is set
                        // first when the table has none.
                        inTable.setData(new ArrayList());
                    }
                    inTable.addBlankRow();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (id.equalsIgnoreCase("unit")) {
            // Moves the table amounts from the old unit to the newly chosen one, then records the
            // new unit.
            UnitConvert.convertData(Integer.valueOf(current_unit),
                    Integer.valueOf(unit.getValue().toString()), new FListPanel[]{
                            outTable, inTable});
            current_unit = unit.getValue().toString();
        }
        //导入
        else if (id.equalsIgnoreCase("btn_import")) {
            if (e.getButton() == MouseEvent.BUTTON1) {

                try {
                    // Import errors are shown to the user and the tables keep whatever
                    // Import.importData left in them.
                    Import.importData(this, inTable);
                } catch (Exception ex) {
                    new MessageBox(ex.getMessage(), 2, 1).show();
                }
            }
        }
        //文号OB
        else if (id.equalsIgnoreCase("btn_ob")) {
            // The current fileId is passed in and replaced by whatever the OB selector returns.
            fileId = fnop.showOB(card1, fileId);
        }
    }

    /**
     * 页面校验
     *
     * @return boolean true：校验通过；false：未通过
     */
    private boolean checkValue() {
        // Sums of the out and in amounts, in the current display unit; they must agree before a
        // save may go on.
        double outCount = 0.0;
        double inCount = 0.0;
        // Rejects a bill where both sides have more than one row, so only one-to-many, many-to-one
        // or one-to-one are accepted; getAdjustWfInfo relies on one side having exactly one row.
        if (outTable.getData() != null && inTable.getData() != null && outTable.getData().size() > 1
                && inTable.getData().size() > 1) {
            new MessageBox("指标调剂只支持多对一或一对多的调剂,请重新选择！", 1, 1).show();
            return false;
        }
        if (outTable.getData() != null && outTable.getData().size() > 0) {
            for (int i = 0; i < outTable.getData().size(); i++) {
                XMLData xmlData = (XMLData) outTable.getData().get(i);
                if (xmlData.get("budget_money") == null || "".equals(xmlData.get("budget_money"))) {
                    new MessageBox("请录入‘调出金额’！", 1, 1).show();
                    return false;
                }
                //可用金额
                double canUseMoney = Double.parseDouble(xmlData.get("canuse_money").toString());
                //用户调出金额
                double inputMoney = Double.parseDouble(xmlData.get("budget_money").toString());
                // In edit mode a row that carries a b_vou_id may also reuse the amount this bill
                // already took from it. For example, canuse 3 and old amount 2 allow up to 5: an
                // input of 4 passes and 6 fails.
                if (mainSelData != null && !mainSelData.isEmpty()) {
                    if (xmlData.containsKey("b_vou_id") && (!"".equals(xmlData.get("b_vou_id")))) {
                        //之前录入调出的金额
                        double oldUseMoney = 0.0;
                        if (outTabOldData != null && outTabOldData.size() > 0) {
                            for (int j = 0; j < outTabOldData.size(); j++) {
                                HashMap oldRowData = (HashMap) outTabOldData.get(j);
                                if (xmlData.get("b_vou_id").toString().equals(oldRowData.get("b_vou_id").toString())) {
                                    // The stored old amount is in unit 0, so it is converted to
                                    // current_unit before being added to the displayed available
                                    // amount.
                                    oldUseMoney = UnitConvert.convertMoney(0, Integer.valueOf(current_unit).intValue(),
                                            Double.valueOf(oldRowData.get("budget_money").toString())).doubleValue();
                                    break;
                                }
                            }
                        }
                        if ((inputMoney - (canUseMoney + oldUseMoney)) > 0.0) {
                            new MessageBox(new StringBuffer().append("调出指标中第").append(i + 1).
                                    append("条记录调出的金额不能大于可用金额！").toString(),
                                    1, 1).show();
                            return false;
                        }
                    } else if ((inputMoney - canUseMoney) > 0.0) {
                        new MessageBox(new StringBuffer().append("调出指标中第").append(i + 1).
                                append("条记录调出的金额不能大于剩余金额！").toString(),
                                1, 1).show();
                        return false;
                    }
                } else {
                    if ((inputMoney - canUseMoney) > 0.0) {
                        new MessageBox(new StringBuffer().append("调出指标中第").append(i + 1).
                                append("条记录调出的金额不能大于剩余金额！").toString(),
                                1, 1).show();
                        return false;
                    }
                }
                outCount = outCount + Double.parseDouble(xmlData.get("budget_money").toString());
            }

            if (inTable.getData() != null && inTable.getData().size() > 0) {
                for (int i = 0; i < inTable.getData().size(); i++) {
                    XMLData xmlData = (XMLData) inTable.getData().get(i);
                    if (xmlData.get("budget_money") == null || "".equals(xmlData.get("budget_money"))) {
                        new MessageBox("请录入‘调入金额’！", 1, 1).show();
                        return false;
                    }
                    // The amount is added before the bis_name check; the bis_name check still runs
                    // on every row.
                    inCount = inCount + Double.parseDouble(xmlData.get("budget_money").toString());
                    if (xmlData.get("bis_name") == null || "".equals(xmlData.get("bis_name"))) {
                        new MessageBox("'预算项目'不能为空！", 1, 1).show();
                        return false;
                    }
                }
                // Both totals go through NumberUtils.bitToFloat with 6 before comparison, so
                // floating-point noise from adding doubles does not block an equal transfer.
                if (NumberUtils.bitToFloat(outCount, 6) != NumberUtils.bitToFloat(inCount, 6)) {
                    new MessageBox("调出的金额和调入的金额不相等，无法保存！", 1, 1).show();
                    return false;
                }
            } else {
                new MessageBox("请选择要调入的指标！", 1, 1).show();
                return false;
            }
        } else {
            new MessageBox("请选择要调出的指标！", 1, 1).show();
            return false;
        }
        return true;
    }

    /**
     * 获取界面数据
     */
    private ArrayList getPageInputData() throws Exception {
        // Returns a three-element list: the file-number data from the card, the out rows and the
        // in rows, the order the save handler reads them in.
        ArrayList retData = new ArrayList();
        try {
            XMLData fileData = null;
            //--文号数据处理-------开始-------------
            fileData = fnop.getFileNo(card1.getData());
            //--文号数据处理-------结束-------------
            retData.add(fileData);
            retData.add(outTable.getData());
            retData.add(inTable.getData());
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after printing so the save handler shows the message and restores the unit.
            throw e;
        }
        return retData;
    }

    /**
     * 初始设置数据
     */
    private void setData() throws Exception {
        //string型的主键
        String b_voubill_id = mainSelData.get("b_voubill_id").toString();
        // Detail rows come back mixed; adjust_way -1 marks an out row, 1 marks an in row, and rows
        // with any other value are dropped.
        List dataList = budgetAdjustBean.queryDetailByKeyValue(b_voubill_id, billType);
        List outTableData = new ArrayList();
        List inTableData = new ArrayList();
        // Reset on every load so checkValue only sees the amounts of the bill being edited.
        outTabOldData = new ArrayList();
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                XMLData xmlData = (XMLData) dataList.get(i);
                //调出
                if ("-1".equals(xmlData.get("adjust_way").toString())) {
                    //----------------保存之前调出数据的金额，主要保存时，核对可用金额时应该加上这部分被用掉的
                    String toCtrlId = "";
                    // Only out rows that carry a toctrlid get their current money figures, and
                    // only those are added to outTabOldData.
                    if (xmlData.containsKey("toctrlid") && xmlData.get("toctrlid") != null)
                        toCtrlId = xmlData.get("toctrlid").toString();
                    if (toCtrlId != null && !"".equals(toCtrlId)) {
                        List retArr = budgetAdjustBean.getMoneyInfo(toCtrlId);
                        if (retArr != null && retArr.size() > 0) {
                            // putAll overwrites the row's own keys with the fetched money figures,
                            // and the snapshot below is taken afterwards, so it holds the merged
                            // b_vou_id and budget_money.
                            xmlData.putAll((XMLData) retArr.get(0));
                            HashMap moneyInfoMap = new HashMap();
                            moneyInfoMap.put("b_vou_id", xmlData.get("b_vou_id"));
                            moneyInfoMap.put("budget_money", xmlData.get("budget_money"));
                            outTabOldData.add(moneyInfoMap);
                        }
                    }
                    //----------------------------------------------------------------
                    outTableData.add(xmlData);
                } else if ("1".equals(xmlData.get("adjust_way").toString())) {
                    inTableData.add(xmlData);
                }
            }
            // The tables are filled only when detail rows exist; otherwise they keep their empty
            // state.
            outTable.setData(outTableData);
            inTable.setData(inTableData);
        }
        //初始化
        budgetAdjustBean.queryDataByKeyValue(b_voubill_id);
        b_voubill_no.setTitle(mainSelData.get("b_voubill_no").toString());
        // Rebuilds the file-number card from the stored file_name; mainSelData must also contain
        // b_voubill_no, create_user_name and create_date, since toString is called on them.
        card1.setData(fnop.getFileData(
                this.mainSelData.get("file_name").toString()));
        file_date.setValue(mainSelData.get("file_date"));
        ((FLabel) UITools.getFirstControlById(this, "create_user")).setTitle(
                mainSelData.get("create_user_name").toString());
        ((FLabel) UITools.getFirstControlById(this, "create_date")).setTitle(
                mainSelData.get("create_date").toString());
        ((FTextField) UITools.getFirstControlById(this, "remark")).setValue(mainSelData.get("remark"));
        ((FTextField) UITools.getFirstControlById(this, "file_title")).setValue(mainSelData.get("file_title"));
    }


    /**
     * Handles the unit combo's change events registered in init; edits are committed first so
     * typed values are converted too.
     */
    public void valueChanged(ValueChangeEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("unit")) {
            inTable.stopEditing();
            outTable.stopEditing();
            // Converts from the unit the amounts are in now to the one just chosen, e.g. 2.5 at
            // unit 4 becomes 25000 at unit 0, then records the new unit.
            UnitConvert.convertData(Integer.valueOf(current_unit),
                    Integer.valueOf(unit.getValue().toString()), new FListPanel[]{
                            inTable, outTable});
            current_unit = unit.getValue().toString();
        }
    }

    /**
     * 获取调整单流程参数
     */
    private XMLData getAdjustWfInfo() throws Exception {
        // Returns out and in workflow values for the save; it stays empty when no workflow data
        // exists or no rows are compared.
        XMLData retXml = new XMLData();
        String adjustTypeCode = "";
        try {
            //单据类型转换
            String billTypeCode = "";
            // Maps the bill-type family onto the code sent to the bean: 111, 112 and 113 give 161,
            // 121 to 123 give 171, 131 to 133 give 181, and anything else sends an empty string.
            if ("111".equals(billType) || "112".equals(billType) || "113".equals(billType)) {
                billTypeCode = "161";
            } else if ("121".equals(billType) || "122".equals(billType) || "123".equals(billType)) {
                billTypeCode = "171";
            } else if ("131".equals(billType) || "132".equals(billType) || "133".equals(billType)) {
                billTypeCode = "181";
            }
            //查询调整类型对应的流程信息
            List dataList = budgetAdjustBean.getAdjustTypeToWfInfo(billTypeCode);
            if (dataList != null && dataList.size() > 0) {
                //判断条件
                List charIdArr = (List) dataList.get(0);
                String[] keMuJianCode = (String[]) ((XMLData) dataList.get(1)).get("code");
                String[] feiKeMuJianCode = (String[]) ((XMLData) dataList.get(2)).get("code");
                //输入判断
                if (outTable == null || inTable == null) {
                    return retXml;
                }
                XMLData singleTableData = new XMLData();
                List multiTableData = new ArrayList();
                // The side with exactly one row becomes the reference; when both sides have one
                // row, the out row is the reference and the in row is compared.
                if (outTable.getData().size() == 1) {
                    singleTableData = (XMLData) outTable.getData().get(0);
                    multiTableData = inTable.getData();
                } else if (inTable.getData().size() == 1) {
                    singleTableData = (XMLData) inTable.getData().get(0);
                    multiTableData = outTable.getData();
                }
                //判断
                List list = new ArrayList();
                // Builds one code per multi-side row, with one digit per field id: 0 when either
                // side is empty or the values are equal, 1 when both are filled and differ.
                for (int i = 0; i < multiTableData.size(); i++) {
                    String[] newCode = new String[charIdArr.size()];
                    XMLData xmlData = (XMLData) multiTableData.get(i);
                    for (int j = 0; j < charIdArr.size(); j++) {
                        //如果多条数据对应部分的值为空，则不作判断，直接认为一致
                        if ((!xmlData.containsKey(charIdArr.get(j))) || xmlData.get(charIdArr.get(j)) == null
                                || "".equals(xmlData.get(charIdArr.get(j)))) {
                            newCode[j] = "0";
                        } else if (singleTableData.containsKey(charIdArr.get(j)) && singleTableData.get(charIdArr.get(j)) != null
                                && !"".equals(singleTableData.get(charIdArr.get(j)))) {
                            if (singleTableData.get(charIdArr.get(j)).equals(xmlData.get(charIdArr.get(j)))) {
                                newCode[j] = "0";
                            } else {
                                newCode[j] = "1";
                            }
                        } else {
                            newCode[j] = "0";
                        }
                    }
                    list.add(newCode);
                }
                // For example, with fields a, b and c, a reference row X, Y, Z and a compared row
                // X, W and empty gives 0, 1, 0.
                if (list != null && list.size() > 0) {
                    boolean isSame = true;
                    String[] temCode = (String[]) list.get(0);
                    boolean allIsSame = true;
                    // Every row must produce the same digit array; if any differs, the fallback
                    // workflow in dataList slot 3 is used.
                    for (int i = 0; i < list.size(); i++) {
                        if (!Arrays.equals(temCode, (String[]) list.get(i))) {
                            allIsSame = false;
                            break;
                        }
                    }
                    if (allIsSame) {
                        isSame = true;
                        // A pattern digit of 2 matches anything. With the code 0, 1, 0, a first
                        // pattern of 2, 0, 2 fails at the middle digit, and a second pattern of 2,
                        // 1, 2 matches, so out and in come from slot 2. The pattern arrays must
                        // not be longer than the field list.
                        for (int i = 0; i < keMuJianCode.length; i++) {
                            if (("2".equals(keMuJianCode[i])) || temCode[i].equals(keMuJianCode[i])) {
                                continue;
                            } else {
                                isSame = false;
                                break;
                            }
                        }
                        if (!isSame) {
                            isSame = true;
                            for (int i = 0; i < feiKeMuJianCode.length; i++) {
                                if (("2".equals(feiKeMuJianCode[i])) || temCode[i].equals(feiKeMuJianCode[i])) {
                                    continue;
                                } else {
                                    isSame = false;
                                    break;
                                }
                            }
                            if (isSame) {
                                // The record's nodeValue names the key that holds a two-element
                                // list: element 0 is the out value, element 1 the in value.
                                adjustTypeCode = ((XMLData) dataList.get(2)).get("nodeValue").toString();
                                List temArr = (List) ((XMLData) dataList.get(2)).get(adjustTypeCode);
                                retXml.put("out", temArr.get(0).toString());
                                retXml.put("in", temArr.get(1).toString());
                            }
                        } else {
                            adjustTypeCode = ((XMLData) dataList.get(1)).get("nodeValue").toString();
                            List temArr = (List) ((XMLData) dataList.get(1)).get(adjustTypeCode);
                            retXml.put("out", temArr.get(0).toString());
                            retXml.put("in", temArr.get(1).toString());
                        }
                        // Reached when neither pattern matched; slot 3 supplies the out and in
                        // values.
                        if (!isSame) {
                            adjustTypeCode = ((XMLData) dataList.get(3)).get("nodeValue").toString();
                            List temArr = (List) ((XMLData) dataList.get(3)).get(adjustTypeCode);
                            retXml.put("out", temArr.get(0).toString());
                            retXml.put("in", temArr.get(1).toString());
                        }
                    } else {
                        adjustTypeCode = ((XMLData) dataList.get(3)).get("nodeValue").toString();
                        List temArr = (List) ((XMLData) dataList.get(3)).get(adjustTypeCode);
                        retXml.put("out", temArr.get(0).toString());
                        retXml.put("in", temArr.get(1).toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so the save handler shows the message and converts the tables back to the
            // display unit.
            throw e;
        }
        return retXml;
    }
}
