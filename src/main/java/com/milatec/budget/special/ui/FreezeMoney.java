/*
 * A modal dialog that collects an amount or a percentage, plus a reason, for freezing or
 * unfreezing a budget indicator, and reports the outcome in the public fields opflag and opmoney.
 * The constructor builds the form from an XML layout and routes button clicks to click and radio
 * changes to valueChanged through reflective adapters. It then shows itself, and since the dialog
 * is modal, setVisible blocks until click disposes it. The results are therefore readable once the
 * constructor returns. In batch mode only the proportion, radio and remark controls are fetched,
 * so money and canuse_money stay null.
 */
package com.milatec.budget.special.ui;

import com.milatec.budget.util.RefAdapter;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FRadioGroup;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JDialog;

public class FreezeMoney extends JDialog {
    private static final long serialVersionUID = -3475228547518025488L;

    private FDecimalField canuse_money;   //可解冻或冻结的金额
    private FDecimalField money;
    public FTextArea remark;
    private FRadioGroup radio;  //比例或金额
    public FDecimalField proportion;

    public boolean opflag = false;   //保存操作成功标识，为true则成功，为false则失败
    public String opmoney;

    private String flag;  //0：冻结  1：解冻
    private String isBatch; //判断是单条数据操作还是批量操作，1：批量 0：单条
    private String title;

    public FreezeMoney(String flag, String disp_money, String unit, String isBatch) {
        super(Global.mainFrame, "", true);
        this.flag = flag;
        this.isBatch = isBatch;
        // Only "0" means freeze; any other flag value is treated as unfreeze.
        if (flag.equalsIgnoreCase("0")) {
            title = "冻结";
        } else {
            title = "解冻";
        }
        this.setTitle("指标" + title);

        try {

            String url = "com/milatec/budget/special/xml/Freezemoney.xml";  //单条数据解冻或冻结

            // The batch layout lacks the amount fields, which is why every later use of money or
            // canuse_money is guarded by the batch check.
            if (this.isBatch.equalsIgnoreCase("1")) {
                url = "com/milatec/budget/special/xml/remark.xml";  //批量解冻或冻结
            }
            UIControlFactory factory = new UIControlFactory(url);
            this.getContentPane().add((FPanel) factory.createControlById("panel"));

            //按钮注册事件
            List list = UITools.getControlByType(this, "button");
            // A null list just leaves the buttons unwired instead of failing.
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }

            //面板
            List list_panel = UITools.getControlById(this, "panel");
            FPanel panel = (FPanel) list_panel.get(0);

            if (!isBatch.equalsIgnoreCase("1")) {
                canuse_money = (FDecimalField) panel.getSubControl("canuse_money"); //可冻结金额
                money = (FDecimalField) panel.getSubControl("money");

                canuse_money.setTitle("可" + title + "金额：           "); //可冻结金额
                canuse_money.setValue(disp_money);
                money.setValue(disp_money);

                FLabel label1 = (FLabel) panel.getSubControl("label1");
                FLabel label2 = (FLabel) panel.getSubControl("label2");
                // A non-numeric unit throws here; the catch below then skips the remaining setup,
                // yet the dialog is still shown.
                label1.setTitle(UnitConvert.getUnitName(Integer.valueOf(unit)));
                label2.setTitle(UnitConvert.getUnitName(Integer.valueOf(unit)));
            }
            proportion = (FDecimalField) panel.getSubControl("proportion");

            proportion.setFormat(new DecimalFormat(""));
            // Amount mode is the initial choice, so the proportion starts at 100 and read-only;
            // setMinValue and setMaxValue keep it within 0 to 100.
            proportion.setValue(Integer.valueOf("100"));
            proportion.setEditable(false);
            proportion.setMaxValue(100L);
            proportion.setMinValue(0L);

            radio = (FRadioGroup) panel.getSubControl("radio"); //比例或金额
            radio.setRefModel("0#" + title + "金额  ：" + "+1#" + title + "比例  ："); //0：金额 1：比例
            radio.setRadioLayout(1);
            radio.addValueChangeListener(new RefValueChange(this));
            // Starts in amount mode, value 0.
            radio.setValue("0");

            remark = (FTextArea) panel.getSubControl("remark");
            remark.setTitle(title + "事由：               ");
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Fixed 420x300 size, centered on screen: e.g. on a 1920x1080 screen the location is (750,
        // 390).
        Dimension d = new Dimension(420, 300);

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        this.setSize(d);

        this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

        this.setResizable(false);

        // Blocks here until dispose is called, because the dialog was created modal.
        this.setVisible(true);
    }

    //按钮事件监听
    public void click(ActionEvent e) throws Exception {

        String id = "";
        try {
            // Reflection is used because the event source is only known to expose getId; if the
            // lookup fails, the click is logged and ignored.
            Method m = e.getSource().getClass().getMethod("getId", null); //从自定义界面中获得按钮ID
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }

        //取消按钮
        if (id.equalsIgnoreCase("btn_cancel")) {
            this.opflag = false;
            this.dispose();
        } else if (id.equalsIgnoreCase("btn_ok")) {
            // A reason is required only when freezing; unfreezing accepts an empty remark.
            if (flag.equalsIgnoreCase("0") && ((remark.getValue() == null || remark.getValue().toString().trim().equalsIgnoreCase("")))) {
                new MessageBox(title + "事由不能为空！", 2, 1).show();
                remark.setFocus();
                return;
            }

            // Batch operations skip all amount checks and leave opmoney untouched.
            if (!isBatch.equalsIgnoreCase("1")) {  //单条数据
                // Editability of money is the mode indicator: editable means amount mode, set by
                // valueChanged.
                if (money.isEditable()) {
                    //输入金额
                    if (money.getValue() == null || (Double) money.getValue() <= 0) {
                        new MessageBox(title + "金额应大于0！", 2, 1).show();
                        money.setFocus();
                        return;
                    }

                    double inputmoney = Double.parseDouble(money.getValue().toString());
                    double canusemoney = Double.parseDouble(canuse_money.getValue().toString());
                    // opmoney is assigned before the limit check, but if the check fails opflag
                    // stays false and the dialog stays open.
                    opmoney = money.getValue().toString();

                    if (inputmoney > canusemoney) {
                        new MessageBox(title + "金额不能超过可" + title + "金额！", 2, 1).show();
                        money.setFocus();
                        return;
                    }
                } else {
                    // Zero is rejected here; values above 100 or below 0 are prevented by the
                    // field limits.
                    if (Double.valueOf(proportion.getValue().toString()) == 0) {
                        new MessageBox(title + "比例应大于0！", 2, 1).show();
                        proportion.setFocus();
                        return;
                    }
                    //计算金额
                    opmoney = new Double(Double.valueOf(canuse_money.getValue().toString()).doubleValue() * Double.valueOf(proportion.getValue().toString()).doubleValue() / 100).toString();
                }
            }
            // opflag becomes true only after every applicable check passes.
            this.opflag = true;
            this.dispose();
        }
    }

    //item改变事件监听
    public void valueChanged(ValueChangeEvent e) {
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }

        // Exactly one of money and proportion is editable at a time, and click relies on this to
        // decide which validation to run.
        if (id.equalsIgnoreCase("radio")) {
            if ((radio.getValue()).toString().equalsIgnoreCase("0")) {
                // money is null in batch mode, so only the proportion is toggled there.
                if (money != null)
                    money.setEditable(true);

                proportion.setEditable(false);
            } else {
                if (money != null)
                    money.setEditable(false);

                proportion.setEditable(true);
            }
        }
    }
}
