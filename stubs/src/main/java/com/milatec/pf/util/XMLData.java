/*
 * Stand-in for the host platform (com.milatec.pf): a data row, a HashMap whose list of records lies under "row";
 * asXML/loadXML write and read its values as XML text (values as strings, nested rows as nested elements).
 */
package com.milatec.pf.util;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLData extends HashMap {

    public List getRecordList() {
        return (List) get("row");
    }

    public Object getSubObject(String name) {
        return get(name);
    }

    public String asXML(String rootName) {
        StringBuffer xml = new StringBuffer("<").append(rootName).append('>');
        for (Iterator it = entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() instanceof XMLData)
                xml.append(((XMLData) e.getValue()).asXML(e.getKey().toString()));
            else if (e.getValue() != null)
                xml.append('<').append(e.getKey()).append('>')
                        .append(e.getValue().toString().replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</").append(e.getKey()).append('>');
        }
        return xml.append("</").append(rootName).append('>').toString();
    }

    public void loadXML(String xml) throws Exception {
        read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getDocumentElement(), this);
    }

    private static void read(Element element, XMLData data) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element))
                continue;
            if (((Element) node).getElementsByTagName("*").getLength() > 0) {
                XMLData sub = new XMLData();
                read((Element) node, sub);
                data.put(node.getNodeName(), sub);
            } else
                data.put(node.getNodeName(), node.getTextContent());
        }
    }
}
