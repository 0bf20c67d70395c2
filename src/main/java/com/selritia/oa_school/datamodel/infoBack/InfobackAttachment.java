/*
 * Holds one attachment's stored path and its name. Both start null and change only through the two
 * setters.
 */
package com.selritia.oa_school.datamodel.infoBack;

public class InfobackAttachment {
	private String attPaht;//附件路径
	private String attName;//附件名

	public String getAttName() {
		return attName;
	}
	public void setAttName(String attName) {
		this.attName = attName;
	}
	public String getAttPaht() {
		return attPaht;
	}
	public void setAttPaht(String attPaht) {
		this.attPaht = attPaht;
	}
}
