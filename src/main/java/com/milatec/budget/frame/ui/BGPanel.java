/*
 * Base panel for budget screens. It holds the business object, the bill and detail lists, the page
 * roller, the unit, the status values and the table, view and mapping names as public fields that
 * a subclass fills in. It also offers empty hooks (initize, refresh, export, save, setTask) and a
 * getCurrentStatus that returns null, which subclasses override.
 */
package com.milatec.budget.frame.ui;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;

public class BGPanel extends FModulePanel {
	/**单据表格*/
    public FListPanel billTable;
    /**单据明细表格*/
    public FListPanel detailTable;
    /**翻页控件*/
    public FPageRoller pageRoller;
    /**业务类操作*/
    public InputOperation op;
    /**当前选择的计量单位*/
    public String current_unit;
    /**当前模块ID*/
    public String moduleId;
    /**状态*/
    public String status;
    /**
     * Status codes in module order; BGMain starts at index 1 and leaves index 0 out of its task
     * summary.
     */
    public String[] all_status;
    /**条件式*/
    public XMLData condSql;
    
    /**查询明细数据的视图名称*/
    public String vw_name;
    /**查询单据数据的视图名称*/
    public String vw_bill_name;
    /**保存明细数据的表名称*/
    public String table_name;
    /**保存单据数据的表名称*/
    public String table_bill_name;
    /**保存明细数据的映射名称*/
    public String mapping;
    /**保存单据数据的映射名称*/
    public String mapping_bill;
    
    public void initize(){
    }
    
    public BGPanel getBGPanel(){
        return this;
    }
    
    public void refresh(){
    }
    
    public void export(){
    }
    
    public void save(){
    }
    
    /**
     * 根据不同的子model状态来获取当前状态值
     * @return 当前状态值
     */
	public String getCurrentStatus(){
		return null;
	}
	
	/**
     * 根据不同的子model设置工作任务
     */
	public void setTask(){
		
	}
}
