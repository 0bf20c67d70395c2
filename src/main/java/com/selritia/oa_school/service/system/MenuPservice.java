/*
 * Builds a list of menu entries from an XML file in the app's assets, one MenuS for each Menu
 * element.
 */
package com.selritia.oa_school.service.system;

import android.content.Context;

import com.selritia.oa_school.datamodel.system.MenuS;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MenuPservice {
	private Context context;
	public MenuPservice(Context context){
		this.context=context;
	}
	/**
	 * 从Assets中读取菜单
	 */
	public List<MenuS> getMenusFromAssets(String fileName) {
		// Any exception, such as a missing asset or malformed XML, is printed, and the list
		// collected so far is returned, possibly empty.
		List<MenuS> lstMenus = new ArrayList<MenuS>();
		InputStream inputStream = null;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			inputStream = context.getResources().getAssets().open(fileName);
			Document document = documentBuilder.parse(inputStream);
			Element root = document.getDocumentElement();
			// Matches Menu elements at any depth below the root, in document order, comparing the
			// tag name case-sensitively.
			NodeList libirary = root.getElementsByTagName("Menu");
			for (int i = 0; i < libirary.getLength(); i++) {
				MenuS menu = new MenuS();
				Element e = (Element) libirary.item(i);
				// getAttribute returns an empty string for an absent attribute, so missing values
				// never become null.
				menu.setName(e.getAttribute("name"));
				menu.setIcon(e.getAttribute("icon"));
				menu.setActivity(e.getAttribute("activity"));
				lstMenus.add(menu);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}
		return lstMenus;
	}
}
