/*
 * Stand-in for the host platform (com.milatec.pf): the report renderer. It renders the report id with its
 * parameters (set_year, b_voubill_id: comma lists) and the bills and details these name, shows it when previewing,
 * and gives it back as a report to print.
 */
package com.milatec.pf.report.systemmanager.report;

import com.milatec.pf.util.BeanFactoryUtil;
import com.runqian.report.usermodel.CSReport;
import com.runqian.report.usermodel.Report;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.springframework.jdbc.core.JdbcTemplate;

public class ReportPanel {
    private String reportId;
    private Map params;

    public ReportPanel(String reportId, Map params, Object option) {
        this.reportId = reportId;
        this.params = params;
    }

    public Report caculate(boolean preview, JFrame owner) {
        final Report report = new Report(reportId, render());
        if (preview) {
            final JDialog dialog = new JDialog(owner, "打印预览", true);
            JButton print = new JButton("打印");
            print.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        report.print(true);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(dialog, ex.getMessage());
                    }
                }
            });
            JButton close = new JButton("关闭");
            close.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dialog.dispose();
                }
            });
            JPanel buttons = new JPanel(new FlowLayout());
            buttons.add(print);
            buttons.add(close);
            dialog.getContentPane().add(new JScrollPane(new CSReport(report).getPrintModePane()), BorderLayout.CENTER);
            dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
            dialog.setSize(700, 600);
            dialog.setLocationRelativeTo(owner);
            dialog.setVisible(true);
        }
        return report;
    }

    private String render() {
        JdbcTemplate jdbc = BeanFactoryUtil.getJdbcTemplate();
        StringBuffer text = new StringBuffer("报表 ").append(reportId).append('\n');
        text.append("参数 set_year=").append(params.get("set_year")).append(" b_voubill_id=")
                .append(params.get("b_voubill_id")).append('\n');
        String[] ids = String.valueOf(params.get("b_voubill_id")).split(",");
        for (int i = 0; i < ids.length; i++) {
            List bills = jdbc.queryForList("select * from vw_budget_voucher_bill where b_voubill_id=?", ids[i]);
            for (int j = 0; j < bills.size(); j++) {
                Map bill = (Map) bills.get(j);
                text.append('\n').append(bill.get("BILLTYPE_NAME")).append("  ").append(bill.get("B_VOUBILL_NO"))
                        .append("  ").append(bill.get("FILE_NAME")).append("  ").append(bill.get("FILE_TITLE"))
                        .append("  合计 ").append(bill.get("TOTAL_MONEY")).append('\n');
            }
            List details = jdbc.queryForList("select * from vw_budget_voucher where b_voubill_id=? and is_valid='1'"
                    + " order by b_vou_id", ids[i]);
            for (int j = 0; j < details.size(); j++) {
                Map detail = (Map) details.get(j);
                text.append("    ").append(detail.get("EN_NAME")).append("  ").append(detail.get("BS_NAME"))
                        .append("  ").append(detail.get("BIS_NAME")).append("  ").append(detail.get("BUDGET_MONEY"))
                        .append('\n');
            }
        }
        return text.toString();
    }
}
