/*
 * Holds one update descriptor read from XML: version name, release notes, force flag, package file
 * name, version code and minimum version code. parseXml walks the root element's direct children
 * once to fill these fields, and the getters read them afterwards. Its boolean result says whether
 * a package name was found. matchesWildcard is a separate static helper that tests a string
 * against a pattern in which each star matches any run of characters.
 */
package com.welrobex.meeting.mng.update;

import com.welrobex.meeting.util.DeviceUtils;
import com.welrobex.meeting.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateInfo implements Serializable {
	private String versionName;
	private String log;
	private Boolean force;
	private String packageName = null;
	private Integer versionCode;
	private Integer minVersionCode;

	public UpdateInfo() {
		CpuInfo cpuInfo = new CpuInfo();
		cpuAbi = cpuInfo.getAbi();
		cpuFeatures = cpuInfo.getFeatures();
	}

	/**
	 * These initializers run before the constructor body, so the values read from CpuInfo there
	 * replace the null and empty defaults.
	 */
	String cpuAbi = null;
	String cpuFeatures = "";

	public String getVersionName() {
		return versionName;
	}

	/**
	 * A document without version_code yields 0 here instead of null, so callers can unbox and
	 * compare directly.
	 */
	public Integer getVersionCode() {
		return versionCode != null ? versionCode : 0;
	}

	public Integer getMinVersionCode() {
		return minVersionCode != null ? minVersionCode : 0;
	}

	public String getLog() {
		return log;
	}

	public Boolean isForce() {
		return force;
	}
	
	public String getPackageName() {
		return packageName;
	}

	/**
	 * Splits the pattern on stars and checks the pieces in order. Example: "ab*" gives the single
	 * piece "ab" with a trailing star, so "abc" matches because "ab" sits at index 0. A pattern
	 * made only of stars splits into no pieces and matches anything.
	 */
	public static boolean matchesWildcard(String pattern, String str) {
		boolean starsLeading = pattern.startsWith("*");
		boolean starsTrailing = pattern.endsWith("*");
		String[] split = pattern.split("\\*");
		switch (split.length) {
		case 0:
			return true;
		case 1:
			int indexOf = str.indexOf(split[0]);
			if (starsLeading && starsTrailing)
				return indexOf >= 0;
			if (starsLeading) {
				return (indexOf + split[0].length() == str.length());
			}
			if (starsTrailing) {
				return (indexOf == 0);
			}
			return (str.equals(pattern));
		}
		// With several pieces, caret marks the end of the last matched piece, and each piece must
		// start at or after it. Trace "a*c" on "abc": "a" at 0 sets caret 1. Then "c" is found at
		// 2, so caret becomes 3, equal to the length, and the string matches.
		int caret = 0;
		for (int k = 0; k < split.length; k++) {
			String portion = split[k];
			// Without a trailing star, the final piece is placed as late as possible with
			// lastIndexOf, so the end check below can succeed. With a leading star, the first
			// piece is empty and is found at 0.
			int indexOf = (k == split.length - 1 && !starsTrailing) ? str.lastIndexOf(portion) : str.indexOf(portion, caret);
			// The first piece must sit at index 0 unless the pattern starts with a star. A failed
			// search returns -1, which is below caret and also fails.
			if (indexOf < caret || (k == 0 && !starsLeading && indexOf != 0)) {
				return false;
			}
			caret = indexOf + portion.length();
		}
		return starsTrailing || caret == str.length();
	}

	public boolean parseXml(InputStream ins) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 禁止 DOCTYPE 声明，防止外部实体注入
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性时按默认配置解析
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(ins);
			Element root = document.getDocumentElement();
			// Element names are compared ignoring case, and a repeated element overwrites the
			// earlier value.
			NodeList nodeList = root.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				// 取得第i个节点
				Node node = nodeList.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue; // 如果节点类型不是元素节点就不做处理；
				Element node_element = (Element) node;
				if ("version".equalsIgnoreCase(node_element.getNodeName())) {
					versionName = node_element.getFirstChild().getNodeValue();
				} else if ("tips".equalsIgnoreCase(node_element.getNodeName())) {
					// Both tips and a matching log item write log, so whichever appears later in
					// the document wins.
					log = node_element.getFirstChild().getNodeValue();
				} else if ("log".equalsIgnoreCase(node_element.getNodeName())) {
					NodeList logs = node_element.getElementsByTagName("item");
					for (int j = 0; j < logs.getLength(); j++) {
						Node item_node = logs.item(j);
						if (item_node.getNodeType() != Node.ELEMENT_NODE)
							continue;
						// 如果节点类型不是元素节点就不做处理；
						Element item_node_element = (Element) item_node;
						String language = item_node_element.getAttribute("language");
						// An item is skipped when the system language is blank or differs from its
						// language attribute. The first matching item sets log and ends the
						// search.
						if (TextUtil.isBlank(DeviceUtils.getSystemLanguage())) {
							continue;
						}
						if (!DeviceUtils.getSystemLanguage().equals(language)) {
							continue;
						}
						log = item_node_element.getFirstChild().getNodeValue();
						break;
					}
				} else if ("force".equalsIgnoreCase(node_element.getNodeName())) {
					force = Boolean.parseBoolean(node_element.getFirstChild().getNodeValue());
				} else if ("package".equalsIgnoreCase(node_element.getNodeName())) {
					NodeList packages = node_element.getElementsByTagName("item");
					for (int j = 0; j < packages.getLength(); j++) {
						Node item_node = packages.item(j);
						if (item_node.getNodeType() != Node.ELEMENT_NODE)
							continue;
						// 如果节点类型不是元素节点就不做处理；
						Element item_node_element = (Element) item_node;
						String cpu = item_node_element.getAttribute("cpu");
						String feat = item_node_element.getAttribute("features");
						packageName = item_node_element.getFirstChild().getNodeValue();
						break;
					}
				} else if ("version_code".equalsIgnoreCase(node_element.getNodeName())) {
					// A non-numeric value throws NumberFormatException, which none of the catch
					// blocks below handles, so it reaches the caller. CheckThread catches it as
					// Exception.
					versionCode = Integer.parseInt(node_element.getFirstChild().getNodeValue());
				} else if ("min_version".equalsIgnoreCase(node_element.getNodeName())) {
					minVersionCode = Integer.parseInt(node_element.getFirstChild().getNodeValue());
				}
			}
			// Success means a non-empty package name. Fields set before a parse error stay set.
			return packageName != null && !packageName.isEmpty();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
