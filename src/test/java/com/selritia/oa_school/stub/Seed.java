package com.selritia.oa_school.stub;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.List;

/** Tests' records in the running stand-in, written as stubs/oa-data.json holds them. */
public class Seed {
	/** Adds the JSON array's records to the list under the keys of stubs/oa-data.json, e.g. "reports.reports". */
	public static void add(OaServer server, String path, String json) throws ReflectiveOperationException {
		Object at = server.data;
		Field list = null;
		for (String key : path.split("\\.")) {
			if (list != null)
				at = list.get(at);
			list = at.getClass().getDeclaredField(key);
			list.setAccessible(true);
		}
		List<Object> records = new Gson().fromJson(json, list.getGenericType());
		((List<Object>) list.get(at)).addAll(records);
	}
}
