/*
 * Stand-in for the host platform (com.milatec.pf): reads the UI definition of a table or form id, the project's
 * uidef/<id>.xml: <ui> with one <field id title kind width editable visible .../> per column or control.
 * kind: text, money, combo (model "code#name+..."), date, tree (source = element code), check, area, label.
 */
package com.milatec.pf.gl.viewer;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.ControlException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class UIDefinition {
    private static final Map KINDS = new HashMap();

    static {
        KINDS.put("text", "com.milatec.pf.control.FTextField");
        KINDS.put("money", "com.milatec.pf.control.FDecimalField");
        KINDS.put("combo", "com.milatec.pf.control.FComboBox");
        KINDS.put("date", "com.milatec.pf.control.FTimeChooser");
        KINDS.put("tree", "com.milatec.pf.dictionary.control.FTreeAssistInput");
        KINDS.put("check", "com.milatec.pf.control.FCheckBox");
        KINDS.put("area", "com.milatec.pf.control.FTextArea");
        KINDS.put("label", "com.milatec.pf.control.FLabel");
    }

    static Element load(String id) throws ControlException {
        InputStream in = UIDefinition.class.getClassLoader().getResourceAsStream("uidef/" + id + ".xml");
        if (in == null)
            throw new ControlException("找不到界面定义 " + id);
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            in.close();
            return root;
        } catch (Exception e) {
            throw new ControlException("界面定义有误 " + id + ": " + e);
        }
    }

    static List fields(Element root) {
        NodeList nodes = root.getElementsByTagName("field");
        List list = new ArrayList();
        for (int i = 0; i < nodes.getLength(); i++)
            list.add(nodes.item(i));
        return list;
    }

    static Control control(Element field) throws ControlException {
        String kind = attribute(field, "kind", "text");
        try {
            Control control = (Control) Class.forName((String) KINDS.get(kind)).newInstance();
            control.setId(field.getAttribute("id"));
            control.setTitle(field.getAttribute("title"));
            if (field.hasAttribute("model"))
                control.getClass().getMethod("setRefModel", String.class).invoke(control, field.getAttribute("model"));
            if (field.hasAttribute("source"))
                control.getClass().getMethod("setSource", String.class).invoke(control, field.getAttribute("source"));
            if (field.hasAttribute("multi"))
                control.getClass().getMethod("setMulti", String.class).invoke(control, field.getAttribute("multi"));
            return control;
        } catch (Exception e) {
            throw new ControlException("无法创建 " + kind + " 控件 " + field.getAttribute("id") + ": " + e);
        }
    }

    static String attribute(Element field, String name, String defaultValue) {
        return field.hasAttribute(name) ? field.getAttribute(name) : defaultValue;
    }
}
