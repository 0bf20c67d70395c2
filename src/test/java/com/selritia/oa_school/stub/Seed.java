/*
 * Appends test records to a list field in OaServer's data by reflection, parsing the generated
 * JSON array with Gson against the field's generic type so the elements get the list's element
 * class.
 */
package com.selritia.oa_school.stub;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.List;

/** Tests' records in the running stand-in, written as stubs/oa-data.json holds them. */
public class Seed {
	/** Adds n records to the list under the keys of stubs/oa-data.json (e.g. "reports.reports"): the JSON
	 *  record with its %1$d as 1 to n. */
	public static void add(OaServer server, String path, int n, String record) throws ReflectiveOperationException {
		Object at = server.data;
		Field list = null;
		// For "reports.reports", at becomes data's reports value and list its reports field.
		for (String key : path.split("\\.")) {
			if (list != null)
				at = list.get(at);
			list = at.getClass().getDeclaredField(key);
			list.setAccessible(true);
		}
		StringBuilder json = new StringBuilder();
		for (int i = 1; i <= n; i++)
			json.append(i == 1 ? "[" : ",").append(String.format(record, i));
		List<Object> records = new Gson().fromJson(json + "]", list.getGenericType());
		((List<Object>) list.get(at)).addAll(records);
	}
}
