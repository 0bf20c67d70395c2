/*
 * Serializable record whose public id, name and category fields are read and written directly,
 * without accessors.
 */
package com.selritia.oa_school.datamodel.huiyuan;

import java.io.Serializable;

/** 所属机构（区），按类别取得 */
public class Organic implements Serializable {
	private static final long serialVersionUID = 1L;
	public long id;
	public String name;
	public String category;
}
