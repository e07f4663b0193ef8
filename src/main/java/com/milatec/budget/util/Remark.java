/*
 * A popup lists reusable review remarks for one user and one remark type, backed by a text file in
 * a per-user folder under a fixed base directory. The constructor picks the file, and init reads
 * it into a full-text array and a truncated display list. Clicks and arrow keys copy an entry into
 * the shared text area, and remove drops the selected entry in memory. saveRemark rewrites the
 * file from that array plus the area's current text.
 */
package com.milatec.budget.util;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FList;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class Remark extends JPopupMenu
{

	private FList remark_list;

	private String[] remarks;

	private FTextArea remark;

	/**
	 * The value 0 selects the agree file and 1 the disagree file; any other value leaves url
	 * unset.
	 */
	private int remark_type;

	private File file;

	public String selected_str; 

	private static int AGREE = 0;

	private static int DISAGREE = 1;

	private String milatec = "C:\\Documents and Settings\\foundercy";

	private String url;

	public Remark(int remark_type, FTextArea remark, int x, int y)
	{
		this.remark = remark;
		this.remark_type = remark_type;
		File file = new File(milatec + System.getProperty("file.separator")
				+ Global.user_code);
		if (!file.exists())
		{
			file.mkdirs();
		}
		if (remark_type == AGREE)
		{
			url = milatec + System.getProperty("file.separator")
					+ Global.user_code + System.getProperty("file.separator")
					+ "agree.txt";
		} else if (remark_type == DISAGREE)
		{
			url = milatec + System.getProperty("file.separator")
					+ Global.user_code + System.getProperty("file.separator")
					+ "disagree.txt";
		}
		try
		{
			// Failures from init are printed and swallowed, so the popup can come back without its
			// list and toolbar.
			init(x, y);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void init(int x, int y) throws Exception
	{

		try
		{
			file = new File(url);
			// A missing file is first seeded with the default lines for its type, then read like
			// any other.
			if (!file.exists())
			{

				file.createNewFile();
				FileWriter resultFile = new FileWriter(file);
				PrintWriter myFile = new PrintWriter(resultFile);
				if (remark_type == AGREE)
				{
					myFile.println("审核通过");
					myFile.println("同意");
				} else if (remark_type == DISAGREE)
				{
					myFile.println("不通过");
				}
				myFile.close();
				resultFile.close();
			}

			BufferedReader in = new BufferedReader(new FileReader(file));
			List list = new ArrayList();
			String str;
			while ((str = in.readLine()) != null)
			{
				list.add(str);
			}
			in.close();
			remarks = new String[list.size()];
			String[] remarks_list = new String[list.size()];
			for (int i = 0; i < list.size(); i++)
			{
				str = list.get(i).toString();
				remarks[i] = str;
				// Display text keeps at most 50 characters, so a 60-character line shows its first
				// 50 plus six dots, while remarks keeps the full line for copying.
				if (str.toCharArray().length > 50)
					str = str.substring(0, 50) + "......";
				remarks_list[i] = str;
			}
			remark_list = new FList();
			remark_list.setId("remark_list");
			remark_list.setListData(remarks_list);
			remark_list.addMouseListener(new RefMouseAdapter(this));
			remark_list.addKeyListener(new RefKeyAdapter(this));

			JScrollPane spanel = new JScrollPane(remark_list);
			FToolBarPanel toolbar = new FToolBarPanel();
			FButton btn = new FButton("remove", "删除");
			btn.addMouseListener(new RefMouseAdapter(this));
			toolbar.add(btn);

			setPopupSize(x, y);
			setLayout(new BorderLayout());
			add(spanel, BorderLayout.CENTER);
			add(toolbar, BorderLayout.SOUTH);
			this.setAutoscrolls(true);
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("初始化回复记录失败！");
		}
	}

	public void saveRemark()
	{
		try
		{
			boolean flag = false;
			// Newlines and tabs are stripped so the text stays a single line of the file.
			String str = remark.getValue().toString().replaceAll("\n", "")
					.replaceAll("\t", "");
			FileWriter resultFile = new FileWriter(file);
			PrintWriter myFile = new PrintWriter(resultFile);
			int i;
			// The whole file is rewritten from remarks, which also persists earlier in-memory
			// removals. A case-insensitive match sets flag to avoid a duplicate, so text OK with
			// an existing ok is not appended.
			for (i = 0; i < remarks.length; i++)
			{
				if (str.equalsIgnoreCase(remarks[i]))
				{
					flag = true;
				}
				myFile.println(remarks[i]);

			}
			if (!flag)
			{
				myFile.println(str);
				remarks = Arrays.copyOf(remarks, remarks.length + 1);
				remarks[remarks.length - 1] = str;
			}
			myFile.flush();
			myFile.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		String id = "";
		try
		{
			// The source's id comes from calling its public no-argument getId reflectively; a
			// source without one is logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("remark_list"))
		{
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				remark.setValue(remarks[remark_list.getSelectedIndex()]);
			}
		} else if (id.equalsIgnoreCase("remove"))
		{
			if (remark_list.getSelectedValue() != null)
			{
				String[] str = new String[remarks.length - 1];
				// Entries from the selected index on shift down by one, so with a, b, c and index
				// 1 selected, the result is a, c.
				for (int i = 0; i < remarks.length - 1; i++)
				{
					if (i >= remark_list.getSelectedIndex())
					{
						str[i] = remarks[i + 1];
					} else
					{
						str[i] = remarks[i];
					}
				}
				remarks = str;
			} else
			{
				new MessageBox("请选择要删除的回复信息！", 2, 1).show();
			}
			// The list is refilled from the full texts, without the 50-character truncation
			// applied in init.
			remark_list.setListData(remarks);
		}
	}

	public void keyPressed(KeyEvent e)
	{
		String id = "";
		try
		{
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("remark_list"))
		{
			if (e.getKeyCode() == KeyEvent.VK_UP)
			{
				// Up and down take the neighbour of the current selection, clamped to the first
				// and last entries, so index 0 with Up stays 0.
				int index = remark_list.getSelectedIndex() - 1;
				if (index < 0)
					index = 0;
				remark.setValue(remarks[index]);
			} else if (e.getKeyCode() == KeyEvent.VK_DOWN)
			{
				int index = remark_list.getSelectedIndex() + 1;
				if (index > remarks.length - 1)
					index = remarks.length - 1;
				remark.setValue(remarks[index]);
			}
		}
	}
	/**
	 * Throws when the file had no lines, since remarks is then empty.
	 */
	public String getFirstValue(){
		return remarks[0];
	}

}
