/*
 * Modal search dialog built from filesearch.xml. On btn_ok it turns the filled card fields into an
 * SQL condition fragment, stores it in main.value and jumps FileNOMain's pager to page 1. Each
 * non-blank field adds one " and ..." clause to the base " and 1=1 ", so an empty form gives just
 * the base. btn_quit disposes the dialog.
 */
package com.milatec.budget.sysfileno.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.service.Log;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

/**
 * FileNOSearch.java
 * <p>
 * Description: 文号查询窗口
 * <p>
 */
public class FileNOSearch extends JDialog  {
	private static final long serialVersionUID = -3443321811386726886L;

	private FileNOMain main;

	private FComboBox file_pre = null;

	private FComboBox file_year = null;

	private FNoOpreration fnop = new FNoOpreration();

	private FCard card = null;

	public FileNOSearch(FileNOMain main) {
		super(Global.mainFrame, "查看指标", true);
		try {
			this.main = main;
			jbInit();
		} catch (Exception e) {
			Log.error(e.getMessage());
		}
	}

	private void jbInit() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/sysfileno/xml/filesearch.xml");
			this.getContentPane().add(
					(FPanel) factory.createControlById("panel"));
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel = (FPanel) list_panel.get(0);
			file_pre = (FComboBox) panel.getSubControl("file_pre");
			file_year = (FComboBox) panel.getSubControl("file_year");
			card = (FCard) panel.getSubControl("card_01");
			file_pre.setRefModel(fnop.getPremodel());
			file_year.setRefModel(fnop.getYearmodel());
			// setData(null) starts the card empty.
			card.setData(null);
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++)
				((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(
						this));
			this.setResizable(false);
			// Same size and placement as the replace dialog: centred horizontally, 50 px above
			// vertical centre.
			Dimension d = new Dimension(455, 390);
			this.setSize(d);
			this.setLocation(
			        (Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
			        (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2
			                - 50);
			this.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId",
					null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
		    return;
		}
		if (id.equalsIgnoreCase("btn_quit")) {
			this.dispose();
		}
		if (id.equalsIgnoreCase("btn_ok")) {
			XMLData data = card.getData();
			// The base lets every filter begin with " and "; prefix A'B and year 5 give " and 1=1
			// and File_Pre In (... Like 'A''B%')  and file_year =5".
			String condition = " and 1=1 ";
			if(data.get("file_pre")!=null&&(!data.get("file_pre").toString().trim().equals(""))){
				// Single quotes are doubled for the SQL literal; the text matches prefix names
				// that start with it, mapped to ids through budget_file_no_pre.
				String file_pre = data.get("file_pre").toString().trim().replace("'", "''");
				condition = new StringBuffer(condition).append(" and File_Pre ").append
				("In (Select a.chr_id From  budget_file_no_pre a Where a.chr_name Like '").append(file_pre).append("%') ").toString();	
			}
			if(data.get("file_year")!=null&&(!data.get("file_year").toString().trim().equals("")))
				{
				// Year and number bounds are parsed with new Integer; a non-numeric value throws
				// NumberFormatException, which this handler does not catch, and no search runs.
				int file_year = new Integer(data.get("file_year").toString().trim()).intValue();
				condition = new StringBuffer(condition).append(" and file_year =").append(file_year).toString();
			}
			if(data.get("begin_num")!=null&&(!data.get("begin_num").toString().trim().equals("")))
			{
			 int begin_num = new Integer(data.get("begin_num").toString().trim()).intValue();
			 // file_num goes through to_number so it compares numerically (9 before 10); both
			 // bounds are inclusive.
			 condition = new StringBuffer(condition).append(" and to_number(file_num)>=").append(begin_num).toString();
			}
			if(data.get("end_num")!=null&&(!data.get("end_num").toString().trim().equals("")))
			{
			 int end_num = new Integer(data.get("end_num").toString().trim()).intValue();
			 condition = new StringBuffer(condition).append(" and to_number(file_num)<=").append(end_num).toString();
			}
			if(data.get("begin_date")!=null&&(!data.get("begin_date").toString().trim().equals("")))
			{
			 String begin_date = data.get("begin_date").toString().trim().replace("'", "''");
			 // Both sides are converted with To_Date in YYYY-MM-DD form, quotes doubled; both date
			 // bounds are inclusive.
			 condition = new StringBuffer(condition).append(" and To_Date(file_date,'YYYY-MM-DD')").append
			 (">=To_Date('").append(begin_date).append("','YYYY-MM-DD')").toString();
			}
			if(data.get("end_date")!=null&&(!data.get("end_date").toString().trim().equals("")))
			{
			 String end_date = data.get("end_date").toString().trim().replace("'", "''");
			 condition = new StringBuffer(condition).append(" and To_Date(file_date,'YYYY-MM-DD')").append
			 ("<=To_Date('").append(end_date).append("','YYYY-MM-DD')").toString();
			}
			
			//查询到新结果后，跳到第一页刷新主界面右边的表格。
			main.value.put("pama", "search");
			// Both entries are set before onJump(1) so the page-1 refresh sees the new condition.
			main.value.put("condition",condition);
			main.pageroller.onJump(1);
		}
	}
}
