/* Stand-in for the host platform (com.milatec.pf): a toolbar action of a module, with the registry's parameters and action type. */
package com.milatec.pf.framework.systemmanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Map;

public class CommonAction implements ActionListener, Serializable {
    private FModulePanel modulePanel;
    private String actionType;
    private Map parameters;

    void init(FModulePanel modulePanel, String actionType, Map parameters) {
        this.modulePanel = modulePanel;
        this.actionType = actionType;
        this.parameters = parameters;
    }

    public FModulePanel getModulePanel() {
        return modulePanel;
    }

    public String getActionType() {
        return actionType;
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public void actionPerformed(ActionEvent e) {
    }
}
