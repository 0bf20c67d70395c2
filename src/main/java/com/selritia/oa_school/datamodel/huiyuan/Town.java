/*
 * Plain serializable record pairing a town's long id with its name.
 */
package com.selritia.oa_school.datamodel.huiyuan;

import java.io.Serializable;

/** 所在镇街 */
public class Town implements Serializable {
	private static final long serialVersionUID = 1L;
	public long id;
	public String name;
}
