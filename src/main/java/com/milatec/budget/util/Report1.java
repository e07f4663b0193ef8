/*
 * Builds a panel that shows the report named by the module parameter report_name. initize gets the
 * report service from a Spring bean factory, registers the .raq file of that name, and parses the
 * returned text into a report model. It then adds the model's print-mode view inside a scroll
 * pane. Any exception is only printed.
 */
package com.milatec.budget.util;

import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.report.interfaces.IReportService;
import com.milatec.pf.util.BeanFactoryUtil;
import com.runqian.report.engine.ExtCellSet;
import com.runqian.report.usermodel.CSReport;
import com.runqian.report.usermodel.Report;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.springframework.beans.factory.BeanFactory;

public class Report1 extends FModulePanel
{

	private String report_name;

	public void setReport_name(String report_name)
	{
		this.report_name = report_name;
	}

	public String getReport_name()
	{
		return report_name;
	}

	public Report1()
	{
		super();
	}

	public void initize()
	{

		try
		{
			report_name = getParameter("report_name");
			ExtCellSet.setLicenseFileName("com/milatec/pf/report/systemmanager/report/report.dat");
			BeanFactory cfactory = BeanFactoryUtil
				.getBeanFactory("com/milatec/pf/report/interfaces/reportconf.xml");
			IReportService ir = (IReportService) cfactory
					.getBean("sys.reportService");
			// The path is the fixed C:/baobiao directory plus the name, so report_name "sales"
			// gives C:/baobiao/sales.raq, and a null name gives C:/baobiao/null.raq.
			String str = ir.registerReport("C:/baobiao/"+report_name+".raq", null, null);
			// The registered report text is turned into bytes using the platform default charset
			// before being parsed.
			InputStream in = new ByteArrayInputStream(str.getBytes());
			Report rp = null;
			rp = new Report(in);
			CSReport cSReport = new CSReport(rp);
			/* 定义普通显示框架 */
			JPanel queryPanel = new JPanel();
            JScrollPane scrollPane = new JScrollPane(queryPanel);

			queryPanel.add(cSReport.getPrintModePane(),BorderLayout.NORTH);

			this.add(scrollPane);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
