/*
 * Previews or prints the report for the bills selected in the module panel's bill table, choosing
 * the operation from the action parameter operation_name. Bills with type codes 111, 121 or 131
 * use the zj_Id report template, and bills with codes 113, 123 or 133 use tj_Id. Preview requires
 * all selected bills to share a file number and a bill type, and shows one report built from their
 * combined years and bill ids. Print asks whether to merge when more than one bill is selected. A
 * merged print builds one combined report per template. Otherwise print(List) prints one report
 * per bill.
 */
package com.milatec.budget.action;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.report.systemmanager.report.ReportPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.runqian.report.usermodel.Report;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintAction extends CommonAction {

    private static final long serialVersionUID = -1634758206876438946L;

    // 追加减打印模版ID
    private String zj_Id = "{91eaf00b-4d35-11db-8f6b-ec1e82f46273}";
    // 调剂打印模版ID
    private String tj_Id = "{219f39f7-4d35-11db-8f6b-ec1e82f46273}";

    public PrintAction() {
    }

    /**
     * The preview and print branches are independent if-blocks on the same parameter, so at most
     * one of them runs. Any other operation_name value does nothing.
     */
    public void actionPerformed(ActionEvent e) {
        if (getParameter("operation_name").toString().equalsIgnoreCase("preview")) {

            BGPanel main = (BGPanel) getModulePanel();
            List billData = main.billTable.getSelectedData();
            // A null or empty selection stops here with a prompt.
            if (null == billData || billData.size() <= 0) {
                new MessageBox("请选择单据 ！", 2, 1)
                    .show();
                return;
            }
            String fileid = "";
            String type = "";

            List year_zj = new ArrayList();
            List billid_zj = new ArrayList();

            List year_tj = new ArrayList();
            List billid_tj = new ArrayList();

            // The first bill sets the reference file_id and bill type. Each later bill must match
            // both, or the whole preview is abandoned before any report is built.
            for (int i = 0; i < billData.size(); i++) {
                XMLData data = (XMLData) billData.get(i);
                String b_voubill_id = data.get("b_voubill_id").toString();
                String billtype = data.get("billtype_code").toString();
                String set_year = data.get("set_year").toString();
                // Only file_id is trimmed, so surrounding spaces never cause a file-number
                // mismatch, while bill type comparisons are exact.
                String file_id = data.get("file_id").toString().trim();
                if (0 == i) {
                    fileid = file_id;
                    type = billtype;
                } else {
                    // 选择的单据不同文号，不能打印
                    if (!file_id.equals(fileid)) {
                        new MessageBox("请选择文号相同的数据 ！", 2,
                            1).show();
                        return;
                    }
                    // 选择的单据类型不同，不能打印
                    else if (!billtype.equals(type)) {
                        new MessageBox("请选择相同的单据类型 ！", 2,
                            1).show();
                        return;
                    }
                }
                // Bill type codes decide which id and year lists a bill joins. Because preview
                // already forces one bill type, all bills land in the same pair of lists.
                if (billtype.equalsIgnoreCase("111")
                    || billtype.equalsIgnoreCase("121")
                    || billtype.equalsIgnoreCase("131")) {

                    // Together these checks keep the year list free of duplicates in first-seen
                    // order. For example, years Y1, Y1, Y2 give the list [Y1, Y2].
                    if (year_zj.size() < 1) {
                        year_zj.add(set_year);
                    }
                    if (year_zj.size() > 0) {
                        if (!year_zj.contains(set_year)) {
                            year_zj.add(set_year);
                        }
                    }

                    // Bill ids are appended for every bill without removing duplicates.
                    billid_zj.add(b_voubill_id);

                } else if (billtype.equalsIgnoreCase("113")
                    || billtype.equalsIgnoreCase("123")
                    || billtype.equalsIgnoreCase("133")) {

                    if (year_tj.size() < 1) {
                        year_tj.add(set_year);
                    }
                    if (year_tj.size() > 0) {
                        if (!year_tj.contains(set_year)) {
                            year_tj.add(set_year);
                        }
                    }

                    billid_tj.add(b_voubill_id);
                } else {
                    // Any other bill type aborts the preview, even if earlier bills were valid.
                    new MessageBox("您选择的单据类型不能打印预览 ！",
                        2, 1).show();
                    return;
                }

            }
            // Only one of the two id lists can be non-empty in preview, so the else-if never drops
            // bills here.
            if (billid_zj.size() > 0) {
                // Values are joined with commas. For example, years [Y1, Y2] give "Y1,Y2", and ids
                // [a, b, c] give "a,b,c". These become the report parameters set_year and
                // b_voubill_id.
                String year = year_zj.get(0).toString();
                if (year_zj.size() > 1) {
                    for (int j = 1; j < year_zj.size(); j++) {
                        year = year + "," + year_zj.get(j).toString();
                    }
                }

                String billid = billid_zj.get(0).toString();
                if (billid_zj.size() > 1) {
                    for (int j = 1; j < billid_zj.size(); j++) {
                        billid = billid + "," + billid_zj.get(j).toString();
                    }
                }

                Map map_zj = new HashMap();
                map_zj.put("set_year", year);
                map_zj.put("b_voubill_id", billid);
                // The report panel is built from the template id and the parameter map. Preview
                // calls caculate with true and does not print the result, unlike the print paths
                // below.
                ReportPanel rp = new ReportPanel(zj_Id, map_zj, null);
                rp.caculate(true, Global.mainFrame);
            } else if (billid_tj.size() > 0) {
                String year = year_tj.get(0).toString();
                if (year_tj.size() > 1) {
                    for (int j = 1; j < year_tj.size(); j++) {
                        year = year + "," + year_tj.get(j).toString();
                    }
                }

                String billid = billid_tj.get(0).toString();
                if (billid_tj.size() > 1) {
                    for (int j = 1; j < billid_tj.size(); j++) {
                        billid = billid + "," + billid_tj.get(j).toString();
                    }
                }

                Map map_tj = new HashMap();
                map_tj.put("set_year", year);
                map_tj.put("b_voubill_id", billid);
                ReportPanel rp = new ReportPanel(tj_Id, map_tj, null);
                rp.caculate(true, Global.mainFrame);
            }

        }
        if (getParameter("operation_name").toString().equalsIgnoreCase("print")) {
            try {
                List billData = ((BGPanel) this.getModulePanel()).billTable
                    .getSelectedData();
                if (null == billData || billData.size() <= 0) {
                    new MessageBox("请选择单据 ！", 2, 1)
                        .show();
                    return;
                }
                String fileid = "";

                List year_zj = new ArrayList();
                List billid_zj = new ArrayList();

                List year_tj = new ArrayList();
                List billid_tj = new ArrayList();

                // With exactly one bill, no merge question is asked and print(List) handles it
                // directly.
                if (billData.size() > 1) {
                    MessageBox mergeBox = new MessageBox("是否合单打印 ！",
                        2, 3);
                    mergeBox.show();
                    // A result of 1 takes the merged path and 2 prints bills one by one. Any other
                    // result prints nothing.
                    if (1 == mergeBox.result) {
                        for (int i = 0; i < billData.size(); i++) {
                            XMLData data = (XMLData) billData.get(i);
                            String b_voubill_id = data.get("b_voubill_id")
                                .toString();
                            String billtype = data.get("billtype_code")
                                .toString();
                            String set_year = data.get("set_year").toString();
                            String file_id = data.get("file_id").toString()
                                .trim();
                            // The merged path checks only the file number, not the bill type, so
                            // bills from both template groups can be printed together.
                            if (0 == i) {
                                fileid = file_id;
                            } else {
                                // 选择的单据不同文号，不能打印
                                if (!file_id.equals(fileid)) {
                                    new MessageBox("请选择文号相同的数据 ！",
                                        2, 1)
                                        .show();
                                    return;
                                }
                            }
                            if (billtype.equalsIgnoreCase("111")
                                || billtype.equalsIgnoreCase("121")
                                || billtype.equalsIgnoreCase("131")) {

                                if (year_zj.size() < 1) {
                                    year_zj.add(set_year);
                                }
                                if (year_zj.size() > 0) {
                                    if (!year_zj.contains(set_year)) {
                                        year_zj.add(set_year);
                                    }
                                }

                                billid_zj.add(b_voubill_id);

                            } else if (billtype.equalsIgnoreCase("113")
                                || billtype.equalsIgnoreCase("123")
                                || billtype.equalsIgnoreCase("133")) {

                                if (year_tj.size() < 1) {
                                    year_tj.add(set_year);
                                }
                                if (year_tj.size() > 0) {
                                    if (!year_tj.contains(set_year)) {
                                        year_tj.add(set_year);
                                    }
                                }

                                billid_tj.add(b_voubill_id);
                            } else {
                                // An unsupported bill type aborts all merged printing before any
                                // report is produced.
                                new MessageBox("您选择的单据类型不能打印预览 ！",
                                    2, 1)
                                    .show();
                                return;
                            }

                        }
                        if (billid_zj.size() > 0) {
                            String year = year_zj.get(0).toString();
                            if (year_zj.size() > 1) {
                                for (int j = 1; j < year_zj.size(); j++) {
                                    year = year + "," + year_zj.get(j).toString();
                                }
                            }

                            String billid = billid_zj.get(0).toString();
                            if (billid_zj.size() > 1) {
                                for (int j = 1; j < billid_zj.size(); j++) {
                                    billid = billid + ","
                                        + billid_zj.get(j).toString();
                                }
                            }

                            Map map_zj = new HashMap();
                            map_zj.put("set_year", year);
                            map_zj.put("b_voubill_id", billid);
                            ReportPanel rp = new ReportPanel(zj_Id, map_zj,
                                null);
                            rp.caculate(false, Global.mainFrame).print(true);
                        }
                        // This is a separate if, not else-if, so a mixed selection prints one
                        // combined report for each template.
                        if (billid_tj.size() > 0) {
                            String year = year_tj.get(0).toString();
                            if (year_tj.size() > 1) {
                                for (int j = 1; j < year_tj.size(); j++) {
                                    year = year + "," + year_tj.get(j).toString();
                                }
                            }

                            String billid = billid_tj.get(0).toString();
                            if (billid_tj.size() > 1) {
                                for (int j = 1; j < billid_tj.size(); j++) {
                                    billid = billid + ","
                                        + billid_tj.get(j).toString();
                                }
                            }

                            Map map_tj = new HashMap();
                            map_tj.put("set_year", year);
                            map_tj.put("b_voubill_id", billid);
                            ReportPanel rp = new ReportPanel(tj_Id, map_tj,
                                null);
                            rp.caculate(false, Global.mainFrame).print(true);
                        }
                        // Returning here keeps a merged print from falling through to any further
                        // handling.
                        return;
                    } else if (2 == mergeBox.result) {
                        print(billData);
                    }
                } else {
                    print(billData);
                }

            } catch (Exception ex) {
                new MessageBox("打印失败！" + ex.getMessage(),
                    2, 1).show();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Prints one report per bill, each with that bill's own set_year and b_voubill_id, in the
     * order the bills were selected. Bills whose type matches neither group are skipped without a
     * message. An exception stops the loop, so earlier bills stay printed and later ones are not
     * printed.
     */
    private void print(List billData) throws Exception {
        for (int i = 0; i < billData.size(); i++) {
            XMLData data = (XMLData) billData.get(i);
            String b_voubill_id = data.get("b_voubill_id").toString();
            String billtype = data.get("billtype_code").toString();
            String set_year = data.get("set_year").toString();
            if (billtype.equalsIgnoreCase("111")
                || billtype.equalsIgnoreCase("121")
                || billtype.equalsIgnoreCase("131")) {
                Map map_zj = new HashMap();
                map_zj.put("set_year", set_year);
                map_zj.put("b_voubill_id", b_voubill_id);
                ReportPanel rp = new ReportPanel(zj_Id, map_zj, null);
                // caculate with false returns the computed Report, which is then sent to the
                // printer through print(true).
                Report pr = rp.caculate(false, Global.mainFrame);
                pr.print(true);
            }
            if (billtype.equalsIgnoreCase("113")
                || billtype.equalsIgnoreCase("123")
                || billtype.equalsIgnoreCase("133")) {
                Map map_tj = new HashMap();
                map_tj.put("set_year", set_year);
                map_tj.put("b_voubill_id", b_voubill_id);
                ReportPanel rp = new ReportPanel(tj_Id, map_tj, null);
                Report pr = rp.caculate(false, Global.mainFrame);
                pr.print(true);
            }
        }
    }

}
