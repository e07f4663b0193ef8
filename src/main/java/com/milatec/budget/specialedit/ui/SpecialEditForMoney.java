/*
 * Builds a screen from an XML layout with a query panel above one paged table of rows returned by
 * getMoneyInfo, backed by the same ISpecialEdit service bean. Nothing loads at start. A left
 * single click on search takes the query panel's condition and jumps the page roller to page 1.
 * Its jump callback runs modulePanelActived, which counts all matching rows and loads the roller's
 * current page. Modify opens an edit dialog on the current row, and delete removes that row
 * through the service, changing the table only when the service reports success.
 */
package com.milatec.budget.specialedit.ui;

import com.milatec.budget.specialedit.ibs.ISpecialEdit;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JPopupMenu;

import org.springframework.beans.factory.BeanFactory;

public class SpecialEditForMoney extends FModulePanel implements Rollable {

  private static final String QUERY_CARD_ID = "111101202001"; //  查询卡片模型
  private static final String DETAIL_TABLE_ID = "111101202004"; //  指标修改明细列表

    private FQueryPanel queryCard; //  查询卡片
    private FListPanel editTable; //  金额调整列表
    public FPageRoller pageroller; //  翻页控制条
    private FButton btnSearch; //  查询按钮

    private JPopupMenu menu;
    private String queryCond = ""; //  查询条件
    private ISpecialEdit specialEditBean; //  特殊修改bean
    private String moduleCode;

    public String moduleId;

    /**
     * 程序初始化。
     */
    public void initize(){
      // Any exception during setup stops the remaining steps and is only shown in a message box.
      try{

        // 根据配置文件获取bean
        BeanFactory factoryBean = BeanFactoryUtil.
            getSpringBeanFactory("com/milatec/budget/specialedit/conf/specialEditConf.xml");

        // 根据配置文件bean名称，取得实际bean
        specialEditBean = (ISpecialEdit) factoryBean.
                                     getBean("bg.specialEditService");

        String billNo = ""; //编制单号
        String title = "指标特殊修改"; //标题
        ///////////////////////////////////////////////////////////////////
        // 从xml文件定义建立UI

        UIControlFactory factory = new UIControlFactory("com/milatec/budget/specialedit/xml/" +
            "specialedit_money.xml");

//<Panel id="mainpanel">
        this.add( (FPanel) factory.createControlById("mainpanel"));
//</Panel id="mainpanel">

//<QueryPanel id="111101202001">
        FQueryPanel fCard = new FQueryPanel();
        fCard.create(QUERY_CARD_ID);
        queryCard = fCard;
//</QueryPanel id="111101202001">

//<list id="111101202004">
        FListPanel editTab = new FListPanel();
        editTab.create(DETAIL_TABLE_ID);
        editTable = editTab;
//</list id="111101202004">

        editTable.addMouseListener(new RefMouseAdapter(this));

//<button id="search">
//<button id="modify">
//<button id="delete">
        List list = UITools.getControlByType(this, "button");
        for (int i = 0; list !=null && i < list.size(); i++) {
          ( (FButton) list.get(i)).addMouseListener(new RefMouseAdapter(this));
        }
//</button id="search">
//</button id="modify">
//</button id="delete">


        List mainPanel = UITools.getControlById(this, "mainpanel");
        FPanel panel = (FPanel)mainPanel.get(0);

//<QueryPanel id="111101202001">
        ((FPanel)panel.getSubControl("cardpanel")).add(queryCard);
//</QueryPanel id="111101202001">

//<list id="111101202004">
        ((FPanel)panel.getSubControl("editpanel")).add(editTable);
//</list id="111101202004">

//<pageroller id="pageroller">
        pageroller = (FPageRoller)panel.getSubControl("pageroller");
        // No initial onJump is made here, so the table stays empty until the first search.
        pageroller.setRollable(this);
//</pageroller id="pageroller">
///////////////////////////////////////////////////////////////////

        createToolBar(); //生成工具条

        //窗体大小设置，最大化
        this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
        this.setVisible(true);

      }
      catch (Exception e) {
        new MessageBox(e.getMessage(), 2, 1).
            show();
      }
    }

    public void mouseClicked(MouseEvent e) {
      String id = "";   //组件id
      try {
        // getId is found by reflection because the sources differ in type; a source without it is
        // logged and the click is dropped.
        Class cls = e.getSource().getClass();
        Method m = cls.getMethod("getId", null);
        id = (String) m.invoke(e.getSource(), null);
      }
      catch (Exception e1) { //组件类型只可能是按钮，表格或者下拉框
        LogClient.error(e1.getMessage());
        return;
      }

      if ("search".equals(id)) { //查询按钮
        if (e.getButton() == MouseEvent.BUTTON1) {
          //左键单击
          if (e.getClickCount() == 1) {
            // The query panel's condition for "t" replaces queryCond as a whole, and the jump to
            // page 1 reloads with it.
            queryCond = queryCard.getCondition("t");
            pageroller.onJump(1);
          }
        }
      }
      else if ("modify".equals(id)) { //修改按钮
        if (e.getButton() == MouseEvent.BUTTON1) {
          //左键单击
          if (e.getClickCount() == 1) {
            //				获得表格数据
            if (editTable.getData() == null ||
                editTable.getData().size() <= 0) {
              new MessageBox("没有要修改的数据！", 1, 1). show();
              return;
            }

            // The two checks give separate messages, one for an empty table and one for no
            // selection.
            if (editTable.getSelectedData() == null ||
                editTable.getSelectedData().size() <= 0) {
              new MessageBox("请选择要修改的数据！", 1, 1). show();
              return;
            }

            //				弹出修改框，并对表格数据进行更新
            try {
              new SpecialModifyForMoney(
                  editTable.getCurrentRow(), editTable);
            }
            catch (Exception ex) {
              new MessageBox(ex.getMessage(), 1, 1). show();
              return;
            }

          }
        }
      }
      else if ("delete".equals(id)) {
        if (e.getButton() == MouseEvent.BUTTON1) {
//					左键单击
          if (e.getClickCount() == 1) {

//					获得表格数据
            if (editTable.getData() == null ||
                editTable.getData().size() <= 0) {
              new MessageBox("没有要删除的数据！", 1, 1). show();
              return;
            }
            // Delete acts on the current row, which must be present and non-empty.
            if (editTable.getCurrentRow() == null ||
                editTable.getCurrentRow().size() <= 0) {
              new MessageBox("请选择要删除的数据！", 1, 1). show();
              return;
            }

//				弹出确认框，并对表格数据进行更新
            try {
              MessageBox messageBox = new MessageBox("确定将选中的数据删除？",
                  2, 3);
              messageBox.show();
              if (messageBox.result == 1) {
                //				如果删除成功，更新表格数据
                if (specialEditBean.removeMoneyData(editTable.getCurrentRow())) {
                  new MessageBox("删除成功！", 1, 1). show();
                  editTable.deleteRow(editTable.getCurrentRowIndex());
                }
                else {
                  new MessageBox("删除失败！", 1, 1). show();
                }
              }
            }
            catch (Exception ex) {
              new MessageBox(ex.getMessage(), 1, 1). show();
              return;
            }
          }
        }
      }
    }

    public void refresh() {
    }

    public int jump(int pageIndex, int pageRows) {
      int ret = 0;
      // The pageIndex and pageRows arguments go unused; modulePanelActived reads the page from the
      // roller, and the total it just stored there is returned.
      modulePanelActived();
      ret = pageroller.getTotalRows();
      return ret;
    }

    public void setModuleCode(String moduleCode) {
      this.moduleCode = moduleCode;
    }

    /**
     * 返回查询条件，当前为空串
     * @return String
     */
    private String getQueryCondition() {
      return queryCond;
    }

    /**
     * 激活某个具体的模块
     */
    public void modulePanelActived() {
      try {
        //根据条件进行查询并返回记录总数
        String queryCondition = getQueryCondition();
        // The count is found by requesting page 1 with Integer.MAX_VALUE rows and taking the list
        // size, so every match is fetched once. A zero count empties the table without a second
        // call.
        int dataCount = specialEditBean.getMoneyInfo(1, Integer.MAX_VALUE, queryCondition).size();
        if (dataCount == 0) {
          editTable.removeData();
        }
        else {
          //记录总数不为0时，获取一页的数据
          int pageIndex = pageroller.getCurrentPageIndex();
          int pageRows = pageroller.getPageRows();
          editTable.setData(specialEditBean.getMoneyInfo(pageIndex,
                                                          pageRows,
                                                          queryCondition));
        }
        //把记录数传给翻页控制条
        pageroller.setTotalRows(dataCount);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

}
