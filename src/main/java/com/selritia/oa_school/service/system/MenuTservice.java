/*
 * Parses Menu elements into MenuS objects the same way as the file-based reader, but reads the XML
 * from the app's bundled assets. getMenuList fixes the asset name to MenuT.xml. Errors such as a
 * missing asset are printed and produce an empty list rather than an exception.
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

	public class MenuTservice{
		private Context context;
		public MenuTservice(Context context){
			this.context = context;
		}

		public List<MenuS> getMenuList(){
		    return getMenusFromXml("MenuT.xml");	
		}
			
		public List<MenuS> getMenusFromXml(String name) {

			List<MenuS> Menus = new ArrayList<MenuS>();
			InputStream ins = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				// AssetManager.open throws when the asset is absent, so that case lands in the
				// catch block and an empty list is returned.
				ins = context.getResources().getAssets().open(name);
				Document doc = builder.parse(ins);
				Element e = doc.getDocumentElement();
				NodeList nodes = e.getElementsByTagName("Menu");
				int num = nodes.getLength();
				// Each Menu element becomes one MenuS, appended in document order.
				for (int i = 0; i < num; i++) {
					MenuS menu = new MenuS();
					Element element = (Element) nodes.item(i);
					menu.setName(element.getAttribute("name"));
					menu.setIcon(element.getAttribute("icon"));
					menu.setActivity(element.getAttribute("activity"));
					Menus.add(menu);
				}

			} catch (Exception e) {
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
