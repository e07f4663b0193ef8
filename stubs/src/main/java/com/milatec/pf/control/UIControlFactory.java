/*
 * Stand-in for the host platform (com.milatec.pf): builds controls from one of the project's XML layouts.
 * An element names a control class (FPanel, FButton, ...); its attributes are set through the setters of the same
 * name (id, title, ...), and these are read here: layout (border, flow, vbox, hbox, grid:rows:cols) of a panel,
 * place (north, south, east, west, center) in a border parent, width and height (preferred size), and uidef (a
 * table or form built from that UI definition). A table holds its FBaseTableColumn elements as columns.
 */
package com.milatec.pf.control;

import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UIControlFactory {
    private static final String[] PACKAGES = {"com.milatec.pf.control.", "com.milatec.pf.control.table.",
        "com.milatec.pf.gl.viewer.", "com.milatec.pf.dictionary.control.", "com.milatec.pf.framework.systemmanager."};
    private Element root;

    public UIControlFactory(String xmlPath) {
        try {
            InputStream in = getClass().getClassLoader().getResourceAsStream(xmlPath);
            if (in == null)
                throw new IllegalArgumentException("找不到界面文件 " + xmlPath);
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            in.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("界面文件有误 " + xmlPath, e);
        }
    }

    public Control createControlById(String id) throws ControlException {
        Element element = find(root, id);
        if (element == null)
            throw new ControlException("界面文件中找不到控件 " + id);
        return (Control) build(element);
    }

    private Element find(Element e, String id) {
        if (id.equals(e.getAttribute("id")))
            return e;
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                Element found = find((Element) children.item(i), id);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private Object build(Element e) throws ControlException {
        Object control = newControl(e.getTagName());
        if (control instanceof FBaseTableColumn) {
            set(control, "id", e.getAttribute("id"));
            set(control, "title", e.getAttribute("title"));
            if (e.hasAttribute("width"))
                ((FBaseTableColumn) control).setWidth(Integer.parseInt(e.getAttribute("width")));
            return control;
        }
        Component c = (Component) control;
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.item(i).getNodeName();
            String value = attributes.item(i).getNodeValue();
            if (name.equals("layout"))
                ((Container) c).setLayout(layout((Container) c, value));
            else if (name.equals("width") || name.equals("height")) {
                Dimension d = c.getPreferredSize();
                int size = Integer.parseInt(value);
                c.setPreferredSize(name.equals("width") ? new Dimension(size, d.height) : new Dimension(d.width, size));
            } else if (name.equals("uidef")) {
                try {
                    c.getClass().getMethod("create", String.class).invoke(c, value);
                    if (e.hasAttribute("id"))
                        set(c, "id", e.getAttribute("id"));
                } catch (Exception ex) {
                    throw new ControlException("界面定义 " + value + " 有误: " + ex);
                }
            } else if (!name.equals("place"))
                set(c, name, value);
        }
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element))
                continue;
            Object built = build((Element) node);
            if (built instanceof FBaseTableColumn) {
                ((FTable) c).addColumn((FBaseTableColumn) built);
                continue;
            }
            Component child = (Component) built;
            String place = ((Element) node).getAttribute("place");
            if (c instanceof JScrollPane)
                ((JScrollPane) c).setViewportView(child);
            else if (place.length() > 0)
                ((Container) c).add(child, place.substring(0, 1).toUpperCase() + place.substring(1).toLowerCase());
            else
                ((Container) c).add(child);
        }
        return c;
    }

    private Object newControl(String tag) throws ControlException {
        for (int i = 0; i < PACKAGES.length; i++) {
            try {
                return Class.forName(PACKAGES[i] + tag).newInstance();
            } catch (ClassNotFoundException e) {
                continue;
            } catch (Exception e) {
                throw new ControlException("无法创建控件 " + tag + ": " + e);
            }
        }
        throw new ControlException("未知的控件 " + tag);
    }

    private static java.awt.LayoutManager layout(Container c, String name) {
        if (name.equals("border"))
            return new BorderLayout();
        if (name.equals("vbox"))
            return new BoxLayout(c, BoxLayout.Y_AXIS);
        if (name.equals("hbox"))
            return new BoxLayout(c, BoxLayout.X_AXIS);
        if (name.startsWith("grid:")) {
            String[] size = name.split(":");
            return new GridLayout(Integer.parseInt(size[1]), Integer.parseInt(size[2]));
        }
        return new FlowLayout(FlowLayout.LEFT);
    }

    private static void set(Object c, String name, String value) throws ControlException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Method[] methods = c.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (!methods[i].getName().equals(setter) || methods[i].getParameterTypes().length != 1)
                continue;
            Class type = methods[i].getParameterTypes()[0];
            try {
                if (type == String.class || type == Object.class)
                    methods[i].invoke(c, value);
                else if (type == int.class)
                    methods[i].invoke(c, Integer.valueOf(value));
                else if (type == boolean.class)
                    methods[i].invoke(c, Boolean.valueOf(value));
                else
                    continue;
                return;
            } catch (Exception e) {
                throw new ControlException("属性 " + name + "=" + value + " 有误: " + e);
            }
        }
        throw new ControlException(c.getClass().getName() + " 没有属性 " + name);
    }
}
