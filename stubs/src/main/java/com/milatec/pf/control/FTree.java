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

    /**
     * builds the tree, shown as "code name": a row's parent is the row whose chr_id is its parent_id, or, for rows
     * without parent_id, the row whose code is the longest beginning of its code
     */
    public void setDataBySpecCode(List rows, String codeField, String nameField, String rootTitle) {
        data = rows == null ? new ArrayList() : rows;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(node(rootTitle, null));
        Map nodes = new HashMap();
        List own = new ArrayList();
        for (int i = 0; i < data.size(); i++) {
            XMLData row = (XMLData) data.get(i);
            Object code = row.get(codeField);
            String text = (code == null ? "" : code + " ") + row.get(nameField);
            PfTreeNode pf = node(text, row);
            pf.setValue(row.get("chr_id") == null ? null : row.get("chr_id").toString());
            DefaultMutableTreeNode n = new DefaultMutableTreeNode(pf);
            own.add(n);
            Object key = row.containsKey("parent_id") ? row.get("chr_id") : code;
            if (key != null && !nodes.containsKey(key))
                nodes.put(key, n);
        }
        for (int i = 0; i < data.size(); i++) {
            XMLData row = (XMLData) data.get(i);
            DefaultMutableTreeNode parent = null;
            if (row.containsKey("parent_id"))
                parent = row.get("parent_id") == null ? null : (DefaultMutableTreeNode) nodes.get(row.get("parent_id"));
            else if (row.get(codeField) != null)
                for (String code = String.valueOf(row.get(codeField)); parent == null && code.length() > 1;) {
                    code = code.substring(0, code.length() - 1);
                    parent = (DefaultMutableTreeNode) nodes.get(code);
                }
            (parent == null ? root : parent).add((DefaultMutableTreeNode) own.get(i));
        }
        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            ((PfTreeNode) n.getUserObject()).setIsLeaf(n.isLeaf());
        }
        setModel(new DefaultTreeModel(root));
        expendedNode(root);
    }

    /** a row is known by its chr_id; a row without one (a list of codes) by itself */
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
