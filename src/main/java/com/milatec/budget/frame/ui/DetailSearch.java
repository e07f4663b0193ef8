/*
 * Shows a modal dialog for filtering and paging through detail rows, using the query context
 * copied from the parent BGPanel, and for jumping from a chosen row to the matching bill in the
 * parent's bill table. The constructor reads the table and card ids from the "detail"
 * configuration and builds the toolbar, query card and pager. It also starts a thread named "init"
 * that creates the list table and registers this dialog with the pager. The search button stores
 * the card's condition and restarts the pager at page 1, and the pager then calls jump to fetch
 * and show each page. The locate button steps the parent's pager page by page until it finds the
 * same b_voubill_id.
 */
package com.milatec.budget.frame.ui;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.BgOperator;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.TableConstraints;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.Resource;
import com.milatec.pf.util.XMLData;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

/**
 * Rollable lets the pager call jump for each page, and Runnable lets run build the list table on a
 * separate thread.
 */
public class DetailSearch extends JDialog implements Rollable, Runnable {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by setFrameId before anything else, since the init thread builds the list table from
	 * tableId and the query card is created from cardId.
	 */
	private String tableId;
	private String cardId;

	private String vw_name;
	
	private InputOperation op;
	private String moduleId;
	private FPageRoller pageroller;

	private String status;
	private String[] all_status;

	private FListPanel table;
	private FQueryPanel searchCard;
	/**
	 * Holds the last filter taken from the query card and stays empty until the first search, so
	 * any page fetched earlier is sent an empty condition.
	 */
	private String condition = "";
	private XMLData condSql;
	/**
	 * Swaps between the loading icon and the list table through replaceWithIcon and
	 * replaceWithTable.
	 */
	private JPanel loadpanel = new JPanel();
	private JLabel loading = new JLabel(Resource.getImage("budget/loading.gif"));
	private BGPanel bgMain;

	FPanel panel;

	public DetailSearch(BGPanel bgMain) {
		super(Global.mainFrame, "明细查询", true);
		try {
			// Must come first: a missing configuration throws here, and the catch below skips the
			// rest of the dialog setup.
			setFrameId();
			this.op = bgMain.op;
			this.moduleId = bgMain.moduleId;
			this.status = bgMain.status;
			this.all_status = bgMain.all_status;
			this.condSql = bgMain.condSql;
			this.vw_name=bgMain.vw_name;
			this.bgMain=bgMain;
			getContentPane().setLayout(new BorderLayout());
			
			JToolBar toolbar=new JToolBar();
			JButton btnLocation=new JButton("定位",Resource.getImage("images/budget/dingwei.gif"));
			btnLocation.setToolTipText("定位");
			btnLocation.setIconTextGap(0);
			btnLocation.setHorizontalTextPosition(SwingConstants.CENTER);
			btnLocation.setVerticalTextPosition(SwingConstants.BOTTOM);
			toolbar.add(btnLocation);
			btnLocation.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent e) {
					billLocation(); 
				}
			});

			loadpanel.setLayout(new BorderLayout());
			loadpanel.add(loading, java.awt.BorderLayout.CENTER);
			
			JPanel panel1 = new JPanel();
			panel1.setLayout(new BorderLayout());
			panel = new FPanel();					

			pageroller = new FPageRoller();
			pageroller.setPageRows(50);
			panel.addControl(pageroller);			
			panel.add(loadpanel, new TableConstraints(15, 5, true));

			// run acts only when the current thread is named "init", so running this Runnable on
			// any other thread does nothing.
			Thread init = new Thread(this, "init");
			init.start();
			
			// 查询面板
			searchCard = new FQueryPanel();
			searchCard.create(cardId);
			JPanel searchPanel=new JPanel();
			searchPanel.setLayout(new FlowLayout());
			searchPanel.add(searchCard);
			FButton btnSearch=new FButton("", "查询");
			btnSearch.setToolTipText("查询");
			searchPanel.add(btnSearch);
			btnSearch.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent e) {
					try {
						replaceWithIcon();
						// The condition is stored before onJump because jump reads the field when
						// the pager calls back.
						condition = searchCard.getCondition("a");
						pageroller.onJump(1);
						replaceWithTable();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}); 
			
			panel1.add(searchPanel, java.awt.BorderLayout.NORTH);			
			panel1.add(panel, java.awt.BorderLayout.CENTER);
			getContentPane().add(toolbar, java.awt.BorderLayout.NORTH);
			getContentPane().add(panel1);

			setSize(800, 500);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setLocationRelativeTo(null);
			// For a modal dialog, setVisible(true) blocks until the dialog is closed, so the
			// constructor returns only then.
			setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads every "detail" entry and copies tableId and cardId from each in turn, so with several
	 * entries the last one is kept and with none both stay null.
	 */
	private void setFrameId() throws Exception{
        List list=BgOperator.getBGSubObject("detail");
        if(list==null){
        	throw new Exception("配置文件有误！找不到名为bgmain的变量！");
        }
        for(int i=0;i<list.size();i++){								
	        tableId = ((XMLData)list.get(i)).getSubObject("tableId").toString();
	        cardId = ((XMLData)list.get(i)).getSubObject("cardId").toString();
		}
    }
	private void replaceWithTable() {
		loadpanel.removeAll();
		loadpanel.add(table, java.awt.BorderLayout.CENTER);
		loadpanel.repaint();
	}

	private void replaceWithIcon() {
		loadpanel.removeAll();
		loadpanel.add(loading, java.awt.BorderLayout.CENTER);
		loadpanel.repaint();
	}
	/**
	 * Fetches one page through op.getDetail with the stored filter and parent context, gives
	 * total_count to the pager and loads the page's rows into the table. It returns the total row
	 * count, for example 120 rows with 50 per page is 3 pages, or 0 if the count was not parsed
	 * before an exception.
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;

		try {
			XMLData xml = op.getDetail(pageIndex, pageRows, condition,moduleId,status,all_status, condSql,vw_name);
			// A non-numeric total_count throws NumberFormatException, which the catch below
			// swallows, and then 0 is returned.
			ret = Integer.valueOf(xml.get("total_count").toString()).intValue();
			pageroller.setTotalRows(ret);

			if (xml == null && ((List) xml.get("row")).size() < 1) {
				table.removeData();
			} else {
				table.setData((List) xml.get("row"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public void run() {
		if (Thread.currentThread().getName().equalsIgnoreCase("init")) {
			try {
			    setCursor(new Cursor(Cursor.WAIT_CURSOR));

			    table = new FListPanel();
			    table.create(tableId);
			    // replaceWithTable below clears loadpanel, dropping the loading icon, and then
			    // adds the table back alone.
			    loadpanel.add(table, java.awt.BorderLayout.CENTER);
			    pageroller.setPageRows(50);
			    // Links the pager to jump, and searches depend on this link to load pages.
			    pageroller.setRollable(this);
			    replaceWithTable();
			    repaint();
			    setVisible(true);
			    
			    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			} catch (Exception e) {
				// Restores the cursor on failure too, so the dialog is not left showing the wait
				// cursor.
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				e.printStackTrace();
			}
		}
	}
	/**
	 * Does nothing without a current row; otherwise it searches the parent's pages in order for an
	 * equal id, ignoring case, and leaves the parent on the page where it found it.
	 */
	public void billLocation(){//定位到主表
		if(table.getCurrentRow()!=null){
			String b_voubill_id=table.getCurrentRow().get("b_voubill_id").toString();
			// Pages are 1-based, so with 3 total pages the parent jumps to 1, 2 and then 3; if no
			// row matches, the parent stays on the last page.
			for(int i=0;i<bgMain.pageRoller.getTotalPage();i++){
				bgMain.pageRoller.onJump(i+1);
				List list=bgMain.billTable.getData();
				for(int j=0;list!=null && j<list.size();j++){
					String id=((XMLData)list.get(j)).get("b_voubill_id").toString();
					if(b_voubill_id.equalsIgnoreCase(id)){
						// Centers and selects the j-th row of the page just loaded, which is the
						// first match found.
						scrollToCenter(bgMain.billTable.getRightActiveTable(),j,0);
						bgMain.billTable.setRowSelectionInterval(j,j);
						return;
					}
					
				}
			}
			return;
		}
	}
	/**
	 * Scrolls only when the table sits directly in a JViewport, for example inside a scroll pane;
	 * otherwise it leaves the view as it is.
	 */
	public void scrollToCenter(JTable table, int rowIndex, int vColIndex) {  
	    if (!(table.getParent() instanceof JViewport)) {  
	        return;  
	    }  
	    JViewport viewport = (JViewport) table.getParent();  
	  
	    // This rectangle is relative to the table where the  
	    // northwest corner of cell (0,0) is always (0,0).  
	    Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);  
	  
	    // The location of the view relative to the table  
	    Rectangle viewRect = viewport.getViewRect();  
	  
	    // Translate the cell location so that it is relative  
	    // to the view, assuming the northwest corner of the  
	    // view is (0,0).  
	    rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);  
	  
	    // Calculate location of rect if it were at the center of view  
	    int centerX = (viewRect.width - rect.width) / 2;  
	    int centerY = (viewRect.height - rect.height) / 2;  
	  
	    // Fake the location of the cell so that scrollRectToVisible  
	    // will move the cell to the center  
	    if (rect.x < centerX) {  
	        // For example, with a 400-high view and a 20-high cell at relative y 50, centerY is
	        // 190 and the rect moves to y -140, so the view scrolls up 140 and the cell ends at
	        // 190.
	        centerX = -centerX;  
	    }  
	    if (rect.y < centerY) {  
	        centerY = -centerY;  
	    }  
	    // With the same view and the cell at relative y 300, the rect moves to y 490, so the view
	    // scrolls down 110 and the cell lands at 190, the center.
	    rect.translate(centerX, centerY);  
	  
	    // Scroll the area into view.  
	    viewport.scrollRectToVisible(rect);  
	}  
}
