/*
 * Stand-in for the host platform (com.milatec.pf): input of an element value (source = element code, or a model).
 * The button opens the tree of the model's rows; the value is the chosen row's key (chr_id), the text its name. In
 * multi mode (a batch card) several rows are marked, each a row of getAllSelectedDatas().
 */
package com.milatec.pf.dictionary.control;

import com.milatec.pf.control.CheckBoxTreeCellRenderer;
import com.milatec.pf.control.Control;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.PfTreeNode;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

public class FTreeAssistInput extends JPanel implements Control {
    private String id;
    private String title;
    private DefaultTreeAssistRefModel refModel;
    private boolean loaded;
    private boolean isCheck = true;
    private boolean multi;
    private List selected = new ArrayList();
    private List listeners = new ArrayList();
    private JTextField text = new JTextField(12);
    private JButton choose = new JButton("…");

    public FTreeAssistInput() {
        super(new BorderLayout());
        text.setEditable(false);
        choose.setMargin(new java.awt.Insets(0, 2, 0, 2));
        add(text, BorderLayout.CENTER);
        add(choose, BorderLayout.EAST);
        choose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choose();
            }
        });
    }

    /** the values of an element of the dictionary */
    public void setSource(final String eleCode) {
        setRefModel(new DefaultTreeAssistRefModel() {
            public void excuteQuery() {
                try {
                    IDictionary dictionary = (IDictionary) BeanFactoryUtil.getSpringBeanFactory(
                            "com/milatec/pf/dictionary/interfaces/dictionary.xml").getBean("sys.dictionaryService");
                    data = dictionary.findEleValues(eleCode, null, null, false, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    data = new ArrayList();
                }
            }
        });
    }

    public void setRefModel(DefaultTreeAssistRefModel refModel) {
        this.refModel = refModel;
        loaded = false;
    }

    public DefaultTreeAssistRefModel getRefModel() {
        rows();
        return refModel;
    }

    private List rows() {
        if (refModel == null)
            return new ArrayList();
        if (!loaded) {
            refModel.excuteQuery();
            loaded = true;
        }
        return refModel.getData() == null ? new ArrayList() : refModel.getData();
    }

    private Map row(Object key) {
        List rows = rows();
        for (int i = 0; key != null && i < rows.size(); i++)
            if (key.toString().equals(String.valueOf(((Map) rows.get(i)).get(refModel.getPkField()))))
                return (Map) rows.get(i);
        return null;
    }

    /** the shown name of a key */
    public String nameOf(Object key) {
        Map row = row(key);
        return row == null ? (key == null ? "" : key.toString()) : String.valueOf(row.get("chr_name"));
    }

    public void setMulti(String multi) {
        this.multi = Boolean.valueOf(multi).booleanValue();
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    private void choose() {
        final JDialog dialog = new JDialog(Global.mainFrame, title == null ? "选择" : title, true);
        final FTree tree = new FTree();
        tree.setDataBySpecCode(rows(), "chr_code", "chr_name", "全部");
        for (int i = 0; multi && i < selected.size(); i++)
            tree.markSelectionBySpecFieldValue(refModel.getPkField(), ((Map) selected.get(i)).get(refModel.getPkField()));
        if (multi) {
            tree.setCellRenderer(new CheckBoxTreeCellRenderer());
            tree.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (tree.getRowForLocation(e.getX(), e.getY()) >= 0)
                        mark((DefaultMutableTreeNode) tree.getLastSelectedPathComponent(), tree);
                }
            });
        }
        final List chosen = new ArrayList();
        JButton ok = new JButton("确定");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List rows = multi ? tree.getAllSelectedDatas() : null;
                if (!multi && tree.getSelectedData() != null)
                    rows = java.util.Collections.singletonList(tree.getSelectedData());
                for (int i = 0; rows != null && i < rows.size(); i++) {
                    Map row = (Map) rows.get(i);
                    if (isCheck && !isLeaf(tree, row)) {
                        new MessageBox("请选择末级：" + row.get("chr_name"), 2, 1).show();
                        return;
                    }
                }
                if (rows != null)
                    chosen.addAll(rows);
                dialog.dispose();
            }
        });
        JButton cancel = new JButton("取消");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(320, 400);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (!chosen.isEmpty())
            select(chosen);
    }

    /** "末级" is a node without children in the tree shown */
    private static boolean isLeaf(FTree tree, Map row) {
        for (java.util.Enumeration e = tree.getRoot().breadthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (((PfTreeNode) node.getUserObject()).getCustomerObject() == row)
                return node.isLeaf();
        }
        return true;
    }

    private static void mark(DefaultMutableTreeNode node, FTree tree) {
        if (node == null)
            return;
        boolean mark = !((PfTreeNode) node.getUserObject()).getIsSelect();
        for (java.util.Enumeration e = node.breadthFirstEnumeration(); e.hasMoreElements();)
            ((PfTreeNode) ((DefaultMutableTreeNode) e.nextElement()).getUserObject()).setIsSelect(mark);
        tree.repaint();
    }

    private void select(List rows) {
        selected = new ArrayList();
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < rows.size(); i++) {
            XMLData row = new XMLData();
            row.putAll((Map) rows.get(i));
            selected.add(row);
            names.append(i > 0 ? "," : "").append(row.get("chr_name"));
        }
        text.setText(names.toString());
        for (int i = 0; i < listeners.size(); i++)
            ((ValueChangeListener) listeners.get(i)).valueChanged(new ValueChangeEvent(this));
    }

    public Object getValue() {
        return selected.isEmpty() ? null : ((Map) selected.get(0)).get(refModel.getPkField());
    }

    public void setValue(Object value) {
        Map row = row(value);
        selected = new ArrayList();
        if (value != null && value.toString().length() > 0 && refModel != null) {
            // a key the model does not hold is kept as it is
            XMLData data = new XMLData();
            if (row == null)
                data.put(refModel.getPkField(), value);
            else
                data.putAll(row);
            selected.add(data);
        }
        text.setText(value == null ? "" : nameOf(value));
    }

    public XMLData getSelectedData() {
        return selected.isEmpty() ? null : (XMLData) selected.get(0);
    }

    public List getAllSelectedDatas() {
        return selected.isEmpty() ? null : selected;
    }

    public String getText() {
        return text.getText();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        choose.setEnabled(enabled);
    }

    /** typing in the text, never possible here: the value is chosen through the button */
    public void setEditable(boolean editable) {
    }

    public boolean isEditable() {
        return text.isEditable();
    }

    public void addValueChangeListener(ValueChangeListener listener) {
        listeners.add(listener);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
