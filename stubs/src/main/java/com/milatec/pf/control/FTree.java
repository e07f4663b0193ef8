/*
 * Stand-in for the host platform (com.milatec.pf): a tree of PfTreeNodes whose customer objects are XMLData rows;
 * setData builds it from rows {chr_id, chr_code, chr_name, parent_id}; nodes are marked (checked) or selected.
 */
package com.milatec.pf.control;

import com.milatec.pf.util.XMLData;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FTree extends JTree implements Control {
    private String id;
    private List data = new ArrayList();

    public FTree() {
        this(new DefaultMutableTreeNode(node("", null)));
    }

    public FTree(DefaultMutableTreeNode root) {
        super(root);
    }

    private static PfTreeNode node(String text, Object row) {
        PfTreeNode node = new PfTreeNode();
        node.setShowContent(text);
        node.setCustomerObject(row);
        return node;
    }

    /** shows the marks as check boxes, a click on a node marks or unmarks it and its children */
    public void setCheckable(boolean checkable) {
        if (!checkable)
            return;
        setCellRenderer(new CheckBoxTreeCellRenderer());
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path == null)
                    return;
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                boolean mark = !((PfTreeNode) node.getUserObject()).getIsSelect();
                for (Enumeration en = node.breadthFirstEnumeration(); en.hasMoreElements();)
                    ((PfTreeNode) ((DefaultMutableTreeNode) en.nextElement()).getUserObject()).setIsSelect(mark);
                repaint();
            }
        });
    }

    public DefaultMutableTreeNode getRoot() {
        return (DefaultMutableTreeNode) getModel().getRoot();
    }

    public void setRoot(String title) {
        setModel(new DefaultTreeModel(new DefaultMutableTreeNode(node(title, null))));
    }

    public void setData(List rows) {
        setDataBySpecCode(rows, "chr_code", "chr_name", String.valueOf(getRoot().getUserObject()));
    }

    public void setData(List rows, String rootTitle) {
        setDataBySpecCode(rows, "chr_code", "chr_name", rootTitle);
    }

    /** builds the tree: a row's parent is the row whose chr_id is its parent_id; shown as "code name" */
    public void setDataBySpecCode(List rows, String codeField, String nameField, String rootTitle) {
        data = rows == null ? new ArrayList() : rows;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(node(rootTitle, null));
        Map nodes = new HashMap();
        for (int i = 0; i < data.size(); i++) {
            XMLData row = (XMLData) data.get(i);
            Object code = row.get(codeField);
            String text = (code == null ? "" : code + " ") + row.get(nameField);
            PfTreeNode pf = node(text, row);
            pf.setValue(row.get("chr_id") == null ? null : row.get("chr_id").toString());
            nodes.put(key(row), new DefaultMutableTreeNode(pf));
        }
        for (int i = 0; i < data.size(); i++) {
            XMLData row = (XMLData) data.get(i);
            DefaultMutableTreeNode parent = row.get("parent_id") == null ? null : (DefaultMutableTreeNode) nodes.get(row.get("parent_id"));
            (parent == null ? root : parent).add((DefaultMutableTreeNode) nodes.get(key(row)));
        }
        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            ((PfTreeNode) n.getUserObject()).setIsLeaf(n.isLeaf());
        }
        setModel(new DefaultTreeModel(root));
        expendedNode(root);
    }

    /** a row is known by its chr_id; a row without one (a list of codes) by itself */
    private static Object key(XMLData row) {
        return row.get("chr_id") == null ? (Object) row : row.get("chr_id");
    }

    public List getData() {
        return data;
    }

    public void expendedNode(DefaultMutableTreeNode node) {
        for (Enumeration e = node.breadthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (!n.isLeaf())
                expandPath(new TreePath(n.getPath()));
        }
    }

    /** marks the nodes whose row has that value in that field */
    public void markSelectionBySpecFieldValue(String field, Object value) {
        for (Enumeration e = getRoot().breadthFirstEnumeration(); e.hasMoreElements();) {
            PfTreeNode node = (PfTreeNode) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            Object row = node.getCustomerObject();
            if (row instanceof Map && value != null && value.toString().equals(String.valueOf(((Map) row).get(field))))
                node.setIsSelect(true);
        }
        repaint();
    }

    public void clearAllSelectionMark() {
        for (Enumeration e = getRoot().breadthFirstEnumeration(); e.hasMoreElements();)
            ((PfTreeNode) ((DefaultMutableTreeNode) e.nextElement()).getUserObject()).setIsSelect(false);
        repaint();
    }

    /** the rows of the marked nodes, null when none is marked */
    public List getAllSelectedDatas() {
        List list = new ArrayList();
        for (Enumeration e = getRoot().breadthFirstEnumeration(); e.hasMoreElements();) {
            PfTreeNode node = (PfTreeNode) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            if (node.getIsSelect() && node.getCustomerObject() != null)
                list.add(node.getCustomerObject());
        }
        return list.isEmpty() ? null : list;
    }

    /** the row of the selected node */
    public XMLData getSelectedData() {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        return n == null ? null : (XMLData) ((PfTreeNode) n.getUserObject()).getCustomerObject();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return null;
    }

    public void setTitle(String title) {
    }

    public Object getValue() {
        return getSelectedData();
    }

    public void setValue(Object value) {
    }
}
