/*
 * Shows a modal dialog that edits one budget bill chosen in a parent bill table, with its detail
 * rows, and saves them through the ISpecialEdit service loaded from a Spring bean factory. The
 * constructor clones the parent's detail rows and builds the bill-type map before init builds the
 * form. init picks the detail view for the bill type and fills it through setData. Detail amounts
 * are shown in the unit held by current_unit, and setData, the unit combo and save each convert
 * between units so that field tracks the table. A successful save replaces the parent's bill row,
 * reloads its detail rows and closes the dialog.
 */
package com.milatec.budget.specialedit.ui;

import com.milatec.budget.specialedit.ibs.ISpecialEdit;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.budget.util.DateTimeUtils;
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
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.report.systemmanager.glquery.util.Resource;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.DateHandler;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class BillSpecialModify extends JDialog {
    /**
     * Detail-table view ids passed to FListPanel.create; assembleBilltypeToView links each one to
     * a single bill-type code.
     */
    private static final String TOTAL_ADD_DETAIL_TABLE_ID = "111001001002";
    private static final String TOTAL_MINUS_DETAIL_TABLE_ID = "111001002003";
    private static final String TOTAL_ADJUST_DETAIL_TABLE_ID = "111001003002";
    private static final String DEPART_ADD_DETAIL_TABLE_ID = "111001004002";
    private static final String DEPART_MINUS_DETAIL_TABLE_ID = "111001005003";
    private static final String DEPART_ADJUST_DETAIL_TABLE_ID = "111001006002";
    private static final String ORG_ADD_DETAIL_TABLE_ID = "111001007002";
    private static final String ORG_MINUS_DETAIL_TABLE_ID = "111001008003";
    private static final String ORG_ADJUST_DETAIL_TABLE_ID = "111001009002";

    private FListPanel parentDetailTable;
    private FListPanel detailTable;
    private FListPanel parentBillTable;
    private ISpecialEdit specialEditBean;
    /**
     * Bill row selected in the parent table; setData fills the form from it, and save sends it as
     * the bill to saveBillData.
     */
    private XMLData curSelRow;
    /**
     * Rows cloned from the parent detail table in the constructor, still in the parent's amount
     * unit until setData converts them.
     */
    private List detailData;

    private FCard card1 = null;

    public FLabel b_voubill_no = null;
    public FTreeAssistInput file_no = null;
    private FTimeChooser file_date;

    private HashMap billtypeToViewMap;

    private FComboBox unit;
    /**
     * Unit code the detail table's amounts are currently in; every convertData on detailTable
     * starts from it, and save converts back to it when nothing is saved.
     */
    private String current_unit;
    private FComboBox file_pre = null;
    private FComboBox file_year = null;

    private FNoOpreration fnop;

    /**
     * Unit code of the parent tables; save uses it to scale the returned total and the reloaded
     * detail rows back to the parent's display.
     */
    private String parentUnit = "";

    /**
     * The clone, the bill-type map and fnop must exist before init, which reads all three. Because
     * the dialog is modal and init shows it, the constructor normally returns only after the
     * dialog closes.
     */
    public BillSpecialModify(XMLData crrentRow, FListPanel parentBillTable, FListPanel parentDetailTable, String parentUint) {
        super(Global.mainFrame, "", true);
        curSelRow = crrentRow;
        this.parentBillTable = parentBillTable;
        this.parentDetailTable = parentDetailTable;
        this.parentUnit = parentUint;
        this.detailData = UnitConvert.getCloneData(0, 0, parentDetailTable);
        assembleBilltypeToView();
        fnop = new FNoOpreration();
        init();
    }

    @SuppressWarnings("unchecked")
    public void init() {

        try {
            BeanFactory factoryBean = BeanFactoryUtil
                    .getSpringBeanFactory("com/milatec/budget/specialedit/conf/specialEditConf.xml");
            specialEditBean = (ISpecialEdit) factoryBean.getBean("bg.specialEditService");
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/budget/specialedit/xml/billSpecialModify.xml");

            this.getContentPane().add((FPanel) factory.createControlById("panel_dm"));

            /* 按钮注册事件 */
            List list = UITools.getControlByType(this, "button");

            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(this));
            }

            List list_panel = UITools.getControlById(this, "panel_dm");

            FPanel panel = (FPanel) list_panel.get(0);

            card1 = (FCard) UITools.getFirstControlById(this, "card_01");

            ((FLabel) panel.getSubControl("label_01")).setTitle("指标单据特殊修改");

            b_voubill_no = (FLabel) panel.getSubControl("b_voubill_no");
            b_voubill_no.setForeground(Color.blue);
            // Prefix and year setup has its own catch, so a failure here leaves these combos
            // partly set but still builds the rest of the form.
            try {
                file_pre = (FComboBox) panel.getSubControl("file_pre");
                file_pre.setRefModel(fnop.getPremodel());
                file_year = (FComboBox) panel.getSubControl("file_year");
                file_year.setRefModel(fnop.getYearmodel());
                Vector vector = fnop.getYearmodel();
                int index = 0;
                // Selects the entry equal to the current year; the last match wins and index stays
                // 0 when none matches. A non-numeric entry throws into the catch before file_year
                // is given any selection.
                for (int i = 0; i < vector.size(); i++) {
                    if (Integer.parseInt(vector.get(i).toString()) == DateHandler.getCurrentYear()) {
                        index = i;
                    }
                }
                file_year.setSelectedIndex(index);

            } catch (Exception e) {
                e.printStackTrace();
            }

            file_date = (FTimeChooser) panel.getSubControl("file_date");
            file_date.setValue(DateTimeUtils.getNowStrDate());
            ((FLabel) panel.getSubControl("create_user")).setTitle(Global.getUserName());
            ((FLabel) panel.getSubControl("create_user")).setForeground(Color.blue);

            ((FLabel) panel.getSubControl("create_date")).setTitle(DateTimeUtils.getNowStrDate());
            ((FLabel) panel.getSubControl("create_date")).setForeground(Color.blue);

            FPanel panel_table = (FPanel) panel.getSubControl("panel_05"); // 明细表panel

            FListPanel detailTab = new FListPanel();
            XMLData billData = parentBillTable.getCurrentRow();
            String billTypeCode = billData.get("billtype_code").toString();
            // The detail view depends on the parent bill's billtype_code. An unmapped code throws,
            // so the outer catch shows the message and the dialog is never made visible.
            if (null != this.billtypeToViewMap && !this.billtypeToViewMap.isEmpty()
                    && this.billtypeToViewMap.containsKey(billTypeCode)) {
                detailTab.create(this.billtypeToViewMap.get(billTypeCode).toString());
            } else {
                throw new Exception("创建界面视图失败！");
            }

            // Two hidden columns give the detail view adjust_way and billtype_code fields next to
            // the view's own columns.
            FTextField textControl = new FTextField();
            FBaseTableColumn column = new FBaseTableColumn();
            column.addControl(textControl);
            column.setTitle("调整方向");
            column.setId("adjust_way");
            column.setVisible(false);
            detailTab.addColumn(column);

            FTextField textControl2 = new FTextField();
            FBaseTableColumn column2 = new FBaseTableColumn();
            column2.addControl(textControl2);
            column2.setTitle("单据类型");
            column2.setId("billtype_code");
            column2.setVisible(false);
            detailTab.addColumn(column2);
            detailTable = detailTab;

            panel_table.add(detailTable);

            // setData needs detailTable already attached, and it converts the amounts to unit 4
            // before the unit combo is set to match.
            setData();

            unit = (FComboBox) panel.getSubControl("unit");
            // Set to 4 to match the unit setData converted to. It is set before the listener is
            // added, so this call triggers no conversion.
            this.unit.setValue("4");
            this.current_unit = this.unit.getValue().toString();
            unit.addValueChangeListener(new RefValueChange(this));

            FPanel choose = (FPanel) panel.getSubControl("choose");
            JButton treebt = new JButton(Resource.getImage("tree.gif"));
            Dimension treeSelecte = new Dimension(20, 20);
            treebt.setPreferredSize(treeSelecte);
            choose.add(treebt);
            treebt.addActionListener(new tree_actionAdapter(card1));

            this.setTitle("指标单据特殊修改");

            Dimension d = new Dimension(800, 600);

            this.setSize(d);

            // Centers the 800 by 600 dialog on screen, e.g. x = (1920 - 800) / 2 = 560 on a
            // 1920-wide screen.
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                    (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

            this.setResizable(true);

            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            // The dialog is modal, so this call blocks until it is disposed.
            this.setVisible(true);
        } catch (Exception e) {
            // Any failure above, including an unmapped bill type, ends here with a message box
            // instead of showing the dialog.
            new MessageBox(e.getMessage(), 2, 1).show();
        }
    }

    /**
     * Reads the source control's id by reflection; a source without getId is logged and ignored.
     * Only a single left click triggers cancel, save or delete.
     */
    public void mouseClicked(MouseEvent e) {
        String id = "";

        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());

            return;
        }

        /* 取消按钮 */
        if ("btn_cancel".equals(id)) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                this.dispose();
            }
        } else if (id.equalsIgnoreCase("btn_save")) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                try {
                    this.detailTable.stopEditing();
                    // Amounts go to the service in unit 0, so they are converted from the
                    // displayed unit first. Each path that does not close the dialog converts them
                    // back to current_unit.
                    UnitConvert.convertData(Integer.valueOf(this.current_unit), 0, new FListPanel[]{detailTable});
                    UnitConvert.formatTable(new FListPanel[]{detailTable});
                    XMLData retCardData = specialEditBean.saveBillData(curSelRow, card1.getData(), detailTable.getData(), this.current_unit);
                    if (retCardData != null && !retCardData.isEmpty()) {
                        //将返回的指标单据主表数据放回数据列表中原来的位置
                        int rowIndex = this.parentBillTable.getCurrentRowIndex();
                        rowIndex = rowIndex < 0 ? 0 : rowIndex;
                        this.parentBillTable.deleteRow(rowIndex);
                        // Parent unit codes 0 to 4 map to divisors 1, 10, 100, 1000 and 10000; any
                        // other code keeps 1.
                        double divisor = 1;
                        if ("0".equals(this.parentUnit)) {
                            divisor = 1d;
                        } else if ("1".equals(this.parentUnit)) {
                            divisor = 10d;
                        } else if ("2".equals(this.parentUnit)) {
                            divisor = 100d;
                        } else if ("3".equals(this.parentUnit)) {
                            divisor = 1000d;
                        } else if ("4".equals(this.parentUnit)) {
                            divisor = 10000d;
                        }
                        String inputMoney = retCardData.get("total_money").toString();
                        if (inputMoney != null) {
                            // The service total is scaled to the parent unit, e.g. 250000 with
                            // parentUnit 4 becomes 25.0.
                            inputMoney = Double.toString(Double.parseDouble(inputMoney) / divisor);
                        }
                        retCardData.put("total_money", inputMoney);
                        this.parentBillTable.addRow(retCardData, rowIndex);
                        this.parentBillTable.setRowSelectionInterval(rowIndex, rowIndex);
                        //刷新子表
                        this.parentDetailTable.removeData();
                        // Reloads the parent detail rows for the saved bill id; they arrive in
                        // unit 0 and are converted to the parent unit.
                        this.parentDetailTable.setData(specialEditBean.getDetailData(retCardData.get("b_voubill_id").toString()));
                        UnitConvert.convertData(0, Integer.parseInt(this.parentUnit), new FListPanel[]{this.parentDetailTable});

                        new MessageBox("保存成功！", 2, 1).show();
                        this.dispose();
                    } else {
                        //没有保存时明细金额换回界面的金额单位
                        UnitConvert.convertData(0, Integer.valueOf(this.current_unit), new FListPanel[]{this.detailTable});
                    }
                } catch (Exception e1) {
                    UnitConvert.convertData(0, Integer.valueOf(this.current_unit), new FListPanel[]{this.detailTable});
                    new MessageBox(e1.getMessage(), 1, 1).show();
                }
            }
        } else if (id.equalsIgnoreCase("btn_delete")) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                try {
                    // An empty table returns silently; otherwise a selection is required, and only
                    // a box.result of 1 deletes. Rows are removed from this table only, so the
                    // removal reaches the service through detailTable.getData() on the next save.
                    if (detailTable.getData() == null || detailTable.getData().size() <= 0) {
                        return;
                    }
                    List delList = detailTable.getSelectedData();
                    if (delList == null || delList.size() <= 0) {
                        new MessageBox("请先选择要删除的数据！", 1, 1).show();
                        return;
                    }
                    MessageBox box = new MessageBox("确定要删除选中的数据吗？", 2, 3);
                    box.show();
                    if (box.result == 1) {
                        detailTable.deleteSelectedRows();
                    }
                } catch (Exception e1) {
                    new MessageBox(e1.getMessage(), 2, 1).show();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void setData() {
        // Any missing field throws here and is only printed, which leaves the form partly filled.
        try {
            this.b_voubill_no.setTitle(curSelRow.get("b_voubill_no").toString());
            this.card1.setData(this.fnop.getFileData(curSelRow.get("file_name").toString()));

            file_date.setValue(curSelRow.get("file_date"));
            ((FLabel) UITools.getFirstControlById(this, "create_user")).setTitle(curSelRow.get("create_user_name").toString());
            ((FLabel) UITools.getFirstControlById(this, "create_date")).setTitle(curSelRow.get("create_date").toString());

            ((FTextField) UITools.getFirstControlById(this, "remark")).setValue(curSelRow.get("remark"));  //摘要
            ((FTextField) UITools.getFirstControlById(this, "file_title")).setValue(curSelRow.get("file_title"));

            if (detailData != null && detailData.size() > 0) {
                this.detailTable.setData(detailData);
            } else {
                this.detailTable.removeData();
            }
            // The cloned rows are in the parent unit and are shown in unit 4, which init then
            // selects in the unit combo; an empty table is converted too.
            UnitConvert.convertData(Integer.parseInt(this.parentUnit), 4, new FListPanel[]{detailTable});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keys are bill-type codes read from the parent bill row's billtype_code; init throws for any
     * code not listed here.
     */
    private void assembleBilltypeToView() {
        this.billtypeToViewMap = new HashMap();
        this.billtypeToViewMap.put("111", TOTAL_ADD_DETAIL_TABLE_ID);
        this.billtypeToViewMap.put("112", TOTAL_MINUS_DETAIL_TABLE_ID);
        this.billtypeToViewMap.put("113", TOTAL_ADJUST_DETAIL_TABLE_ID);
        this.billtypeToViewMap.put("121", DEPART_ADD_DETAIL_TABLE_ID);
        this.billtypeToViewMap.put("122", DEPART_MINUS_DETAIL_TABLE_ID);
        this.billtypeToViewMap.put("123", DEPART_ADJUST_DETAIL_TABLE_ID);
        this.billtypeToViewMap.put("131", ORG_ADD_DETAIL_TABLE_ID);
        this.billtypeToViewMap.put("132", ORG_MINUS_DETAIL_TABLE_ID);
        this.billtypeToViewMap.put("133", ORG_ADJUST_DETAIL_TABLE_ID);
    }

    /**
     * On a unit change, pending cell edits are committed first so they are converted too. Amounts
     * go from current_unit to the chosen unit, e.g. 4 to 2, and current_unit then becomes 2.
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
            this.detailTable.stopEditing();
            UnitConvert.convertData(Integer.valueOf(this.current_unit), Integer.valueOf(this.unit.getValue().toString()), new FListPanel[]{this.detailTable});
            this.current_unit = this.unit.getValue().toString();
        }
    }
}
