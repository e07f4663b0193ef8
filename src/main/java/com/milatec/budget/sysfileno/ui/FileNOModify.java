/*
 * Modal edit dialog for the file-number record selected in the FileNOMain right table. The
 * constructor takes the first selected row, and jbInit builds the form from fileinput.xml, fills
 * the prefix and year combos and the ob list, then shows the dialog. Prefix, year and number are
 * locked, so only the other fields and the ob entries can change. mouseClicked dispatches on the
 * clicked control's id; on OK it validates, calls FNoOpreration.update, then replaces the table
 * row with a fresh copy. op.deleteAllFile runs on open, quit, window close and after a successful
 * save.
 */
package com.milatec.budget.sysfileno.ui;

import com.milatec.budget.frame.ui.MyCellRenderer;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FList;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.util.DateHandler;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.service.Log;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;

public class FileNOModify extends JDialog  {
	private static final long serialVersionUID = 4231719819011450532L;

	/**
	 * Names shown for this record; first from op.getOBByFileId, then rebuilt from op.getTempFile
	 * after each add or remove.
	 */
	private FList ob = null;

	private FCard card = null;

	private FComboBox file_pre = null;

	private FComboBox file_year = null;

	private FTextField file_num = null;

	private FCheckBox is_continue = null;

	private FTimeChooser file_date = null;

	private FTextField title = null;

	private FTextField memo = null;

	private FileNOMain main;

	private FNoOpreration fnop = new FNoOpreration();
	
	InputOperation op = new InputOperation();
	
	/**
	 * chr_id of the edited record; used to load its ob entries and to re-query the row after
	 * saving.
	 */
	private String file_id="";
	
	/**
	 * Row taken from the table; OK merges the card contents into it.
	 */
	private XMLData filenodata = new XMLData();

	public FileNOModify(FileNOMain main) {
		super(Global.mainFrame, "修改", true);
		try {
			// Only the first selected row is edited; with no selection get(0) throws, the
			// exception is only logged, and jbInit never runs, so no dialog appears.
			List data = main.righttable.getSelectedData();
			 XMLData fnodata = (XMLData)data.get(0);
			 this.main = main;
			 filenodata = fnodata;
			 file_id = filenodata.get("chr_id").toString();
			 jbInit();

		} catch (Exception e) {
			
			Log.error(e.getMessage());
		}
	}

	public void jbInit() throws Exception {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/sysfileno/xml/fileinput.xml");
			this.getContentPane().add(
					(FPanel) factory.createControlById("panel_new"));
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			List list_panel = UITools.getControlById(this, "panel_new");
			FPanel panel = (FPanel) list_panel.get(0);
			card = (FCard) panel.getSubControl("card_01");
			file_pre = (FComboBox) panel.getSubControl("file_pre");
			file_year = (FComboBox) panel.getSubControl("file_year");
			file_num = (FTextField) panel.getSubControl("file_num");
			is_continue = (FCheckBox) panel.getSubControl("is_continue");
			file_date = (FTimeChooser) panel.getSubControl("file_date");
			title = (FTextField) panel.getSubControl("title");
			memo = (FTextField) panel.getSubControl("memo");
			FPanel panel02 = (FPanel)panel.getSubControl("panel_02");
			// is_continue is taken out of panel_02, so it is not displayed in this dialog.
			panel02.remove(is_continue);
			List pres = fnop.getPros("");
			Vector vector = new Vector();
			 String preName="";
			 // cdata is a separate map for the card, so putting the prefix name into it below
			 // leaves the prefix id in filenodata.
			 XMLData cdata = new XMLData();
		     cdata.putAll(filenodata);
			 for(int i=0;i<pres.size();i++){
				 vector.add(i,((XMLData)pres.get(i)).get("chr_name").toString());
				 // The record holds the prefix chr_id but the combo model holds names, so the
				 // matching name goes into cdata; with no match cdata keeps the raw id.
				 if(filenodata.get("file_pre")!=null&& ((XMLData)pres.get(i)).get("chr_id").toString().equals(filenodata.get("file_pre").toString())){
					 preName = ((XMLData)pres.get(i)).get("chr_name").toString();
					 cdata.put("file_pre", preName);
				 }
			 }
			 file_pre.setRefModel(vector);
	  		 Vector years = new Vector();
	  		 // Starting three below the current year and incrementing before each add gives ten
	  		 // years; for current year Y the items run from Y-2 to Y+7.
	  		 int minyear = DateHandler.getCurrentYear()-3;
	  		 for(int i=0;i<10;i++){
	  			 minyear=minyear+1;
	  			 years.add(i, new Integer(minyear));
	  		 }
	  		file_year.setRefModel(years);
	  		// Prefix, year and number form the file name, so they cannot be edited here.
	  		this.file_year.setEnabled(false);
	  		this.file_pre.setEnabled(false);
	  		this.file_num.setEditable(false);
	  		card.setData(cdata);
	  		// op's files are cleared before this record's entries are loaded.
	  		op.deleteAllFile();
	  		ob = (FList) panel.getSubControl("ob");
			ob.setLayoutOrientation(JList.VERTICAL_WRAP);
			String[] obFiles = op.getOBByFileId(file_id);
			// A null or empty result leaves the list with whatever data the XML gave it.
			if(obFiles!=null&&obFiles.length>0){
				ob.setListData(obFiles);
			}
			ob.setCellRenderer(new MyCellRenderer());
			// The list and every button get a RefMouseAdapter bound to this dialog; mouseClicked
			// tells them apart by getId.
			ob.addMouseListener(new RefMouseAdapter(this));
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++)
				((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(
						this));
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e.getMessage());
		}
		//设置窗口关闭事件
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			    op.deleteAllFile();
				dispose();
			}
		});
		//设置窗口大小
		Dimension d = new Dimension(530, 440);
		this.setSize(d);
		// Centred on screen, then shifted 60 px right and 60 px up.
		this.setLocation(
		        (Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2+60,
		        (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2
		                - 60);
		// The dialog is modal, so this call blocks until it is disposed, and the constructor
		// returns only then.
		this.setVisible(true);
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// Controls are identified by calling getId reflectively; if that fails the error is
			// logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId",
					null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_ok")) {
			if (!ischeck()) return;
			try {
				   // filenodata takes the edited values, while the separate data map is what
				   // update receives.
				   filenodata.putAll(card.getData());
				   XMLData data = card.getData();
				   // chr_id comes from the original record so update targets the same row;
				   // file_year is stored as a string.
				   data.put("chr_id", filenodata.get("chr_id").toString());
				   data.put("file_year", data.get("file_year").toString());
				   // Name is prefix［year］number号 with full-width brackets; prefix X, year Y and
				   // number 12 give X［Y］12号.
				   String file_name = new StringBuffer(file_pre.getValue().toString()).append("［").
				   		append(file_year.getValue().toString()).append("］").
				   	    append(file_num.getValue().toString()).append("号").toString();
				   data.put("chr_name", file_name);
			       // If update returns false nothing is shown and the dialog stays open.
			       if(fnop.update(data)){
			    	 main.treesRefresh();
			         dispose();
			         new MessageBox("修改成功！", 2,
							1).show();
			         op.deleteAllFile();
			         // The model index is read before the selected rows are deleted; the
			         // re-queried record is inserted at that index and reselected, so the row
			         // keeps its place.
			         int index = main.righttable.getSelectedRowModelIndex();
			         main.righttable.deleteSelectedRows();
			         String con = new StringBuffer(" and chr_id = '").append(file_id.trim()).append("' ").toString();
			         main.righttable.addRow((XMLData)fnop.getDatas(con).get(0),index);
			         main.righttable.setRowSelectionInterval(index,index);
			       }
			} catch (Exception e1) {
				e1.printStackTrace();
				// Any exception in the save or the row refresh shows this message, even if dispose
				// has already run.
				new MessageBox("修改失败！" + e1.getMessage(), 1,
						1).show();
				return;
			}
		} else if (id.equalsIgnoreCase("btn_quit")) {
			op.deleteAllFile();
			dispose();
		} else if (id.equalsIgnoreCase("add")) {
			try {
				// The list is rebuilt from op.getTempFile after addOB rather than appended to.
				op.addOB(this);
				ob.setListData(op.getTempFile());
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 1,
						1).show();
			}
		} else if (id.equalsIgnoreCase("remove")) {
			try {
				// With nothing selected an error message is shown; otherwise each selected name
				// goes to op.deleteFile before the list is rebuilt.
				if (ob.getSelectedValue() == null) {
					throw new Exception("请选择要删除的原件！");
				}
				Object[] selected = ob.getSelectedValues();
				for (int i = 0; i < selected.length; i++) {
					op.deleteFile(selected[i].toString());
				}
				ob.setListData(op.getTempFile());
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 1,
						1).show();
				e1.printStackTrace();
			}
		} else if (id.equalsIgnoreCase("ob")) {
			// Only a left-button double click opens the selected entry.
			if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
				op.openFile(ob.getSelectedValue().toString());
			}
		}
	}

	/**
	 * Checks fields in form order and stops at the first empty one with its message; the date is
	 * checked for null rather than an empty string.
	 */
	private boolean ischeck() {
		if (file_pre.getValue().equals("")) {
			new MessageBox("没有填写前缀 ！", 2, 1)
					.show();
			return false;
		}
		if (file_year.getValue().equals("")) {
			new MessageBox("没有填写文号年度 ！", 2,
					1).show();
			return false;
		}
		if (file_num.getValue().equals("")) {
			new MessageBox("没有填写文序号 ！", 2, 1)
					.show();
			return false;
		}
		if (file_date.getValue() == null) {
			new MessageBox("没有填写发文时间 ！", 2,
					1).show();
			return false;
		}
		if (title.getValue().equals("")) {
			new MessageBox("没有填写文号标题 ！", 2,
					1).show();
			return false;
		}
		if (memo.getValue().equals("")) {
			new MessageBox("没有填写文号说明 ！", 2,
					1).show();
			return false;
		}
		return true;
	}

}
