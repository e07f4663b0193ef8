/*
 * Stand-in for the host platform (com.milatec.pf): the module registry, the project's modules.xml. A <module id code
 * title menu class> holds <status code title> (status "000" = all, first), <param name value> and <action class title
 * type> (with its own <param>s). Each module and action comes back as an XMLData of its attributes, with "status",
 * "params" and "actions".
 */
package com.milatec.pf.framework.systemmanager;

import com.milatec.pf.util.XMLData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModuleRegistry {
    private static List modules;

    public static synchronized List getModules() {
        if (modules == null) {
            modules = new ArrayList();
            try {
                InputStream in = ModuleRegistry.class.getClassLoader().getResourceAsStream("modules.xml");
                NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                        .getDocumentElement().getElementsByTagName("module");
                in.close();
                for (int i = 0; i < list.getLength(); i++)
                    modules.add(read((Element) list.item(i)));
            } catch (Exception e) {
                throw new IllegalStateException("模块注册文件 modules.xml 有误", e);
            }
        }
        return modules;
    }

    public static XMLData getModule(String id) {
        for (int i = 0; i < getModules().size(); i++)
            if (id.equals(((XMLData) getModules().get(i)).get("id")))
                return (XMLData) getModules().get(i);
        throw new IllegalArgumentException("没有模块 " + id);
    }

    private static XMLData read(Element e) {
        XMLData data = attributes(e);
        List statuses = new ArrayList();
        XMLData params = new XMLData();
        List actions = new ArrayList();
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element))
                continue;
            Element child = (Element) node;
            if (child.getTagName().equals("status")) {
                XMLData status = new XMLData();
                status.put("status_code", child.getAttribute("code"));
                status.put("display_title", child.getAttribute("title"));
                statuses.add(status);
            } else if (child.getTagName().equals("param"))
                params.put(child.getAttribute("name"), child.getAttribute("value"));
            else if (child.getTagName().equals("action"))
                actions.add(read(child));
        }
        data.put("status", statuses);
        data.put("params", params);
        data.put("actions", actions);
        return data;
    }

    private static XMLData attributes(Element e) {
        XMLData data = new XMLData();
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            data.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        return data;
    }
}
