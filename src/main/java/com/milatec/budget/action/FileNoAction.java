/*
 * Dispatches a file-number module action on its operation_name parameter, compared without case.
 * input, search and replace open their dialogs at once. modify, findbudgets and delete first
 * require exactly one selected row in the right table. Deletion is handled here: it refuses a file
 * number already used by budget rows, asks for confirmation, then refreshes the trees and the
 * table.
 */
package com.milatec.budget.action;

import com.milatec.budget.sysfileno.ui.FNOFindBudgets;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.budget.sysfileno.ui.FileNOInput;
import com.milatec.budget.sysfileno.ui.FileNOMain;
import com.milatec.budget.sysfileno.ui.FileNOModify;
import com.milatec.budget.sysfileno.ui.FileNOReplace;
import com.milatec.budget.sysfileno.ui.FileNOSearch;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.XMLData;

import java.awt.event.ActionEvent;

//文号管理：按operation_name增加、修改、删除、查询、查看指标、替换文号
public class FileNoAction extends CommonAction {

    public void actionPerformed(ActionEvent e) {
        FileNOMain main = (FileNOMain) getModulePanel();
        String operation = getParameter("operation_name").toString();
        if (operation.equalsIgnoreCase("input")) {
            new FileNOInput(main);
        } else if (operation.equalsIgnoreCase("search")) {
            new FileNOSearch(main);
        } else if (operation.equalsIgnoreCase("replace")) {
            new FileNOReplace(main);
        } else if (main.righttable.getSelectedData().size() != 1) {
            new MessageBox("请选择一条文号！", 2, 1).show();
        } else if (operation.equalsIgnoreCase("modify")) {
            new FileNOModify(main);
        } else if (operation.equalsIgnoreCase("findbudgets")) {
            new FNOFindBudgets(main);
        } else if (operation.equalsIgnoreCase("delete")) {
            delete(main);
        }
    }

    // 删除文号：已被指标使用的不能删除
    private void delete(FileNOMain main) {
        try {
            FNoOpreration fnop = new FNoOpreration();
            // The chr_id of the single selected row is the file number's id; the selection check
            // in actionPerformed ensures there is exactly one row.
            String file_id = ((XMLData) main.righttable.getSelectedData().get(0)).get("chr_id").toString();
            if (fnop.isUsedFileNo(file_id)) {
                new MessageBox("该文号已被指标使用，不能删除！", 2, 1).show();
                return;
            }
            MessageBox box = new MessageBox("确定删除选中的文号？", 2, 3);
            box.show();
            // A result of 1 is taken as confirmation; refresh and the success message run only
            // when the user confirmed and deleteFileNo returned true.
            if (box.result == 1 && fnop.deleteFileNo(file_id)) {
                main.treesRefresh();
                main.refresh();
                new MessageBox("删除成功！", 2, 1).show();
            }
        } catch (Exception ex) {
            // A failure in the use check, the delete or the refresh ends here with the exception
            // message shown.
            new MessageBox("删除失败！" + ex.getMessage(), 1, 1).show();
        }
    }
}
