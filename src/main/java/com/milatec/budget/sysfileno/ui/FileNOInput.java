/*
 * Runs a modal dialog that adds one document-number record. The form comes from an XML layout; OK
 * validates it, builds the name from prefix, year and serial, rejects a name that already exists,
 * saves the record, refreshes the owner's tree and inserts the stored row into the owner's right
 * table. Attachments are staged through InputOperation (add, remove, open by double-click), and
 * the staged files are cleared on OK, quit and window close. Clicks on buttons and the list are
 * handled in mouseClicked, which picks the action from the source control's id.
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
import com.milatec.pf.gl.viewer.FListPanel;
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

public class FileNOInput extends JDialog {


	private static final long serialVersionUID = 4231719819011450532L;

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
	 * The parent is Global.mainFrame and the dialog is modal. An exception from jbInit is only
	 * logged, so the constructor still returns.
	 */
	public FileNOInput(FileNOMain main) {

		super(Global.mainFrame, "增加", true);
		try {
			this.main = main;
			jbInit();

		} catch (Exception e) {
			Log.error(e.getMessage());
		}

	}

	/**
	 * Controls are looked up only after panel_new is added to the content pane. setVisible(true)
	 * comes last, and because the dialog is modal it blocks until the dialog closes.
	 */
	public void jbInit() throws Exception {
		try {

			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/sysfileno/xml/fileinput.xml");

			getContentPane().add((FPanel) factory.createControlById("panel_new"));

			setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);

			List list_panel = UITools.getControlById(this, "panel_new");

			FPanel panel = (FPanel) list_panel.get(0);

			card = (FCard) panel.getSubControl("card_01");

			file_pre = (FComboBox) panel.getSubControl("file_pre");

			file_year = (FComboBox) panel.getSubControl("file_year");

			file_num = (FTextField) panel.getSubControl("file_num");
			
			is_continue = (FCheckBox)panel.getSubControl("is_continue");

			file_date = (FTimeChooser) panel.getSubControl("file_date");

			title = (FTextField) panel.getSubControl("title");

			memo = (FTextField) panel.getSubControl("memo");

			// 初始化

			file_pre.setRefModel(fnop.getPremodel());

			file_year.setRefModel(fnop.getYearmodel());

			card.setData(null);

			// Selects the fourth entry of the year model, so that model needs at least four
			// entries.
			file_year.setSelectedIndex(3);

			// Clears staged files left over from an earlier use before this entry begins.
			op.deleteAllFile();

			ob = (FList) panel.getSubControl("ob");

			ob.setLayoutOrientation(javax.swing.JList.VERTICAL_WRAP);
			ob.setListData(new String[]{});
			ob.setCellRenderer(new MyCellRenderer());
			ob.addMouseListener(new RefMouseAdapter(this));

			// 按钮注册监听事件

			List list = UITools.getControlByType(this, "button");

			for (int i = 0; list != null && i < list.size(); i++) {

				((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(
						this));

			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e.getMessage());
		}

		// Registered outside the try, so closing the window clears staged files even if building
		// the layout failed.
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {

				op.deleteAllFile();

				dispose();

			}

		});
		
	    Dimension d = new Dimension(530, 440);

		this.setSize(d);

		// Centers the dialog, then shifts it 60 px right and 60 px up; on a 1920×1080 screen
		// x=(1920-530)/2+60=755 and y=(1080-440)/2-60=260.
		setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2 + 60, (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2 - 60);

		setVisible(true);
	}

	/**
	 * The id comes from the source's getId method through reflection. If the source has no such
	 * method, the click is logged and ignored.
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

		if (id.equalsIgnoreCase("btn_ok")) {

			if (ischeck() == false) {
				return;
			}

			// 保存
			try {
				XMLData cdata = card.getData();
				
				// With prefix P, year Y and number 12, the name is "P［Y］12号", using full-width
				// brackets.
				String file_name=new StringBuffer().append(file_pre.getValue().toString().trim()).append("［").append(file_year.getValue().toString().trim()).append("］")
				           .append(file_num.getValue().toString().trim()).append("号").toString();
				
                // Single quotes are doubled so the name can sit inside a quoted SQL literal; the
                // condition starts with "and" for appending.
                String condition = new StringBuffer().append("and chr_name = '").append(file_name.replace("'", "''")).append("'").toString();
                List rs = fnop.getDatas(condition);
				if(rs.size()>0){
					new MessageBox("该文号已经存在！", 2, 1).show();
					return ;
				}

				cdata.put("chr_name",file_name);

				String file_id=fnop.save(cdata);

				main.treesRefresh();

				// Unchecked closes the dialog. Checked keeps it open and clears the list, the
				// staged files and the card for the next entry.
				if (!(Boolean)is_continue.getValue()) {

					this.dispose();
					
					op.deleteAllFile();

					new MessageBox("新增成功！", 2, 1).show();
				} else {
            
					new MessageBox("新增成功！", 2, 1).show();

					ob.setListData(new Vector());

					op.deleteAllFile();

					card.setData(new XMLData());

				}
				
				//将增加的数据，插入到主表的当前行
				
				FListPanel  table =   main.righttable;
				
				
				// If no row is selected, the new row goes to the top.
				int row = table.getCurrentRowIndex();
				
				if(row == -1 )
					row = 0;
				
				String con = new StringBuffer().append(" and chr_id = '").append(file_id.trim()).append("' ").toString();
				
				
				// Re-reads the record by the id save returned, so the table shows the stored row
				// rather than the form data.
				table.addRow((XMLData)fnop.getDatas(con).get(0),row);
				
				
				// Keeps the table within one page: with 20 rows per page and 21 rows after the
				// insert, index 20, the last row, is removed.
				if(table.getRowCount() > main.pageroller.getPageRows())
				{
					table.deleteRow((main.pageroller.getPageRows()));
					
				}	
				
				table.setRowSelectionInterval(row,row);
				
			} catch (Exception e1) {
				// Any failure in checking, saving, refreshing or the table update lands here and
				// shows the exception text.
				new MessageBox(new StringBuffer().append("新增失败！")
						.append(e1.getMessage()).toString(),
						1, 1).show();
				e1.printStackTrace();
				return;
			}

		} else if (id.equalsIgnoreCase("btn_quit")) {

			op.deleteAllFile();

			this.dispose();

		} else if (id.equalsIgnoreCase("add")) {

			// 添加追加原件

			try {
				op.addOB(this);

				ob.setListData(op.getTempFile());

			} catch (Exception e1) {

				new MessageBox(e1.getMessage(), 1, 1).show();

				return;

			}

		} else if (id.equalsIgnoreCase("remove")) {

			// 撤销添加

			try {
				// getSelectedValue is null when nothing is selected, which is reported as a
				// message.
				if(ob.getSelectedValue() == null)
					throw new Exception("请选择要删除的原件！");
				
                Object[]  selected  =  ob.getSelectedValues();
                
                // Each selected staged file is deleted, then the list is reloaded from what
                // remains.
                for(int i=0;i<selected.length;i++){
                	op.deleteFile(selected[i].toString());
                  
                }
                
                ob.setListData(op.getTempFile());

			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 1, 1).show();
				e1.printStackTrace();
				return;

			}

		} else if (id.equalsIgnoreCase("ob")) {

			// 双击打开文件

			if (e.getClickCount() == 2 && e.getButton() == 1 && ob.getSelectedValue() != null) {

				// Opens the file only on a left-button double-click with an item selected.
				op.openFile(ob.getSelectedValue().toString());

			}

		}

	}

	/**
	 * Checks fields in form order, and the first empty one shows a message and returns false. Only
	 * the prefix value is null-checked; the date is checked for null, not emptiness.
	 */
	private boolean ischeck() {

		if (file_pre.getValue() == null || file_pre.getValue().equals("")) {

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

			new MessageBox("没有填写文序号 ！", 2,
					1).show();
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
