/*
 * Stand-in for the host platform (com.milatec.pf): the start. The main window (Global.mainFrame) with a menu of the
 * modules in the registry; choosing one creates its FModulePanel, hands it its entry (and its module code through
 * setModuleCode where it has one), calls initize() and modulePanelActived() and shows it under its toolbar.
 */
package com.milatec.pf.framework.systemmanager;

import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class MainFrame extends JFrame {
    private JPanel content = new JPanel(new BorderLayout());

    public MainFrame() {
        super("预算管理系统  " + Global.getUserName() + "  " + Global.getSetYear() + "年度");
        Global.mainFrame = this;
        JMenuBar bar = new JMenuBar();
        Map menus = new LinkedHashMap();
        List modules = ModuleRegistry.getModules();
        for (int i = 0; i < modules.size(); i++) {
            final XMLData module = (XMLData) modules.get(i);
            String group = module.get("menu") == null ? "功能" : (String) module.get("menu");
            if (!menus.containsKey(group))
                menus.put(group, bar.add(new JMenu(group)));
            JMenuItem item = new JMenuItem((String) module.get("title"));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    openModule((String) module.get("id"));
                }
            });
            ((JMenu) menus.get(group)).add(item);
        }
        setJMenuBar(bar);
        setContentPane(content);
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setSize(1200, 800);
        setLocationRelativeTo(null);
    }

    public FModulePanel openModule(String moduleId) {
        XMLData module = ModuleRegistry.getModule(moduleId);
        try {
            FModulePanel panel = (FModulePanel) Class.forName((String) module.get("class")).newInstance();
            panel.setModule(module);
            if (module.get("code") != null) {
                Method setModuleCode = panel.getClass().getMethod("setModuleCode", String.class);
                setModuleCode.invoke(panel, module.get("code"));
            }
            content.removeAll();
            content.add(panel.getToolBar(), BorderLayout.NORTH);
            content.add(panel, BorderLayout.CENTER);
            setTitle(module.get("title") + " - 预算管理系统  " + Global.getUserName() + "  " + Global.getSetYear() + "年度");
            panel.initize();
            panel.modulePanelActived();
            content.revalidate();
            content.repaint();
            return panel;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("无法打开模块 " + moduleId, e);
        }
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new MainFrame().setVisible(true);
            }
        });
    }
}
