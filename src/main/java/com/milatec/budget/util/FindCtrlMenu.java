/*
 * Popup menu for a budget indicator detail row with three items: source and destination, the
 * original attachment, and the workflow log. Each item is enabled only when the id it needs is
 * set. The item's name routes the shared click handler. RefAdapter reaches click by reflection, so
 * click must stay public and take one ActionEvent.
 */
package com.milatec.budget.util;

import com.milatec.budget.frame.dto.MenuDTO;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.util.Resource;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * 指标明细右键菜单
 */
public class FindCtrlMenu extends JPopupMenu {
	/**
	 * Ids captured at construction and read later by click, so the menu always acts on the row it
	 * was built for.
	 */
	private String fromctrlid;
	private String toctrlid;
	private String billtype_code;
	private String file_id;
	private String b_vou_id;

	public FindCtrlMenu(MenuDTO dto) {
		this(dto.getFromctrlid(), dto.getToctrlid(), dto.getBill_type_code(), dto.getFile_id(), dto.getB_vou_id());
	}

	public FindCtrlMenu(String fromctrlid, String toctrlid, String billtype_code, String file_id, String b_vou_id) {
		this.fromctrlid = fromctrlid;
		this.toctrlid = toctrlid;
		this.billtype_code = billtype_code;
		this.file_id = file_id;
		this.b_vou_id = b_vou_id;
		// Source and destination needs only one of the two control ids, so the item is enabled
		// when either is non-null.
		add("查看来源去向", "from_ctrl", fromctrlid != null || toctrlid != null);
		add("查看原件", "ob", file_id != null);
		add("查看操作日志", "op_remark", b_vou_id != null);
	}

	private void add(String title, String name, boolean enabled) {
		JMenuItem item = new JMenuItem(title, Resource.getImage("images/find_base.png"));
		item.setName(name);
		item.setEnabled(enabled);
		// Each item gets its own adapter, which calls this.click(ActionEvent) by reflection.
		item.addActionListener(new RefAdapter(this));
		add(item);
	}

	public void click(ActionEvent e) {
		try {
			String name = ((JMenuItem) e.getSource()).getName();
			// These names must match the names given to the items in the constructor.
			if (name.equalsIgnoreCase("from_ctrl")) {
				new FindCtrledVoucher(fromctrlid, toctrlid, billtype_code, true);
			} else if (name.equalsIgnoreCase("ob")) {
				new InputOB(file_id, true);
			} else if (name.equalsIgnoreCase("op_remark")) {
				new Message(new InputOperation().getWFLog(b_vou_id), "xmldata");
			}
		} catch (Exception e1) {
			// A failure while opening a viewer is shown in a message box instead of reaching the
			// adapter.
			new MessageBox(e1.getMessage(), 2, 1).show();
		}
	}
}
