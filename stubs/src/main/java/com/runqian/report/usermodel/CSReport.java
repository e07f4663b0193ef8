/* Stand-in for the runqian report engine (a commercial product): the view of a report (or of the engine's refusal). */
package com.runqian.report.usermodel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTextArea;

public class CSReport {
    private Report report;

    public CSReport(Report report) {
        this.report = report;
    }

    public Component getPrintModePane() {
        JTextArea pane = new JTextArea(report.getText());
        pane.setEditable(false);
        if (report.getRefusal() != null)
            pane.setForeground(Color.RED);
        return pane;
    }
}
