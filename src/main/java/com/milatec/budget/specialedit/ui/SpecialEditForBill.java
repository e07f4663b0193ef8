/*
 * Builds a bill-editing screen from an XML layout: a query card, a paged table of bills and a
 * detail table for the selected bill, all backed by an ISpecialEdit service bean. A search turns
 * the card's non-empty fields into a condition string and jumps the page roller to page 1. The
 * jump callback counts the matching rows, then calls modulePanelActived, which loads one page,
 * selects its first row and fills the detail table. Clicking a bill reloads its details, and the
 * delete and modify buttons act on the selected bill. The handlers share queryCond, pageIndex,
 * pageRows and current_unit, and each reload rescales amounts to the selected unit.
 */
package com.milatec.budget.specialedit.ui;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.specialedit.ibs.ISpecialEdit;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;

import org.springframework.beans.factory.BeanFactory;

/**
 * 特殊修改－票据编制
 */
public class SpecialEditForBill extends FModulePanel implements Rollable {

    /**
     * Model ids that create() receives on the query card and the two list panels.
     */
    private static final String QUERY_CARD_ID = "111101202006"; //  查询卡片模型
    private static final String BILL_TABLE_ID = "111101202002"; //  票据编制列表
    private static final String DETAIL_TABLE_ID = "111101202003"; //  票据编制明细列表

    private FInputPanel queryCard; //  查询卡片
    private FListPanel billTable; //  票据编制列表
    private FListPanel detailTable; //  票据编制明细列表

    public FPageRoller pageroller; //  翻页控制条

    private JPopupMenu menu;
    /**
     * Built by the search handler and passed to the service both for counting and for page
     * loading; the empty default adds no clauses, and it keeps its last value when a search runs
     * with an empty card.
     */
    private String queryCond = ""; //  查询条件
    private ISpecialEdit specialEditBean; //  特殊修改bean

    /**
     * These hold the page size and the 1-based page number from the last jump call, and
     * modulePanelActived reads them to request that page.
     */
    private int pageRows = 0; //  控制条中每页行数的显示
    private int pageIndex = 1; //  当前页数
    private String moduleCode;

    public String moduleId;

    private FComboBox unit; //  金额单位
    /**
     * valueChanged converts from this code to the new one, so it is overwritten only after that
     * conversion.
     */
    private String current_unit; //将当前的金额单位记录下来，用于金额单位改变的时候使用

    /**
     * 程序初始化。
     */
    public void initize() {
        // An exception at any step stops the rest of setup and only shows a message box, so fields
        // assigned later, such as unit, can stay null.
        try {

            // 根据配置文件获取bean
            BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/budget/specialedit/conf/specialEditConf.xml");

            // 根据配置文件bean名称，取得实际bean
            specialEditBean = (ISpecialEdit)factoryBean.getBean("bg.specialEditService");

            ///////////////////////////////////////////////////////////////////
            // 从xml文件定义建立UI

            UIControlFactory factory = new UIControlFactory(
                "com/milatec/budget/specialedit/xml/" + "specialedit_bill.xml");

            //<Panel id="mainpanel">
            this.add((FPanel)factory.createControlById("mainpanel"));
            //</Panel id="mainpanel">

            //<InputPanel id="111101202006">
            FInputPanel fCard = new FInputPanel();
            fCard.create(QUERY_CARD_ID);
            queryCard = fCard;
            queryCard.setId("queryCard");
            //</InputPanel id="111101202006">

            //<list id="111101202002">
            FListPanel billTab = new FListPanel();
            billTab.create(BILL_TABLE_ID);
            billTable = billTab;
            //</list id="111101202002">

            //<list id="111101202003">
            FListPanel detailTab = new FListPanel();
            detailTab.create(DETAIL_TABLE_ID);
            detailTable = detailTab;
            //</list id="111101202003">

            billTable.addMouseListener(new RefMouseAdapter(this));
            detailTable.addMouseListener(new RefMouseAdapter(this));
            billTable.setId("billTabId");
            menu = createPopupMenu();
            detailTable.setId("detailTabId");

            //<button id="delete">
            //<button id="modify">
            //<button id="search">
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton)list.get(i)).addMouseListener(new RefMouseAdapter(this));
            }
            //</button id="delete">
            //</button id="modify">
            //</button id="search">

            List mainPanel = UITools.getControlById(this, "mainpanel");
            // get(0) takes the first control with this id and throws if the list is empty, which
            // the outer catch reports.
            FPanel panel = (FPanel)mainPanel.get(0);

            // 设置下拉框
            InputOperation op = new InputOperation();
            ((FComboBox)queryCard.getSubControl("billtype_name")).setRefModel(op.
                getBillType());
            ((FComboBox)queryCard.getSubControl("file_name")).setRefModel(op.
                getFileNo());

            //<InputPanel id="111101202006">
            FPanel cardpanel = (FPanel)panel.getSubControl("cardpanel");
            cardpanel.addControl(queryCard);
            ((FPanel)panel.getSubControl("cardpanel")).add(queryCard);
            //</InputPanel id="111101202006">

            //<list id="111101202002">
            ((FPanel)panel.getSubControl("uppanel")).add(billTable);
            //</list id="111101202002">

            //<list id="111101202003">
            ((FPanel)panel.getSubControl("downpanel")).add(detailTable);
            //</list id="111101202003">

            //<pageroller id="pageroller">
            pageroller = (FPageRoller)panel.getSubControl("pageroller");
            pageRows = pageroller.getPageRows();
            pageroller.setRollable(this);
            // Page 1 is loaded before unit is assigned, so modulePanelActived skips its unit
            // conversion here and the rows stay unconverted until the convertData call below.
            pageroller.onJump(1);
            //</pageroller id="pageroller">

            //<combo id="unit">
            unit = (FComboBox)panel.getSubControl("unit");
            unit.setValue("4"); //缺省金额单位
            // current_unit starts at "4", and the next call converts the rows just loaded from
            // code 0 to code 4.
            current_unit = unit.getValue().toString();
            unit.addValueChangeListener(new RefValueChange(this));
            UnitConvert.convertData(0, 4,
                                    new FListPanel[] {billTable, detailTable});
            //</combo id="unit">
            ///////////////////////////////////////////////////////////////////

            createToolBar(); //生成工具条

            //窗体大小设置，最大化
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            setVisible(true);

        }
        catch (Exception e) {
            new MessageBox(e.getMessage(), 2, 1).show();
        }
    }

    public void mouseClicked(MouseEvent e) {
        String id = ""; //组件id
        try {
            // getId is looked up by reflection because the sources are of different types; a
            // source without getId is logged and the click is ignored.
            Class cls = e.getSource().getClass();
            Method m = cls.getMethod("getId", null);
            id = (String)m.invoke(e.getSource(), null);
        }
        catch (Exception e1) { //组件类型只可能是按钮，表格或者下拉框
            LogClient.error(e1.getMessage());
            return;
        }
        if ("billTabId".equals(id)) { //在表格上点击鼠标
            if (e.getButton() == e.BUTTON1 && e.getClickCount() == 1) {
                //左键单击生成明细信息
                //显示被选中的一行对应的明细信息
                XMLData rowData = billTable.getCurrentRow();
                // Details are looked up by the row's b_voubill_id, and an empty result clears the
                // detail table so the previous bill's rows do not stay on screen.
                if (rowData != null && !rowData.isEmpty()) {
                    try {
                        //	获得选中的一行数据对应的明细数据
                        List detailData = specialEditBean.getDetailData(
                            rowData.get("b_voubill_id").toString());
                        if (detailData != null && detailData.size() > 0) {
                            detailTable.setData(detailData);
                        }
                        else {
                            //没有明细数据时需要清空明细表格
                            detailTable.removeData();
                        }
                        // The loaded detail rows are converted from code 0 to the selected unit,
                        // the same conversion that modulePanelActived applies to a freshly loaded
                        // page.
                        UnitConvert.convertData(0,
                                                Integer.valueOf(unit.getValue().
                            toString()),
                                                new FListPanel[] {detailTable});
                    }
                    catch (Exception ex) {
                        // Any failure, including a row with no b_voubill_id whose toString throws,
                        // leaves the detail table empty instead of stale.
                        detailTable.removeData();
                    }
                }
            }
            else if (e.getButton() == e.BUTTON3 && e.getClickCount() == 1) {
                //右键单击弹出菜单
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        else if (id.equalsIgnoreCase("delete")) { //删除按钮


            if (e.getButton() == e.BUTTON1 && e.getClickCount() == 1) {
                //	左键单击
                try {
                    //	获得当前选中行的数据
                    XMLData rowData = billTable.getCurrentRow();
                    if (rowData != null && !rowData.isEmpty()) {
                        MessageBox box = new MessageBox("确定将选中的数据删除？"
                            , 2, 3);
                        box.show();
                        // Only a result of 1 counts as confirmation; any other answer changes
                        // nothing.
                        if (box.result == 1) {
                            //删除
                            specialEditBean.removeBillData(rowData);
                            //更新表格
                            int curRowIndex = billTable.getCurrentRowIndex();
                            billTable.deleteRow(curRowIndex);
                            detailTable.removeData();
                            //设置被选中行
                            if (billTable.getData() != null &&
                                billTable.getData().size() > curRowIndex) {
                                billTable.setRowSelectionInterval(curRowIndex,
                                    curRowIndex);
                            }
                        }
                    }
                    else {
                        new MessageBox("请选择要删除的数据！", 2,
                                       1).show();
                    }
                }
                catch (Exception e1) {
                    new MessageBox(e1.getMessage(), 2,
                                   1).show();
                }

            }
        }
        else if (id.equalsIgnoreCase("modify")) { //修改按钮
            if (e.getButton() == e.BUTTON1 && e.getClickCount() == 1) {
                //	左键单击
                try {
                    //	获得当前选中行的数据
                    XMLData rowData = billTable.getCurrentRow();
                    if (rowData != null && !rowData.isEmpty()) {
                        //	打开修改框
                        new BillSpecialModify(rowData, billTable, detailTable,
                                              current_unit);

                    }
                    else {
                        new MessageBox("请选择要修改的数据！", 2,
                                       1).show();
                    }

                }
                catch (Exception e1) {
                    new MessageBox(e1.getMessage(), 2,
                                   1).show();
                }

            }
        }
        else if ("search".equals(id)) { //查询按钮
            // Search ignores the button and click count. Each non-empty card field adds one
            // clause, so billtype_name set to A gives " and billtype_name = 'A'". An empty card
            // keeps the previous queryCond.
            XMLData xmlData = queryCard.getData();
            if (xmlData != null && !xmlData.isEmpty()) {
                Iterator it = xmlData.entrySet().iterator();
                queryCond = "";
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();
                    if ( (entry.getValue() != null) &&
                        (!"".equals(entry.getValue()))) {
                        //转义单引号,防止拼接SQL时被注入
                        queryCond = queryCond + " and " + entry.getKey() +
                            " = '" + entry.getValue().toString().replace("'", "''") + "'";
                    }
                }
            }
            // Going to page 1 reruns the count and the page load with the new condition.
            pageroller.onJump(1);
        }

    }

    public void refresh() {
    }

    /**
     * 翻页
     * @param pageIndex 页码
     * @param pageRows 每页行数
     * @return int 返回总的条数
     */
    public int jump(int pageIndex, int pageRows) {
        //获取满足条件的表单的总记录数
        int ret = 0;
        try {
            // The count comes first so the roller's total is set before the page loads; if the
            // count throws, the page settings are not stored and 0 is returned.
            ret = specialEditBean.getDataCount(queryCond);
            pageroller.setTotalRows(ret);
            this.pageIndex = pageIndex;
            this.pageRows = pageRows;
            this.modulePanelActived();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    /**
     * 激活某个具体的模块
     */
    public void modulePanelActived() {
        try {

            //获取满足条件的表单的某一页的数据
            detailTable.removeData();
            billTable.setData(specialEditBean.getBillData(queryCond, pageRows,
                pageIndex));
            if (billTable.getData() != null && billTable.getData().size() > 0) {
                //设置初始时选中的行为第一行
                billTable.setRowSelectionInterval(0, 0);
                //获得选中的一行数据对应的明细数据
                List detailData = specialEditBean.getDetailData( ( (XMLData)
                    billTable.getData().get(0)).
                    get("b_voubill_id").toString());
                if (detailData != null && detailData.size() > 0) {
                    detailTable.setData(detailData);
                }
            }
            // unit is still null during the first load in initize, so conversion is skipped there
            // and initize does it afterwards.
            if (unit != null) {
                UnitConvert.convertData(0,
                                        Integer.valueOf(unit.getValue().toString()),
                                        new FListPanel[] {billTable, detailTable});
            }
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void valueChanged(ValueChangeEvent e) {
        String id = ""; //组件id
        try {
            Class cls = e.getSource().getClass();
            Method m = cls.getMethod("getId", null);
            id = (String)m.invoke(e.getSource(), null);
        }
        catch (Exception e1) { //组件类型只可能是按钮，表格或者下拉框。故不应该有异常产生
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("unit")) {
            //金额单位修改
            billTable.stopEditing(); //停止编辑
            detailTable.stopEditing(); //停止编辑
            UnitConvert.convertData(Integer.valueOf(current_unit),
                                    Integer.valueOf(unit.getValue().toString()),
                                    new FListPanel[] {billTable, detailTable});
            current_unit = unit.getValue().toString(); //更改当前值
        }
    }
}
