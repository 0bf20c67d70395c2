/*
 * Carries a change-permission flag and a string map created empty for each instance.
 */
package com.selritia.oa_school.datamodel.message;

import java.util.HashMap;
import java.util.Map;

public class Signature {
	public boolean isAllowedChange;
	public Map<String,String> map=new HashMap<String,String>();
}
