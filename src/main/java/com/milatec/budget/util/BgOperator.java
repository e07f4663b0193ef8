/*
 * Loads a classpath XML file once, on the first call, into a static map. Each variable's name maps
 * to a list of XMLData entries built from the attributes of its entry elements. Later calls only
 * look up the map, and the method is synchronized so that concurrent first calls cannot load
 * twice.
 */
package com.milatec.budget.util;

import com.milatec.pf.util.XMLData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * 预算配置变量：读取配置文件conf/bgoperator.xml中的变量，
 * 每个变量<variable name="...">下有若干<entry>，entry的属性即其子对象
 */
public class BgOperator {
	private static final String CONF = "com/milatec/budget/util/conf/bgoperator.xml";

	private static Map variables;

	/**
	 * 获取指定名称的变量
	 * @param name 变量名称
	 * @return 变量的各个entry（XMLData），找不到变量时返回null
	 */
	public static synchronized List getBGSubObject(String name) {
		// variables is set before loading, so a failed load leaves whatever was read so far and is
		// never retried.
		if (variables == null) {
			variables = new HashMap();
			try {
				InputStream in = BgOperator.class.getClassLoader().getResourceAsStream(CONF);
				NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getDocumentElement().getElementsByTagName("variable");
				in.close();
				for (int i = 0; i < list.getLength(); i++) {
					Element variable = (Element) list.item(i);
					List entries = new ArrayList();
					// getElementsByTagName searches all descendants, not only direct children.
					NodeList nodes = variable.getElementsByTagName("entry");
					for (int j = 0; j < nodes.getLength(); j++) {
						XMLData entry = new XMLData();
						NamedNodeMap attributes = nodes.item(j).getAttributes();
						for (int k = 0; k < attributes.getLength(); k++)
							entry.put(attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
						entries.add(entry);
					}
					// A repeated variable name replaces the earlier list.
					variables.put(variable.getAttribute("name"), entries);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An unknown name returns null, so callers that call get(0), such as bielesave, need the
		// variable present.
		return (List) variables.get(name);
	}
}
