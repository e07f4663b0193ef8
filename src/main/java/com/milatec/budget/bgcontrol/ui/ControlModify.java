/*
 * A modal dialog for editing an existing budget bill that is selected in the main panel. The
 * constructor loads the bill header and its detail rows through `op`, fills the header fields and
 * a table, and converts the amounts from unit code 0, the stored form, into the unit chosen in the
 * `unit` combo. Button clicks go to `click`, which can add rows (blank or from a default
 * template), delete rows, add rows in a batch, edit the default template, cancel, or start a save
 * on a thread named "save". `run` validates the input, converts the rows back to unit 0, totals
 * `budget_money` and sends the header, the current rows and the deleted rows to `cop.modify`. It
 * then replaces the selected row in the main bill table. `current_unit` records the unit the table
 * currently shows, and every conversion reads it.
 */
package com.milatec.budget.bgcontrol.ui;

import com.milatec.budget.bgcontrol.operation.ControlOperation;
import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.frame.ui.BatchInputFrame;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.input.ui.DefaultValue;
import com.milatec.budget.input.ui.InputFrame;
import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.FieldDefineUtil;
import com.milatec.budget.util.ProgressFrame;
import com.milatec.budget.util.RefAdapter;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.StringUtil;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FComboBoxModel;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefModel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so that saving can run off the event thread; `run` only acts when the thread
 * is named "save".
 */
public class ControlModify extends InputFrame implements Runnable {
    private static final long serialVersionUID = 1L;
    /**
     * `inputTableId`, `inputCardId` and `title` come from the "modify" configuration entry whose
     * billType matches; `setFrameId` fills them.
     */
    private String inputTableId;
    private String inputCardId;
    private String billType;
    private String title;
    /**
     * Fixed to "183" in the constructor; it is passed to every panel `create` call and stamped on
     * each row as billtype_code when saving.
     */
    private String bill_type;
    private String action_type;
    /**
     * Unit code the table amounts are currently shown in; it must be updated after each
     * conversion, or later conversions scale from the wrong unit.
     */
    private String current_unit;
    private FPanel panel;
    private FListPanel inputTable;
    private FInputPanel inputCard;
    private FLabel b_voubill_no;
    private FTextField file_title;
    private FTextField remark;
    private FComboBox unit;
    private FCheckBox is_default;
    /**
     * Header record loaded in the constructor; `run` writes the edited fields into it and sends it
     * to `cop.modify`.
     */
    private XMLData billData;
    /**
     * Created on the first batch click and reused afterwards, together with `inputCard`.
     */
    private BatchInputFrame batch;
    /**
     * Collects deleted rows that already had a `b_vou_id`, in unit 0 form; it grows for the life
     * of the dialog and is sent as the delete list on save.
     */
    private List delData = new ArrayList();
    private BGPanel bgMain;
    private DefaultValue defaultValue;
    private InputOperation op;
    private ControlOperation cop = new ControlOperation();
    /**
     * `dv_flag` and `ip_flag` stay true until the default-value card or the batch card has been
     * built once.
     */
    private boolean dv_flag = true;
    private boolean ip_flag = true;
    private List modData;
    /**
     * Taken from the table's `bis_id_sub` combo so the batch and default cards share its choices;
     * it stays null when the table has no such column.
     */
    private RefModel bisRefModel = null;
    /**
     * Needs `bgMain.billTable` to have a selected row, and reads the first one's `b_voubill_id`
     * and status. On any exception it shows the message and returns before sizing, so the dialog
     * is never made visible.
     */
    public ControlModify(BGPanel bgMain, String billType, String action_type) {
        super(Global.mainFrame, "单据修改", true);
        this.action_type = action_type;
        op = bgMain.op;
        try {
            this.billType = billType;
            // Must run first, because `inputTableId` and `title` are used further down.
            setFrameId();
            this.bill_type = "183";
            this.name = this.billType;
            UIControlFactory factory = new UIControlFactory(
                    "com/milatec/budget/bgcontrol/xml/controlmodify.xml");
            this.getContentPane().add(
                    (FPanel) factory.createControlById("panel"));
            // Every button gets a RefAdapter on this frame; `click` then tells the buttons apart
            // by their ids.
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; list != null && i < list.size(); i++)
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            List list_panel = UITools.getControlById(this, "panel");
            this.panel = (FPanel) list_panel.get(0);
            this.bgMain = bgMain;
            XMLData data = op.getBillById(((XMLData) bgMain.billTable.getSelectedData()
                    .get(0)).get("b_voubill_id").toString(), ((XMLData) bgMain.billTable
                    .getSelectedData().get(0)).get("status").toString(),
                    bgMain.vw_bill_name);
            this.billData = data;
            // The detail rows are the "row" list of the `getDetail` result for this bill id.
            modData = (List) op.getDetail(
                    this.billData.get("b_voubill_id").toString(), null, "",
                    bgMain.vw_name).get("row");
            List data_clone = new ArrayList();
            // Each loaded row has its `bis_id` overwritten with its `bis_name` before it is
            // cloned.
            for (int i = 0; i < modData.size(); i++) {
                ((XMLData) modData.get(i)).put("bis_id", ((XMLData) modData
                        .get(i)).get("bis_name"));
                data_clone.add(((XMLData) modData.get(i)).clone());
            }
            XMLData xmldata = new XMLData();
            xmldata.put("row", data_clone);
            b_voubill_no = (FLabel) panel.getSubControl("b_voubill_no");
            b_voubill_no.setTitle(data.get("b_voubill_no").toString());
            b_voubill_no.setForeground(Color.blue);
            unit = (FComboBox)panel.getSubControl("unit");
            unit.setValue(bgMain.current_unit);
            // Read back from the combo after setting it, so `current_unit` matches what the combo
            // actually holds.
            this.current_unit =unit.getValue().toString(); 
            unit.addValueChangeListener(new RefValueChange(this));
            file_title = (FTextField) panel.getSubControl("file_title");
            file_title.setValue(billData.get("file_title"));
            remark = (FTextField) panel.getSubControl("remark");
            remark.setValue(billData.get("remark"));
            is_default = (FCheckBox) panel.getSubControl("is_default");
            ((FLabel) panel.getSubControl("creater")).setTitle(data.get(
                    "create_user_name").toString());
            ((FLabel) panel.getSubControl("creater")).setForeground(Color.blue);
            ((FLabel) panel.getSubControl("billtitle")).setTitle(title);
            ((FLabel) panel.getSubControl("cdate")).setTitle(StringUtil.split(
                    data.get("create_date").toString(), " ")[0]);
            ((FLabel) panel.getSubControl("cdate")).setForeground(Color.blue);
            inputTable = new FListPanel();
            inputTable.create(this.inputTableId, bill_type);
            FieldDefineUtil
                    .setUserField(this.billType,
                            new FListPanel[] { this.inputTable }, null, true);
            FPanel panel_table = (FPanel) panel.getSubControl("panel_table");
            panel_table.add(inputTable);
            // Only when the table has a `bis_id_sub` control: it loads the summary model and gives
            // the same model to the `bis_id` column.
            Object summary = inputTable.getSubControl("bis_id_sub");
            if (summary != null) {
                ((FComboBox) summary).setRefModel(op.getSummary());
                FBaseTableColumn column = (FBaseTableColumn) inputTable
                        .getSubControl("bis_id");
                column.setRefModel(((FComboBox) summary).getRefModel());
                this.bisRefModel = ((FComboBox)inputTable.getSubControl("bis_id_sub")).getRefModel();
            }
            // Rows are set in unit 0 form and then converted in place to the display unit.
            inputTable.setData(this.modData);
            UnitConvert.convertData(0, Integer.valueOf(this.current_unit),
                    new FListPanel[] { this.inputTable });
            defaultValue = new DefaultValue(this);
        } catch (Exception e) {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1)
                    .show();
            return;
        }
        this.setResizable(false);
        Dimension d = new Dimension(810, 650);
        this.setSize(d);
        // Centers the window: on a 1920×1080 screen the location is ((1920−810)/2, (1080−650)/2) =
        // (555, 215).
        this.setLocation(
                (Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
        this.setVisible(true);
    }
    /**
     * Throws if the "modify" list is absent. Every entry is checked, so a later match overwrites
     * an earlier one; with no match the ids stay null.
     */
    private void setFrameId() throws Exception {
        List list = BgOperator.getBGSubObject("modify");
        if (list == null)
            throw new Exception("配置文件有误！找不到名为modify的变量！");
        for (int i = 0; i < list.size(); i++) {
            if (((XMLData) list.get(i)).getSubObject("billType").toString()
                    .equalsIgnoreCase(this.billType)) {
                this.inputTableId = ((XMLData) list.get(i)).getSubObject(
                        "inputTableId").toString();
                this.inputCardId = ((XMLData) list.get(i)).getSubObject(
                        "inputCardId").toString();
                this.title = ((XMLData) list.get(i)).getSubObject("title")
                        .toString();
            }
        }
    }
    public FListPanel getTable() {
        return inputTable;
    }
    public FInputPanel getCard() {
        return inputCard;
    }
    /**
     * Reads the source's id through a reflective `getId`; if that fails it logs the error and
     * ignores the click.
     */
    public void click(ActionEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        if (id.equalsIgnoreCase("btn_increase")) {
            try {
                if (((Boolean) is_default.getValue()).booleanValue())
                    this.inputTable.addRow((XMLData) defaultValue.row_data
                            .clone());
                else
                    this.inputTable.addRow(new XMLData());
            } catch (Exception e1) {
                new MessageBox(e1.getMessage(), 1,
                        1).show();
            }
        } else if (id.equalsIgnoreCase("btn_delete")) {
            // Clones the selected rows converted back to unit 0. Only rows with a non-blank
            // `b_vou_id` are recorded for deletion; new, unsaved rows are just removed from the
            // table.
            List list = UnitConvert.getSelectedCloneData(Integer
                    .valueOf(this.current_unit), 0, this.inputTable);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (((XMLData) list.get(i)).get("b_vou_id") != null
                            && !((XMLData) list.get(i)).get("b_vou_id")
                                    .toString().trim().equals("")) {
                        this.delData.add(list.get(i));
                    }
                }
                this.inputTable.deleteSelectedRows();
            } else
                new MessageBox("请选择要删除的指标！", 2, 1)
                        .show();
        } else if (id.equalsIgnoreCase("btn_batch")) {
            try {
                // The batch card is built and configured only on the first click.
                if (this.ip_flag) {
                    this.inputCard = new FInputPanel();
                    inputCard.create(inputCardId, bill_type);
                    Control bis = inputCard.getSubControl("bis_id");
                    // Compares the text after the last dot of `Class.toString`; for example "class
                    // com.milatec.pf.control.FComboBox" gives "FComboBox".
                    if (bis != null
                            && bis.getClass()
                                    .toString()
                                    .substring(
                                            bis.getClass().toString()
                                                    .lastIndexOf(".") + 1)
                                    .equalsIgnoreCase("FComboBox")) {
                        ((FComboBox) inputCard.getSubControl("bis_id"))
                                .setRefModel((FComboBoxModel) bisRefModel);
                    }
                    FieldDefineUtil.setUserField(this.billType, null,
                    		new FInputPanel[] { this.inputCard },true);
                    this.batch = new BatchInputFrame(this, inputCard);
                    this.ip_flag = false;
                }
                // Clears the card and the batch frame, then seeds it with the template when
                // is_default is checked.
                this.inputCard.setData(null);
                this.batch.setData();
                if (((Boolean) is_default.getValue()).booleanValue())
                    this.batch.setData(defaultValue.row_data);
                else
                    this.batch.setData(null);
                this.batch.setVisible(true);
                // Rows are read as soon as `setVisible` returns; an empty or null result adds
                // nothing.
                List listData = this.batch.getData();
                if (listData == null || listData.size() == 0)
                    return;
                if (listData != null) {
                    // Appended rows are then selected: with 5 existing rows and 3 added, start is
                    // 5 and end is 5 − 1 + 3 = 7.
                    int start = this.inputTable.getRowCount();
                    int end = this.inputTable.getRowCount() - 1
                            + listData.size();
                    for (int i = 0; i < listData.size(); i++) {
                        this.inputTable.addRow((XMLData) listData.get(i));
                    }
                    this.inputTable.setRowSelectionInterval(start, end);
                }
            } catch (Exception e1) {
                new MessageBox(e1.getMessage(), 1,
                        1).show();
            }
        } else if (id.equalsIgnoreCase("btn_save")) {
            // The thread name "save" is what `run` checks before doing anything.
            Thread save = new Thread(this, "save");
            save.start();
        } else if (id.equalsIgnoreCase("btn_cancel")) {
            dispose();
        } else if (id.equalsIgnoreCase("btn_dv")) {
            // The default-value card is built once. `dv_flag` is cleared only after `init`
            // succeeds, so a failed build is tried again on the next click.
            if (this.dv_flag) {
                FInputPanel value_card = new FInputPanel();
                try {
                    value_card.create(inputCardId, bill_type);
                    Control bis = value_card.getSubControl("bis_id");
                    if (bis != null
                            && bis.getClass()
                                    .toString()
                                    .substring(
                                            bis.getClass().toString()
                                                    .lastIndexOf(".") + 1)
                                    .equalsIgnoreCase("FComboBox")) {
                        ((FComboBox) value_card.getSubControl("bis_id"))
                                .setRefModel((FComboBoxModel) bisRefModel);
                    }
                    FieldDefineUtil.setUserField(this.billType, null,
                    		new FInputPanel[] { value_card },true);
                    this.defaultValue.init(this, value_card);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    new MessageBox(e1.getMessage(), 1, 1).show();
                    return;
                }
                this.dv_flag = false;
            }
            this.defaultValue.showFrame();
        }
    }
    /**
     * Only the "unit" combo is handled. Pending cell edits are stopped first so they are converted
     * too, and the rows are scaled from the old `current_unit` to the new value before it is
     * recorded.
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
            this.inputTable.stopEditing();
            UnitConvert.convertData(Integer.valueOf(this.current_unit), Integer
                    .valueOf(unit.getValue().toString()),
                    new FListPanel[] { this.inputTable });
            this.current_unit = unit.getValue().toString();
        }
    }
    public void run() {
        if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
            // The dialog is disabled during the save; only the failure path re-enables it, because
            // success disposes the dialog.
            this.setEnabled(false);
            ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......",false);
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {
                // The title and remark must be non-blank. Focus moves to the missing field before
                // the exception reaches the message box.
                if (file_title.getValue() == null
                        || file_title.getValue().toString().trim()
                                .equalsIgnoreCase(""))
                    {
                	file_title.requestFocus();
                	throw new Exception("指标标题必须输入！");
                }    
                if (remark.getValue() == null
                        || remark.getValue().toString().trim()
                                .equalsIgnoreCase(""))
                {
                	remark.requestFocus();
                	throw new Exception("说明必须填写！");
                }
                this.inputTable.stopEditing();
                List table_list = this.inputTable.getData();
                if (inputTable.getData() == null
                        || inputTable.getData().size() == 0)
                    throw new Exception("请输入明细！");
                XMLData data = null;
                for (int i = 0; i < table_list.size(); i++) {
                    data = (XMLData) table_list.get(i);
                    // Stamps each row with the fixed `bill_type` as billtype_code before cloning.
                    data.put("billtype_code", this.bill_type);
                }
                UnitConvert.formatTable(new FListPanel[] { this.inputTable });
                // The save uses clones converted to unit 0, so the table itself stays in its
                // display unit if validation fails.
                List listClone = UnitConvert.getCloneData(Integer
                        .valueOf(this.current_unit), 0, this.inputTable);
                Double total_money = new Double(0);
                // Each `budget_money` must be present and greater than zero, and the failing row
                // is selected. Text that is not a number throws from the Double parse and is shown
                // by the catch. Values 100.5 and 200 total "300.5".
                for (int i = 0; i < listClone.size(); i++) {
                    Object budget_money = ((XMLData) listClone.get(i))
                            .get("budget_money");
                    if (budget_money == null)
                    {
                    	this.inputTable.setRowSelectionInterval(i, i);
                    	throw new Exception("金额不能为空！！！");
                    }    
                    if (new Double(budget_money.toString()).doubleValue() <= 0)
                    {
                    	this.inputTable.setRowSelectionInterval(i, i);
                    	throw new Exception("金额不能小于零！");
                    }    
                    total_money = new Double(total_money.doubleValue()
                            + Double.valueOf(budget_money.toString())
                                    .doubleValue());
                }
                this.billData.put("b_voubill_no", b_voubill_no.getTitle());
                this.billData.put("total_money", String.valueOf(total_money));
                this.billData.put("module_id", bgMain.getModuleID());
                this.billData.put("bill_type", bill_type);
                this.billData.put("billtype_code", this.billType);
                this.billData.put("action_type", this.action_type);
                this.billData.put("file_title", this.file_title.getValue());
                this.billData.put("remark", this.remark.getValue());
                XMLData modData = new XMLData();
                XMLData delData = new XMLData();
                modData.put("row", listClone);
                delData.put("row", this.delData);
                // Sends the header, all current rows and the accumulated deleted rows in one call.
                cop.modify(this.billData, modData, delData);
                pf.dispose();
                new MessageBox("保存成功！", 2, 1)
                        .show();
                dispose();
                // The status is read from the main table's selected row before that row is
                // removed, and the reloaded bill is then inserted at the same model index.
                String status = ((XMLData) bgMain.billTable.getSelectedData().get(0)).get(
                        "status").toString();
                int index = bgMain.billTable.getSelectedRowModelIndex();
                bgMain.billTable.deleteSelectedRows();
                // The bill table is brought to unit 0 before the freshly loaded row is added, then
                // converted back together with the detail table, so every row ends in the same
                // unit.
                UnitConvert.convertData(Integer.valueOf(bgMain.current_unit), 0,
                        new FListPanel[] { bgMain.billTable });
                bgMain.billTable.addRow(op.getBillById(this.billData.get(
                        "b_voubill_id").toString(), status,
                        bgMain.vw_bill_name), index);
                bgMain.billTable.setRowSelectionInterval(index, index);
                cop.showDetail(bgMain.billTable, bgMain.detailTable);
                bgMain.setTask();
                UnitConvert.convertData(0, Integer.valueOf(bgMain.current_unit),
                        new FListPanel[] { bgMain.billTable, bgMain.detailTable });
            } catch (Exception e1) {
                // On any failure the progress frame closes, the cursor and input are restored and
                // the message is shown; the dialog stays open for correction.
                pf.dispose();
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                this.setEnabled(true);
                new MessageBox(e1.getMessage(), 1,
                        1).show();
            }
        }
    }
}
