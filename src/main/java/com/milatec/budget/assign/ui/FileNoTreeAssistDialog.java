/*
 * Shows file-number records from FileNoTreeModel as a tree in a modal dialog under a synthetic
 * "全部" root node. The user picks one node (double-click on a leaf, or Enter) or, in checkbox mode,
 * ticks many. The constructor must run jbInit, then initData, then reflash_tree: initData attaches
 * rows to the root that jbInit creates, and reflash_tree searches the finished tree. Search
 * (findTextQuick) walks a pre-order list from getAllNodes, expands the match's ancestors and
 * selects it. The shared returnValue is refilled by btOK_actionPerformed and set to null on cancel
 * or close.
 */
package com.milatec.budget.assign.ui;

import com.milatec.budget.sysfileno.ui.FileNoTreeModel;
import com.milatec.pf.control.CheckBoxTreeCellRenderer;
import com.milatec.pf.control.CustomizationTreeCellRenderer;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.PfTreeNode;
import com.milatec.pf.control.TreeIcon;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.Resource;
import com.milatec.pf.util.XMLData;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * 文件编号的辅助选择界面
 */
public class FileNoTreeAssistDialog extends JDialog {
	private static final long serialVersionUID = -6916724806657457101L;
	private JPanel panel1 = new JPanel();
    private JButton btCancel = new JButton();
    private JButton findButton=new JButton("查 找");
    private JButton findNextButton=new JButton("下一个");
    /**
     * Chooses checkbox multi-select mode over single selection; it is set before jbInit, which
     * reads it to pick the renderer and mouse handling.
     */
    private boolean isCheck=false;
    private JScrollPane jScrollPane1 = new JScrollPane();
    FTree selectTree = null;
    /**
     * Becomes null after cancel or window close, so callers must null-check getReturnValue.
     */
    private Vector returnValue = new Vector();
    private DefaultMutableTreeNode root = null;
    JButton btOK = new JButton();
    private JPanel jPanel1 = new JPanel();
    private JLabel jLabel1 = new JLabel();
    private JLabel jLabel2 = new JLabel();
    private JTextField findText = new JTextField();
    /**
     * Keeps the last selected node so renewSelectState can still toggle it when the tree's
     * selection is empty.
     */
    private Object lastSelectedNode;
    private FileNoTreeModel model = new FileNoTreeModel();
    /**
     * User object of the root, labelled "全部" with a null value; getSelectValue recognises the root
     * by that label.
     */
    private PfTreeNode rootNode = null;
    
    //此变量用于控制是否叶子节点才允许选中，默认不控制
    private boolean isOnlyLeafCanBeSelected=false;
    
    /**
     * Builds no widgets and loads no data.
     */
    public FileNoTreeAssistDialog() {
    }

    public FileNoTreeAssistDialog(
        FCard aFrame,
        String title,
        String text,
        boolean isCheck) {
        // Modal, so showing the dialog blocks the caller until it is hidden or disposed. Any
        // exception below is printed and swallowed, so the caller still gets a dialog.
        super(Global.mainFrame, title, true);
        this.isCheck = isCheck;

        try {
            jbInit();
            pack();
            initData();
            // 刷新
            reflash_tree(text);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the PfTreeNode selection after OK, or null after cancel or close.
     */
    public Vector getReturnValue() {
        return this.returnValue;
    }
    
    public void setFindText(String sFind) {
    	this.findText.setText(sFind);
    }

    /**
     * Uses absolute layout (null managers), so every component needs explicit bounds.
     */
    private void jbInit() throws Exception {
        panel1.setLayout(null);
        btCancel.setBounds(new Rectangle(296, 284, 70, 25));
        btCancel.setText("取 消");
        btCancel.addActionListener(new selectTreeFrm_btCancel_actionAdapter(this));
        panel1.setBounds(new Rectangle(10, 50, 796, 310));
        this.getContentPane().setLayout(null);
        jScrollPane1.setBounds(new Rectangle(5, 5, 364, 268));
        // The root must exist before initData, which adds every top-level row to it.
        rootNode = new PfTreeNode();
        rootNode.setShowContent("全部");
        rootNode.setValue(null);
        root = new DefaultMutableTreeNode(rootNode);
        selectTree = new FTree(root);
        if (isCheck) {
            CheckBoxTreeCellRenderer renderer =
                new CheckBoxTreeCellRenderer();
        	
            selectTree.setCellRenderer(renderer);
            
            // 点复选框
            selectTree.addMouseListener(new  MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    // getRowForLocation returns -1 when the click is not on a row, so clicks on
                    // empty space toggle nothing.
                    int selRow = selectTree.getRowForLocation(me.getX(), me.getY());
                    if (selRow != -1) {
                        renewSelectState();
                    }
                }
            });
            
        }
        else {
            CustomizationTreeCellRenderer renderer =
                new CustomizationTreeCellRenderer();
            selectTree.setCellRenderer(renderer);
            // 双击叶子节点即确定
            selectTree.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    JTree t = (JTree) e.getSource();
                    if (e.getClickCount() == 2) {
                        DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode)
                                t.getLastSelectedPathComponent();
                        // Only a double-click on a leaf confirms; on a parent it just expands or
                        // collapses as usual.
                        if (node != null && node.isLeaf()) {
                            btOK.doClick();
                        }
                    }
                }
            });
        }
        btOK.addActionListener(new selectTreeFrm_btOK_actionAdapter(this));
        btOK.setText("确 定");
        btOK.setBounds(new Rectangle(196, 284, 70, 25));
        jPanel1.setBounds(new Rectangle(10, 15, 368, 38));
        jPanel1.setLayout(null);
        jLabel1.setText("搜索范围:");
        jLabel1.setBounds(new Rectangle(1, 7, 70, 16));
        jLabel2.setBounds(new Rectangle(1, 2, 72, 21));
        jLabel2.setText("快速定位:");

        findText.setToolTipText("按F3定位下一条");
        findText.setBounds(new Rectangle(63, 2, 165, 20));
        //查找
        findButton.setBounds(240, 2, 60, 20);
        findButton.setMargin( new Insets(0, 0, 0, 0) );
        //查找下一个
        findNextButton.setBounds(305, 2, 60, 20);
        findNextButton.setMargin( new Insets(0, 0, 0, 0) );
        this.getContentPane().add(panel1, null);
        panel1.add(jScrollPane1, null);
        jScrollPane1.getViewport().add(selectTree, null);
        panel1.add(btOK, null);
        panel1.add(btCancel, null);
        this.getContentPane().add(jPanel1, null);
        jPanel1.add(findText, null);
        jPanel1.add(jLabel2, null);
        jPanel1.add(findButton,null);
        jPanel1.add(findNextButton,null);
        
        
      //查找按钮监听
        findButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		String findValue = findText.getText().trim();
        		// Type 0 searches from the first node and reports when nothing matches.
        		findTextQuick(findValue,0,null,true);
        	}
        });
        //查找下一个按钮监听
        findNextButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		// "Next" needs the current selection as its starting point; with no selection the
        		// button does nothing.
        		TreePath path = selectTree.getSelectionPath();
        		if(path!=null){
        			DefaultMutableTreeNode nodetree = (DefaultMutableTreeNode) path.getLastPathComponent();
        			findTextQuick(findText.getText().trim(),2,nodetree,true);
        		}
        	}
        });
        //回车和F3查找
        findText.addKeyListener(new KeyListener(){
			// Enter restarts the search from the top; F3 continues after the selected node, like
			// the next button.
			public void keyPressed(KeyEvent e) {
				//回车查找
				//先判断是不是回车键，回车键为换行键
				if(e.getKeyCode()==KeyEvent.VK_ENTER){
					String findValue = findText.getText().trim();
	            	findTextQuick(findValue,0,null,true);
				}
				//定位下一条F3键
            	if (e.getKeyCode() == KeyEvent.VK_F3) {
                    TreePath path = selectTree.getSelectionPath();
                    if(path!=null){
                    	 DefaultMutableTreeNode nodetree = (DefaultMutableTreeNode) path.getLastPathComponent();
                    	 findTextQuick(findText.getText().trim(),2,nodetree,true);
                    }
            	}
			}
			public void keyReleased(KeyEvent e) {
			}
			public void keyTyped(KeyEvent e) {
			}
        });
        //快捷确定、选中和查找下一条
        selectTree.addKeyListener(new KeyListener(){
			// In the tree, F3 finds the next match, Enter confirms and Space toggles the check
			// mark of the selected node.
			public void keyPressed(KeyEvent e) {
				//定位下一条F3键
            	if (e.getKeyCode() == KeyEvent.VK_F3) {
                    TreePath path = selectTree.getSelectionPath();
                    if(path!=null){
                    	 DefaultMutableTreeNode nodetree = (DefaultMutableTreeNode) path.getLastPathComponent();
                    	 findTextQuick(findText.getText().trim(),2,nodetree,true);
                    }
            	}
            	//确定键
            	if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    btOK.doClick();
            	}
				//选中键
            	if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    renewSelectState();
            	}

			}
			public void keyReleased(KeyEvent e) {
			}
			public void keyTyped(KeyEvent e) {
			}
        });
        
        // Closing the window counts as cancel: this_closed nulls returnValue.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                this_closed();
            }
        });
    }

    public DefaultMutableTreeNode getRoot() {
        return root;
    }

    public PfTreeNode getRootNode() {
        return rootNode;
    }

    public FileNoTreeModel getModel() {
        return model;
    }

    /**
     * Unlike OK, cancel disposes the dialog and clears the tree selection.
     */
    void btCancel_actionPerformed(ActionEvent e) {
        if (returnValue != null)
            returnValue.removeAllElements();
        returnValue = null;
        selectTree.clearSelection();
        this.dispose();
    }

    /**
     * Empties the previous vector in place before replacing it, so a caller still holding the old
     * vector sees it emptied. The dialog is only hidden, so getSelectedData can still read the
     * tree selection afterwards.
     */
    void btOK_actionPerformed(ActionEvent e) {
        if (returnValue != null)
            returnValue.removeAllElements();
        returnValue = getSelectValue();
        this.setVisible(false);
    }

    void this_closed() {
        if (returnValue != null)
            returnValue.removeAllElements();
        returnValue = null;
        selectTree.clearSelection();
    }

    /**
     * On a parent (by PfTreeNode.getIsLeaf), every node in its subtree, itself included, is set to
     * the inverse of the parent's own flag. For example, an unchecked parent with one checked
     * child ends with parent and all children checked.
     */
    final void renewSelectState() {
        if (selectTree.getLastSelectedPathComponent() != null)
            lastSelectedNode = selectTree.getLastSelectedPathComponent();

        DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) lastSelectedNode;
        PfTreeNode currentPfNode = (PfTreeNode) currentNode.getUserObject();
        boolean is_select = currentPfNode.getIsSelect();
        if (!currentPfNode.getIsLeaf()) {
            for (Enumeration df = currentNode.breadthFirstEnumeration();
                df.hasMoreElements();
                ) {
                ((PfTreeNode) ((DefaultMutableTreeNode) df.nextElement())
                    .getUserObject())
                    .setIsSelect(!is_select);
            }
        }
        else {
            currentPfNode.setIsSelect(!is_select);
        }
        selectTree.repaint();
    }

    /**
	 * 适用于全部且初始情况树的构建
	 * 
	 * 1.构建全部的树
	 */
    public void initData() {
        model.excuteQuery();
        List data = model.getData();
        if (null == data)
            return;
        String pkField = model.getPkField();
        String[] nameField = model.getNameField();
        String parentLevelField = model.getParentLevelField();
     
        Map map = new HashMap();

        int i;
        DefaultMutableTreeNode currentNode;
        PfTreeNode pfNode;
        DefaultMutableTreeNode thisNode;
        
        for (i = 0; i < data.size(); i++) {
            String strShow = "";
            // The label joins every name field with spaces, and the substring drops the trailing
            // space; for fields {code, name} with "01" and "办公" it is "01 办公". A null value is
            // concatenated as the text "null".
            for (int j = 0; j < nameField.length; j++) {
            	strShow += (String)((Map)data.get(i)).get(nameField[j]);
            	strShow += " ";
            }
            strShow = strShow.substring(0, strShow.length()-1);
            
            pfNode = new PfTreeNode();
            pfNode.setShowContent(strShow);
            pfNode.setValue((String)((Map)data.get(i)).get(pkField));
            // The whole row is kept; getSelectedData and getAllSelectedDatas cast it to XMLData.
            pfNode.setCustomerObject(data.get(i));

            thisNode = new DefaultMutableTreeNode(pfNode);

            String currentLevelCode = (String)((Map)data.get(i)).get(pkField);
            
            map.put(currentLevelCode, thisNode);
        }
        for (i = 0; i < data.size(); i++) {
        	String currentLevelCode = (String) ((Map)data.get(i)).get(pkField);
        	String parentLevelCode = (String) ((Map)data.get(i)).get(parentLevelField);

        	currentNode = (DefaultMutableTreeNode)map.get(currentLevelCode);

            DefaultMutableTreeNode parentNode = null;
        
            if (parentLevelCode == null || parentLevelCode.length() < 1) {
                parentNode = root;
            }
            else {
                parentNode = (DefaultMutableTreeNode)map.get(parentLevelCode);
                if (parentNode == null)
                    parentNode = root;
            }

            parentNode.add(currentNode);
        }

        // 数据少于100条时展开树
        if (data != null && data.size() < 100) {
            selectTree.expendedNode(root);
        }
    }

    /**
     * 刷新树
     */
    public void reflash_tree(String text) {
        selectTree.expandRow(0);

        if (!"".equals(text)) {
            findTextQuick(text, 0, null, false);
            if (isCheck) {
                Object[] valArr = model.getValueByName(text);
                int i = 0;
                while (valArr != null && i < valArr.length) {

                    selectTree.markSelectionBySpecFieldValue(model.getPkField(), (String) valArr[i]);
                    i++;
                }
            }
        }
    }

    /**
     * 快速定位
     * @param value 要定位的字符串
     * @param type 0从第一个开始，1从起始节点向前反向查找，2从起始节点的后一个开始
     * @param thisNode 类型1、2情况下的起始节点
     * @param isShowMessageAllowed 未找到时是否显示提示
     */
    public void findTextQuick(String value,int type,DefaultMutableTreeNode thisNode,boolean isShowMessageAllowed){
    	//模糊、自动定位
		boolean isfind = false;//记录找到没有的状态
		// The list is in pre-order, root first, so "next" and "previous" follow the order in which
		// rows are shown when fully expanded.
		Vector allNodes = getAllNodes();//保存所有的节点值
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		DefaultMutableTreeNode nodethis = new DefaultMutableTreeNode();
		
		// n is the start node's index and stays -1 until it is passed. Type 2 accepts only z > n
		// and type 1 only z < n, so the start node itself is skipped. For nodes [root, A, B, C],
		// start A (n = 1), and matches at A and C, type 2 finds C. Type 2 with a null start finds
		// nothing. An empty value matches the root first, since indexOf("") is 0.
		int n = -1;
		//依据类型执行相应的判断
		if(type!=1){
			for(int z = 0;z<allNodes.size();z++){
				if(type==2 && thisNode!=null){//从起始节点之后查找
					node = (DefaultMutableTreeNode)allNodes.get(z);
					
					if(node.equals(thisNode))
						n = z;
					if(((PfTreeNode)node.getUserObject()).getShowContent().indexOf(value)>=0 && z>n && n>-1){
						isfind = true;
						break;
					}
				}
				if(type==0){//顺序查找，找到即停止
					node = (DefaultMutableTreeNode)allNodes.get(z);

					if(((PfTreeNode)node.getUserObject()).getShowContent().indexOf(value)>=0){

						isfind = true;
						break;
					}
				}
			}
		}else{//反序查找
			for(int z = allNodes.size()-1;z>=0;z--){
				if(thisNode!=null){
					node = (DefaultMutableTreeNode)allNodes.get(z);
					if(node.equals(thisNode))
						n = z;
					if(((PfTreeNode)node.getUserObject()).getShowContent().indexOf(value)>=0 && z<n && n>-1){
						isfind = true;
						break;
					}
				}
			}
		}
		// node holds the match when isfind is true; nodethis keeps it because node is reused while
		// climbing to ancestors.
		nodethis =node;
		//展开节点
		Vector partentNodes = new Vector();
		int rows = selectTree.getRowCount();//显示的总行数

		int i = 0;
		// Climbs from the node through its parents until it reaches a visible row's node,
		// recording the ancestors on the way. If the climb runs past the root (node becomes null),
		// the next row is tried.
		while (i < rows) {
			TreePath path = selectTree.getPathForRow(i);
			DefaultMutableTreeNode nodetree = (DefaultMutableTreeNode) path.getLastPathComponent();
			while (node != null && !node.equals(nodetree)) {
				// 设父成员值
				DefaultMutableTreeNode nodetrees = (DefaultMutableTreeNode) node.getParent();
				node = nodetrees;
				partentNodes.add(nodetrees);
			}
			if (node == null) {
				i++;
				continue;
			}else{//展开
				selectTree.expandRow(i); 
				// Ancestors are expanded from the top down, rescanning rows each time, because a
				// node only gets a row once its parent is expanded and each expansion shifts row
				// indices.
				for(int k = partentNodes.size()-1;k>=0;k--){
					int rowcount = selectTree.getRowCount();
					for(int j = 0;j<rowcount;j++){
						TreePath pathtemp = selectTree.getPathForRow(j);
						DefaultMutableTreeNode nodetreetemp = (DefaultMutableTreeNode) pathtemp.getLastPathComponent();
						if(nodetreetemp.equals(partentNodes.get(k))){
							selectTree.expandRow(j);
							selectTree.repaint();//重绘
							break;
						}
					}
				}
				break;
			}
		}
		//重新获得的行数
		rows = selectTree.getRowCount();
		if(isfind){//找到值
			for (int i1 = 0; i1 < rows; i1++) {
				TreePath path = selectTree.getPathForRow(i1);
				node = (DefaultMutableTreeNode) path.getLastPathComponent();
				if(node.equals(nodethis)){
					selectTree.setSelectionRow(i1);
					selectTree.expandRow(i1);
					selectTree.requestFocus(true);//获的焦点，不影响各种选择
					selectTree.scrollRowToVisible(i1);//选中值显示
					break;
				}
			}

		}
		
		// With no match, type 0 reports it and resets the selection to the root row. Other types
		// offer to wrap round and restart from the root with the same type. Restarting is refused
		// when the start already was the root, which ends the recursion.
		if(!isfind && isShowMessageAllowed){
			if(type==0){//从树的根开始查找
				JOptionPane.showMessageDialog(this,"未找到任何匹配数据!");
				selectTree.clearSelection();
				selectTree.clearAllSelectionMark();
				selectTree.setSelectionRow(0);//选中根节点
			}else{
				int yesno = JOptionPane.showConfirmDialog(this,"查找完毕! 是否返回顶部查找？","查找下一个",JOptionPane.YES_NO_OPTION);
				if(yesno==JOptionPane.YES_OPTION && thisNode!=null && !thisNode.equals(allNodes.get(0))){//如果要查找，要从第一个开始找，所以出现递归调用
					findTextQuick(value,type,(DefaultMutableTreeNode)allNodes.get(0),true);
				}
			}
		}
    }
    /**
     * 得到所有的节点
     * @return 得到的所有节点的Vector
     */
    public Vector getAllNodes(){
    	// Reads the root from the tree's current model, so the list reflects the tree as it is
    	// now.
    	Vector v = new Vector();
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) selectTree.getModel().getRoot();
		v.add(rootNode);
		//递归算所有的值
		getAllNodes(rootNode,v);
		return v;
    }
    /**
     * 得到所有的节点（递归），结果加入v中
     */
    public void getAllNodes(DefaultMutableTreeNode rootNode,Vector v){
    	// Each child is added before its own children, giving a depth-first pre-order; the
    	// recursion is as deep as the tree.
    	DefaultMutableTreeNode tempNode;
    	//得到所有的子节点
    	for (int i = 0; i < rootNode.getChildCount(); i++) {
			tempNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);
			v.add(tempNode);
			getAllNodes(tempNode,v);
		}
    }

    /**
     * Only the child hit icon gets the "images/" prefix; the other paths are passed to
     * Resource.getImage as given. An empty child hit, leaf or closed icon string turns that icon
     * off, while the parent hit and root icons are always loaded.
     */
    public void setTreeIcon(JTree tree,TreeIcon icon){
		MyRenderer renderer = new MyRenderer();
		String iconStr = icon.getChildHitIcon();
		iconStr = "images/" + iconStr;
		if(icon.getChildHitIcon().equals(""))
		    renderer.setChildHitIcon(null);
		else {
		    ImageIcon imageicon = null;
		    imageicon = Resource.getImage(iconStr);
		    renderer.setChildHitIcon(imageicon);
		}
	
		iconStr = icon.getParentHitIcon();
		    ImageIcon imageicon = null;
		    imageicon = Resource.getImage(iconStr);
		    renderer.setParanHitIcon(imageicon);
	
		iconStr = icon.getChildIcon();
		if(iconStr.equals(""))
		    renderer.setLeafIcon(null);
		else {
		    imageicon = Resource.getImage(iconStr);
		    renderer.setLeafIcon(imageicon);
		}
		iconStr = icon.getParentIcon();
		if(iconStr.equals(""))
		    renderer.setClosedIcon(null);
		else {
		    imageicon = null;
		    imageicon = Resource.getImage(iconStr);
		    renderer.setClosedIcon(imageicon);
		}
		iconStr = icon.getRootIcon();
		    imageicon = null;
		    imageicon = Resource.getImage(iconStr);
		    renderer.setRootIcon(imageicon);
		tree.setCellRenderer(renderer);
    }

    /**
     * Check mode walks depth-first (post-order, children before parents) and collects flagged
     * nodes except any labelled "全部", keeping only leaves when isOnlyLeafCanBeSelected is set.
     * Single mode returns the last selected node unless it is the root. An empty vector means
     * nothing was chosen.
     */
    public Vector getSelectValue() {
        Vector selectV = new Vector();
        PfTreeNode pfNode;
        if (isCheck) {
            DefaultMutableTreeNode root = 
                (DefaultMutableTreeNode) selectTree.getModel().getRoot();
            Enumeration df = root.depthFirstEnumeration();
            while (df.hasMoreElements()) {
                DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) df.nextElement();
                PfTreeNode pfNode1 = (PfTreeNode) node.getUserObject();

                if (pfNode1.getIsSelect()) {
                    if (!pfNode1.getShowContent().equals("全部"))
                        // 判断是否只有叶子节点才可以选中
                    	if(isOnlyLeafCanBeSelected)
                    	{
                    		if(node.isLeaf())
                    			selectV.add(pfNode1);
                    	}
                    	else	
                    		selectV.add(pfNode1);
                }
            }

            return selectV;
        }
        else {
            if (selectTree.getSelectionCount() > 0) {
                DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) selectTree.getLastSelectedPathComponent();
                if (!node.isRoot()) {
                    pfNode = (PfTreeNode) node.getUserObject();
                    selectV.add(pfNode);
                }
            }

            return selectV;
        }
    }

    /**
     * Clears the tree selection after reading, so a second call returns null.
     */
    public XMLData getSelectedData() {
        XMLData selectedData = null;
        PfTreeNode selectedPfTreeNode = getSelectedPfTreeNode();
        if (selectedPfTreeNode != null) {
	        selectedData = (XMLData) selectedPfTreeNode.getCustomerObject();
	        selectTree.clearSelection();
        }
        return selectedData;
    }

    /**
     * Returns null when nothing is selected or the node does not hold a PfTreeNode.
     */
    public PfTreeNode getSelectedPfTreeNode() {
        DefaultMutableTreeNode selectedNode = 
            (DefaultMutableTreeNode) selectTree.getLastSelectedPathComponent();
            
        if (selectedNode != null) {
            if (selectedNode.getUserObject() instanceof PfTreeNode)
                return (PfTreeNode) selectedNode.getUserObject();
        }
            
        return null;
    }

    /**
     * Collects, breadth-first, the row objects of all flagged nodes; the root is skipped because
     * it has no row. Returns null rather than an empty list when nothing is flagged, and clears
     * the marks only when something was found.
     */
    public List getAllSelectedDatas() {
    	List list = new ArrayList();
        if (root == null) {
            return null;
        }
        Enumeration df = root.breadthFirstEnumeration();
        while (df.hasMoreElements()) {
            PfTreeNode node = (PfTreeNode) ((DefaultMutableTreeNode) df.nextElement()).getUserObject();
            if (node.getIsSelect()) {
            	Object obj = node.getCustomerObject();
            	if (obj != null) {
            		list.add((XMLData) obj);
            	}
            }
        }
        
        if (list.isEmpty()) {
        	return null;
        }
        
        selectTree.clearAllSelectionMark();
        return list;
    }
    
    public void clearAllSelection() {
        selectTree.clearAllSelectionMark();
    }

	/**
	 * Read by getSelectValue, and only in checkbox mode.
	 */
	public boolean isOnlyLeafCanBeSelected() {
		return isOnlyLeafCanBeSelected;
	}

	public void setOnlyLeafCanBeSelected(boolean isOnlyLeafCanBeSelected) {
		this.isOnlyLeafCanBeSelected = isOnlyLeafCanBeSelected;
	}
    
    
}
