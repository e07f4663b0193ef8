/*
 * Shows a modal print-preview dialog for a named report. The constructor stores the parameter map
 * and report name, then runs init. init gets the report service from a Spring bean factory and has
 * it register the report with those parameters. It parses the returned text into a Report and
 * places that report's print-mode pane in a scrollable, centred window. Because init makes the
 * dialog visible and modal, the constructor does not return until the dialog closes.
 */
package com.milatec.budget.frame.ui;

import com.milatec.pf.report.interfaces.IReportService;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.runqian.report.engine.ExtCellSet;
import com.runqian.report.usermodel.CSReport;
import com.runqian.report.usermodel.Report;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.springframework.beans.factory.BeanFactory;

public class Preview extends JDialog{

	private static final long serialVersionUID = 5444399978300208500L;
	private Map map=new HashMap();
	private String raqName="";
	/**
	 * Holds the parsed report so it stays reachable after init returns.
	 */
	Report rp=null;
	public Preview(Map map, String raqName) {
		super(Global.mainFrame,"打印预览",true);
		this.map = map;
		this.raqName=raqName;
		this.init();
	}

	void init() {
		try {
			// 设置报表授权文件
			ExtCellSet.setLicenseFileName("com/milatec/pf/report/systemmanager/report/report.dat");
		    BeanFactory cfactory = BeanFactoryUtil.getBeanFactory("com/milatec/pf/report/interfaces/reportconf.xml");
            IReportService ir = (IReportService) cfactory.getBean("sys.reportService");
			// The returned string is the report definition that is parsed below.
			String result = ir.registerReport(raqName, map, null);

			// getBytes() with no argument encodes with the platform default charset.
			InputStream in = new ByteArrayInputStream(result.getBytes());
			rp=new Report(in);
			CSReport cSReport = new CSReport(rp);

			JPanel queryPanel = new JPanel();
			JScrollPane scrollPane = new JScrollPane(queryPanel);
			queryPanel.add(cSReport.getPrintModePane(), BorderLayout.NORTH);
			getContentPane().add(scrollPane);

			setSize(750,700);
			Dimension dim = getToolkit().getScreenSize();
			// Centres the window: on a 1920x1080 screen this gives ((1920-750)/2, (1080-700)/2) =
			// (585, 190).
			setLocation((dim.width  - getWidth() ) / 2, (dim.height - getHeight()) / 2);
			setModal(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			setVisible(true);
		} catch (Exception e) {
			// Any failure is only printed, so the dialog may never be shown and the constructor
			// returns normally.
			e.printStackTrace();
		}
	}
}
