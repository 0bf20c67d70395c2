/*
 * Reads a menu list from an XML file stored directly under the app's /data/data/<package>/
 * directory and turns each Menu element into a MenuS carrying its name, icon and activity
 * attributes. A missing file gives an empty list. A parse error gives whatever was collected
 * before it failed. The method never throws, so callers always get a non-null list.
 */
package com.selritia.oa_school.service.system;

import android.content.Context;

import com.selritia.oa_school.datamodel.system.MenuS;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//获得客户端菜单数据
public class MenuService{
	/**
	 * Used only for getPackageName, which builds the file path.
	 */
	private Context context;
	public MenuService(Context context){
		this.context = context;
	}

	public List<MenuS> getMenusFromXml(String name) {

		List<MenuS> Menus = new ArrayList<MenuS>();

		InputStream ins = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			String path = "/data/data/" + context.getPackageName() + "/"
					+ name;
			File file = new File(path);
			// The early return still passes through finally, where the inner catch absorbs the
			// close attempt on a stream that was never opened.
			if (!file.exists())
				return Menus;
			ins = new FileInputStream(file);
			Document doc = builder.parse(ins);
			Element e = doc.getDocumentElement();
			// getElementsByTagName searches all descendants of the root, so Menu elements at any
			// depth are collected in document order.
			NodeList nodes = e.getElementsByTagName("Menu");
			int num = nodes.getLength();
			for (int i = 0; i < num; i++) {
				MenuS menu = new MenuS();
				Element element = (Element) nodes.item(i);
				menu.setName(element.getAttribute("name"));
				menu.setIcon(element.getAttribute("icon"));
				menu.setActivity(element.getAttribute("activity"));
				Menus.add(menu);
			}

		} catch (Exception e) {
			// The exception is only printed; Menus is still returned with any items added before
			// the failure.
			e.printStackTrace();
		} finally {
			try {
				ins.close();
			} catch (Exception e) {
			}
		}

		return Menus;
	}

}
