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
		JMenuItem item = new JMenuItem("查看操作日志", Resource.getImage("images/find_base.png"));
		item.setName("op_remark");
		item.setEnabled(b_vou_id != null);
		item.addActionListener(new RefAdapter(this));
		add(item);
	}

	public void click(ActionEvent e) {
		try {
			if (((JMenuItem) e.getSource()).getName().equalsIgnoreCase("op_remark")) {
				new Message(new InputOperation().getWFLog(b_vou_id), "xmldata");
			}
		} catch (Exception e1) {
			new MessageBox(e1.getMessage(), 2, 1).show();
		}
	}
}
