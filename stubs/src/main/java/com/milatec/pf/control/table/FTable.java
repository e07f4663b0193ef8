/*
 * Stand-in for the host platform (com.milatec.pf): a table of XMLData rows (the list handed to setData is the
 * table's data), with columns FBaseTableColumn; mouse listeners hear events whose source is the FTable. Every row
 * carries its check mark "isCheck" ("true"/"false"): the rows checked are the rows selected.
 */
package com.milatec.pf.control.table;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.XMLData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FTable extends JPanel implements Control {
    private String id;
    private List columns = new ArrayList();
    private List data = new ArrayList();
    private Model model = new Model();
    private JTable table;

    public FTable() {
        super(new BorderLayout());
        table = new JTable(model);
        table.setAutoCreateColumnsFromModel(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setDefaultRenderer(Object.class, new Renderer());
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                if (SwingUtilities.isRightMouseButton(e) && row >= 0 && !table.isRowSelected(row))
                    table.setRowSelectionInterval(row, row);
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                check();
            }
        });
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
        return getData();
    }

    public void setValue(Object value) {
        setData((List) value);
    }

    public void addMouseListener(final MouseListener l) {
        table.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                l.mouseClicked(SwingUtilities.convertMouseEvent(table, e, FTable.this));
            }

            public void mousePressed(MouseEvent e) {
                l.mousePressed(SwingUtilities.convertMouseEvent(table, e, FTable.this));
            }

            public void mouseReleased(MouseEvent e) {
                l.mouseReleased(SwingUtilities.convertMouseEvent(table, e, FTable.this));
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }
        });
    }

    public void setSortable(boolean sortable) {
        table.setAutoCreateRowSorter(sortable);
    }

    public ListSelectionModel getSelectionModel() {
        return table.getSelectionModel();
    }

    public JTable getRightActiveTable() {
        return table;
    }

    // ---- columns ----

    public void addColumn(FBaseTableColumn column) {
        column.owner = this;
        columns.add(column);
        refreshColumns();
    }

    public void addControl(Control column) {
        addColumn((FBaseTableColumn) column);
    }

    /** drops all columns (a table created again from a UI definition) */
    protected void clearColumns() {
        columns.clear();
        refreshColumns();
    }

    public FBaseTableColumn[] getAllColumns() {
        return (FBaseTableColumn[]) columns.toArray(new FBaseTableColumn[columns.size()]);
    }

    public FBaseTableColumn[] getShowColumns() {
        return columns(true);
    }

    public FBaseTableColumn[] getHideColumns() {
        return columns(false);
    }

    private FBaseTableColumn[] columns(boolean visible) {
        List list = new ArrayList();
        for (int i = 0; i < columns.size(); i++)
            if (((FBaseTableColumn) columns.get(i)).isVisible() == visible)
                list.add(columns.get(i));
        return (FBaseTableColumn[]) list.toArray(new FBaseTableColumn[list.size()]);
    }

    /** the column of that id, or the editor of the column when the id is "<column>_sub" */
    public Control getSubControl(String id) {
        for (int i = 0; i < columns.size(); i++) {
            FBaseTableColumn column = (FBaseTableColumn) columns.get(i);
            if (id.equals(column.getId()))
                return column;
            if (column.getEditor() != null && id.equals(column.getEditor().getId()))
                return column.getEditor();
        }
        return null;
    }

    void refreshColumns() {
        TableColumnModel cm = table.getColumnModel();
        while (cm.getColumnCount() > 0)
            cm.removeColumn(cm.getColumn(0));
        for (int i = 0; i < columns.size(); i++) {
            FBaseTableColumn column = (FBaseTableColumn) columns.get(i);
            if (!column.isVisible())
                continue;
            TableColumn tc = new TableColumn(i, column.getWidth());
            tc.setHeaderValue(column.getTitle());
            tc.setIdentifier(column.getId());
            if (column.getEditor() instanceof Component)
                tc.setCellEditor(new ControlEditor(column.getEditor()));
            cm.addColumn(tc);
        }
    }

    public TableColumn getColumnById(String id) {
        return table.getColumn(id);
    }

    public int getColumnCount() {
        return table.getColumnCount();
    }

    public TableColumnModel getColumnModel() {
        return table.getColumnModel();
    }

    // ---- data ----

    public List getData() {
        return data;
    }

    public void setData(List rows) {
        data = rows == null ? new ArrayList() : rows;
        changed();
    }

    public void setData(XMLData rows) {
        setData(rows == null ? null : rows.getRecordList());
    }

    public void removeData() {
        setData((List) null);
    }

    public XMLData getDataByIndex(int index) {
        return (XMLData) data.get(index);
    }

    public int getRowCount() {
        return data.size();
    }

    public void addRow(XMLData row) {
        addRow(row, data.size());
    }

    public void addRow(XMLData row, int index) {
        data.add(Math.max(0, Math.min(index, data.size())), row);
        changed();
    }

    public void addBlankRow() {
        addRow(new XMLData());
    }

    /** the edit in progress ends in its own row before rows are removed */
    public void deleteRow(int index) {
        stopEditing();
        data.remove(index);
        changed();
    }

    public void deleteSelectedRows() {
        stopEditing();
        data.removeAll(getSelectedData());
        changed();
    }

    public void stopEditing() {
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
    }

    private void changed() {
        Runnable fire = new Runnable() {
            public void run() {
                stopEditing();
                model.fireTableDataChanged();
                check();
            }
        };
        if (SwingUtilities.isEventDispatchThread())
            fire.run();
        else {
            try {
                SwingUtilities.invokeAndWait(fire);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---- selection ----

    /** the check mark of every row follows the selection */
    private void check() {
        for (int i = 0; i < data.size(); i++) {
            boolean checked;
            try {
                checked = table.isRowSelected(table.convertRowIndexToView(i));
            } catch (IndexOutOfBoundsException e) {
                checked = false;
            }
            ((XMLData) data.get(i)).put("isCheck", String.valueOf(checked));
        }
    }

    public int getCurrentRowIndex() {
        return table.getSelectedRow();
    }

    public int getSelectedRowModelIndex() {
        int row = table.getSelectedRow();
        return row < 0 ? -1 : table.convertRowIndexToModel(row);
    }

    public XMLData getCurrentRow() {
        int row = getSelectedRowModelIndex();
        return row < 0 || row >= data.size() ? null : (XMLData) data.get(row);
    }

    public List getSelectedData() {
        List list = new ArrayList();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
            list.add(data.get(table.convertRowIndexToModel(rows[i])));
        return list;
    }

    public int convertModelRowIndexToView(int index) {
        return table.convertRowIndexToView(index);
    }

    public void setRowSelectionInterval(int from, int to) {
        table.setRowSelectionInterval(from, to);
    }

    public void removeRowSelectionInterval(int from, int to) {
        table.removeRowSelectionInterval(from, to);
    }

    public void clearSelection() {
        table.clearSelection();
    }

    private FBaseTableColumn column(int modelIndex) {
        return (FBaseTableColumn) columns.get(modelIndex);
    }

    private class Model extends AbstractTableModel {
        public int getRowCount() {
            return data.size();
        }

        public TableColumn getColumnById(String id) {
        return table.getColumn(id);
    }

    public int getColumnCount() {
            return columns.size();
        }

        public String getColumnName(int c) {
            return column(c).getTitle();
        }

        public Object getValueAt(int r, int c) {
            return r < data.size() ? ((XMLData) data.get(r)).get(column(c).getId()) : null;
        }

        public void setValueAt(Object value, int r, int c) {
            ((XMLData) data.get(r)).put(column(c).getId(), value);
        }

        public boolean isCellEditable(int r, int c) {
            return column(c).isEditable();
        }
    }

    private class Renderer extends DefaultTableCellRenderer {
        private final DecimalFormat money = new DecimalFormat("#,##0.00");

        public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus,
                int row, int col) {
            FBaseTableColumn column = column(t.convertColumnIndexToModel(col));
            Control editor = column.getEditor();
            Object shown = value;
            int align = "right".equalsIgnoreCase(column.getAlignment()) ? SwingConstants.RIGHT : SwingConstants.LEFT;
            if (editor instanceof FDecimalField && value != null && value.toString().trim().length() > 0) {
                shown = money.format(Double.valueOf(value.toString()));
                align = SwingConstants.RIGHT;
            } else if (editor instanceof FComboBox)
                shown = ((FComboBox) editor).nameOf(value);
            else if (editor instanceof FTreeAssistInput)
                shown = ((FTreeAssistInput) editor).nameOf(value);
            super.getTableCellRendererComponent(t, shown, selected, focus, row, col);
            setHorizontalAlignment(align);
            return this;
        }
    }

    /** edits a cell with the column's control; a choice in a drop-down or tree ends the editing */
    private static class ControlEditor extends AbstractCellEditor implements TableCellEditor {
        private Control control;
        private boolean starting;

        ControlEditor(Control control) {
            this.control = control;
            try {
                control.getClass().getMethod("addValueChangeListener", ValueChangeListener.class).invoke(control,
                        new ValueChangeListener() {
                            public void valueChanged(ValueChangeEvent e) {
                                if (!starting)
                                    stopCellEditing();
                            }
                        });
            } catch (ReflectiveOperationException e) {
                // a control without value change events ends editing with the table
            }
        }

        public Component getTableCellEditorComponent(JTable t, Object value, boolean selected, int row, int col) {
            starting = true;
            control.setValue(value);
            starting = false;
            return (Component) control;
        }

        public Object getCellEditorValue() {
            return control.getValue();
        }
    }
}
