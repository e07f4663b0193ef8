/* Stand-in for the host platform (com.milatec.pf): the user object of a tree node: shown text, value, row, selection mark. */
package com.milatec.pf.control;

public class PfTreeNode {
    private String showContent;
    private String value;
    private Object customerObject;
    private boolean isSelect;
    private boolean isLeaf;

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object getCustomerObject() {
        return customerObject;
    }

    public void setCustomerObject(Object customerObject) {
        this.customerObject = customerObject;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public String toString() {
        return showContent;
    }
}
