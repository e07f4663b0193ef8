/* Stand-in for the host platform (com.milatec.pf): pages through a Rollable, pageRows rows a page. */
package com.milatec.pf.control;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FPageRoller extends JPanel implements Control {
    private String id;
    private Rollable rollable;
    private int pageRows = 20;
    private int totalRows;
    private int currentPage;
    private JLabel info = new JLabel();

    public FPageRoller() {
        super(new FlowLayout(FlowLayout.RIGHT));
        add(button("首页", 0));
        add(button("上一页", -1));
        add(button("下一页", 1));
        add(button("末页", 2));
        add(info);
        showInfo();
    }

    private JButton button(String title, final int move) {
        JButton button = new JButton(title);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int page = move == 0 ? 1 : move == 2 ? getTotalPage() : currentPage + move;
                if (page >= 1 && page <= getTotalPage())
                    onJump(page);
            }
        });
        return button;
    }

    public void onJump(int pageIndex) {
        if (rollable == null)
            return;
        currentPage = pageIndex;
        setTotalRows(rollable.jump(pageIndex, pageRows));
    }

    public void setRollable(Rollable rollable) {
        this.rollable = rollable;
    }

    public int getPageRows() {
        return pageRows;
    }

    public void setPageRows(int pageRows) {
        this.pageRows = pageRows;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
        showInfo();
    }

    public int getTotalPage() {
        return Math.max(1, (totalRows + pageRows - 1) / pageRows);
    }

    public int getCurrentPageIndex() {
        return currentPage;
    }

    private void showInfo() {
        info.setText("第 " + currentPage + "/" + getTotalPage() + " 页  共 " + totalRows + " 条");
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
        return null;
    }

    public void setValue(Object value) {
    }
}
