/* Stand-in for the host platform (com.milatec.pf): the icon names of a tree. */
package com.milatec.pf.control;

public class TreeIcon {
    private String childHitIcon = "";
    private String parentHitIcon = "";
    private String childIcon = "";
    private String parentIcon = "";
    private String rootIcon = "";

    public String getChildHitIcon() {
        return childHitIcon;
    }

    public String getParentHitIcon() {
        return parentHitIcon;
    }

    public String getChildIcon() {
        return childIcon;
    }

    public String getParentIcon() {
        return parentIcon;
    }

    public String getRootIcon() {
        return rootIcon;
    }
}
