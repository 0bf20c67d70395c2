/*
 * Loads server address entries from XML into Address objects, either from a file in the app's
 * private data directory or from a string the caller supplies. Each reader looks for Sys elements,
 * copies their attributes into an Address and collects the results in document order. The file
 * readers catch every exception and return whatever they collected before the failure. The string
 * reader lets parse errors reach its caller and returns only the first entry.
 */
package com.selritia.oa_school.service.system;

import android.content.Context;
import android.util.Xml;

import com.selritia.oa_school.datamodel.system.Address;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddressService {
	/**
	 * Used only to get the package name that forms the path /data/data/<package>/<fileName>.
	 */
	private Context context;

	public AddressService(Context context) {
		this.context = context;
	}

	public List<Address> getAddressList() {
		// The public entry point uses the pull parser, so its entries also carry the update URL
		// and platform key attributes that the DOM reader ignores.
		return getAddressFromXml2("address.xml");
	}

	private List<Address> getAddressFromXml(String fileName) {

		List<Address> lstAddress = new ArrayList<Address>();
		InputStream inputStream = null;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			inputStream = new FileInputStream(new File("/data/data/"
					+ context.getPackageName() + "/" + fileName));
			Document document = documentBuilder.parse(inputStream);
			Element root = document.getDocumentElement();
			// getElementsByTagName matches Sys elements at any depth below the root, not only
			// direct children, and compares the tag name case-sensitively, unlike the pull-parser
			// readers.
			NodeList address = root.getElementsByTagName("Sys");
			for (int i = 0; i < address.getLength(); i++) {
				Address item = new Address();
				Element menu = (Element) address.item(i);
				item.setName(menu.getAttribute("name"));
				item.setAddress(menu.getAttribute("address"));
				// A missing port attribute comes back as an empty string, so parseInt throws and
				// the loop stops, though the entries added before it are still returned.
				item.setPort(Integer.parseInt(menu.getAttribute("port")));

				lstAddress.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If the file could not be opened, inputStream is still null here, and the
				// resulting exception is absorbed by the empty catch.
				inputStream.close();
			} catch (Exception e) {
			}
		}
		return lstAddress;

	}
	private List<Address> getAddressFromXml2(String fileName) {

		List<Address> lstAddress = new ArrayList<Address>();
		InputStream inputStream = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			inputStream = new FileInputStream(new File("/data/data/"
					+ context.getPackageName() + "/" + fileName));
			parser.setInput(inputStream, "utf-8");
			int eventType;
			eventType = parser.getEventType();
			Address item = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Tag names are compared ignoring case, so sys and SYS also match. Other start
					// tags fall into the next case as well, where they do nothing because item is
					// null there.
					if (parser.getName().equalsIgnoreCase("Sys")) {
						item = new Address();
						item.setName(parser.getAttributeValue(null, "name"));
						item.setAddress(parser.getAttributeValue(null,
								"address"));
						item.setPort(Integer.parseInt(parser.getAttributeValue(
								null, "port")));
						item.setUpdateMessageUrl(parser.getAttributeValue(null,
								"updateMessageUrl"));
						item.setYxtPlatformKeys(parser.getAttributeValue(null,
								"yxtPlatformKeys"));
						item.setOaPlatformKeys(parser.getAttributeValue(null,
								"oaPlatformKeys"));
						String platformKey = parser.getAttributeValue(null,
								"platformKey");
						// Only platformKey is turned into an empty string when absent; the other
						// optional attributes stay null.
						item.setPlatformKey(null == platformKey ? ""
								: platformKey);
					}
					// falls through: the item is added right away
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("Sys")
							&& item != null) {
						lstAddress.add(item);
						// Clearing item means the real END_TAG event for the same Sys element
						// finds null, so the entry is not added a second time.
						item = null;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}
		return lstAddress;

	}
	/**
	 * 从XML转换成Address对象
	 */
	public static Address getAddressFromXml1(String str)
			throws XmlPullParserException, IOException {

		// Parses XML text with the same rules as the file reader but returns parseOut.get(0), so
		// later Sys entries are dropped and text with no Sys element throws
		// IndexOutOfBoundsException.
		List<Address> parseOut = new ArrayList<Address>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(str));
		int evtType = parser.getEventType();
		Address item = null;
		while (evtType != XmlPullParser.END_DOCUMENT) {
			switch (evtType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equalsIgnoreCase("Sys")) {
					item = new Address();
					item.setName(parser.getAttributeValue(null, "name"));
					item.setAddress(parser.getAttributeValue(null, "address"));
					item.setPort(Integer.parseInt(parser.getAttributeValue(
							null, "port")));
					item.setUpdateMessageUrl(parser.getAttributeValue(null,
							"updateMessageUrl"));
					item.setYxtPlatformKeys(parser.getAttributeValue(null,
							"yxtPlatformKeys"));
					item.setOaPlatformKeys(parser.getAttributeValue(null,
							"oaPlatformKeys"));
					String platformKey = parser.getAttributeValue(null,
							"platformKey");
					item.setPlatformKey(null == platformKey ? ""
							: platformKey);
				}
				// falls through: the item is added right away
			case XmlPullParser.END_TAG:
				if (parser.getName().equalsIgnoreCase("Sys") && item != null) {
					parseOut.add(item);
					item = null;
				}
				break;
			default:
				break;
			}
			evtType = parser.next();
		}
		return parseOut.get(0);
	}
}
