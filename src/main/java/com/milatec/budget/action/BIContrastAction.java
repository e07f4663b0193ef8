/*
 * Runs the buttons of a code-mapping screen, picked by the "operation_name" parameter: import,
 * automatic match, save, add row, delete rows and refresh, each acting on the panel's list table.
 * Match and save both load the element list behind the table's "inner_id_sub" tree input and
 * compare it with every row. Match copies chr_id into inner_id where chr_code equals out_code.
 * Save copies chr_code and chr_name into inner_code and inner_name where chr_id equals inner_id,
 * then hands the card, the edited rows and the panel's earlier rows to the operation object and
 * refreshes the panel on success.
 */
package com.milatec.budget.action;

import com.milatec.budget.Interface.ui.BIContrastUI;
import com.milatec.budget.Interface.ui.BIOperation;
import com.milatec.budget.importExcel.Import;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.TreeAssistRefModel;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * 内部编码对照
 */

public class BIContrastAction extends CommonAction
{
	private static final long serialVersionUID = 7367411309203527973L;

	private BIOperation biop = new BIOperation();

	public void actionPerformed(ActionEvent e)
	{
		// Only the first branch whose name matches, ignoring case, runs; an unknown name does
		// nothing.
		if (getParameter("operation_name").toString().equalsIgnoreCase("import"))//导入按钮
		{
			BIContrastUI main = (BIContrastUI) getModulePanel();
			FListPanel table = main.table;
			Import.importBIData(main, table, 6, 2);
		}
		else if (getParameter("operation_name").toString().equalsIgnoreCase("contrast"))//自动对照
		{
			try
			{
				BIContrastUI main = (BIContrastUI) getModulePanel();
				// Ends any cell edit in progress so the value being typed is included in the data
				// read next.
				main.table.stopEditing();
				List listcodes = main.table.getData();
				if (listcodes != null && listcodes.size() > 0)
				{
					FTreeAssistInput eletree = (FTreeAssistInput)main.table.getSubControl("inner_id_sub");
		        	TreeAssistRefModel elemodel = eletree.getRefModel();
					// Runs the reference query so getData returns the current element list to
					// match against.
					elemodel.excuteQuery();
					List elelist = elemodel.getData();
					for (int i = 0; i < listcodes.size(); i++)
					{
						// A missing or blank out_code stops the match and returns before setData,
						// so the table is not reloaded.
						if (((XMLData) listcodes.get(i)).get("out_code") == null  || ((XMLData) listcodes.get(i)).get("out_code").toString().trim().equals(""))
						{
							new MessageBox("外部编码不能为空 ！",2,1).show();
							return;
						}
						// Every element is compared, so if several share one chr_code the last
						// one's chr_id is kept; a row with no match keeps its previous inner_id.
						for (int j = 0; j < elelist.size(); j++)
						{
							String out_code = ((XMLData) listcodes.get(i)).get("out_code").toString().trim(); 
							String chr_code = ((XMLData) elelist.get(j)).get("chr_code").toString().trim(); 
							if (chr_code.equals(out_code))
							{
								((XMLData) listcodes.get(i)).put("inner_id", ((XMLData) elelist.get(j)).get("chr_id"));
							}
						}
					}
					// Reloads the rows so the matched inner_id values show in the table.
					main.table.setData(listcodes);
				}
				else
				{
					new MessageBox("数据为空 ！",2,1).show();
					return;
				}
			}
			catch (Exception e1){e1.printStackTrace();}
		}
		else if (getParameter("operation_name").toString().equalsIgnoreCase("save"))//保存按钮
		{
			try
			{
				BIContrastUI main = (BIContrastUI) getModulePanel();
				main.table.stopEditing();
				List oldlists = main.ctlists;
				List listcodes = main.table.getData();
				XMLData int_ele = main.eledata;
				XMLData card = main.card.getData();
				String ele_name = card.get("inner_elename").toString();
				// Looks up the selected element name in the panel's element data and stores that
				// value on the card as inner_element.
				card.put("inner_element", int_ele.get(ele_name));
				if (listcodes != null && listcodes.size() > 0)
				{
					FTreeAssistInput eletree = (FTreeAssistInput)main.table.getSubControl("inner_id_sub");
		        	TreeAssistRefModel elemodel = eletree.getRefModel();
					elemodel.excuteQuery();
					List elelist = elemodel.getData();
					for (int i = 0; i < listcodes.size(); i++)
					{
						// A null inner_id counts as blank, and any such row aborts the save with a
						// message before anything is sent.
						String inner_id = ((XMLData) listcodes.get(i)).get("inner_id") == null ? "" : ((XMLData) listcodes.get(i)).get("inner_id").toString().trim(); 
						if (!inner_id.equals(""))
						{
							// With no matching chr_id the row keeps whatever inner_code and
							// inner_name it already had.
							for (int j = 0; j < elelist.size(); j++)
							{
								String chr_id = ((XMLData) elelist.get(j)).get("chr_id").toString().trim();
								if (chr_id.equals(inner_id))
								{
									((XMLData) listcodes.get(i)).put("inner_code", ((XMLData) elelist.get(j)).get("chr_code"));
									((XMLData) listcodes.get(i)).put("inner_name", ((XMLData) elelist.get(j)).get("chr_name"));
								}
							}
						}
						else
						{
							new MessageBox("内部编码不能为空 ！",2,1).show();
							return;
						}
					}
				}
				// A false result is rethrown as an exception so the catch below shows the failure
				// in a message box.
				if((biop.saveCtcodes(card, listcodes, oldlists)))
				{
					new MessageBox("保存成功！",2,1).show();
					main.refresh();
				}
				else throw new Exception("保存失败！");
			}
			catch (Exception e1){e1.printStackTrace(); new MessageBox(e1.getMessage(),2,1).show();}
		}
		else if (getParameter("operation_name").toString().equalsIgnoreCase("input"))//增行按钮
		{
			BIContrastUI main = (BIContrastUI) getModulePanel();
			main.table.addRow(new XMLData());
		}
		else if (getParameter("operation_name").toString().equalsIgnoreCase("delete"))//删行按钮
		{
			BIContrastUI main = (BIContrastUI) getModulePanel();
			// With nothing selected no rows are deleted.
			if(main.table.getSelectedData() == null || main.table.getSelectedData().size() <=0)
			{
				new MessageBox("请选择要删除的指标！",2,1).show();
				return;
			}
			main.table.deleteSelectedRows();
		}
		else if (getParameter("operation_name").toString().equalsIgnoreCase("refresh"))//刷新按钮
		{
			BIContrastUI main = (BIContrastUI) getModulePanel();
			main.refresh();
		}
	}
}
