/*
 * Serializable choice of next transactors: the previous step's transactors as maps, plus the
 * applicant's id and name.
 */
package com.selritia.oa_school.datamodel.dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.io.Serializable;

/**
 * 收文下一步办理人：上一步办理人列表与申请人
 */
public class Transactor implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The accessors use the concrete ArrayList and HashMap types, so callers must build those
	 * classes rather than other List or Map types. The list is stored by reference.
	 */
	private ArrayList<HashMap<String, Object>> lastTransactors;// 上一步办理人 transactorId/transactorName
	/**
	 * The applicant id is an int, while transactor ids sit inside the maps as Object values.
	 */
	private int applyUserId;// 申请人ID
	private String applyUserName;// 申请人

	public ArrayList<HashMap<String, Object>> getLastTransactors() {
		return lastTransactors;
	}

	public void setLastTransactors(ArrayList<HashMap<String, Object>> lastTransactors) {
		this.lastTransactors = lastTransactors;
	}

	public int getApplyUserId() {
		return applyUserId;
	}

	public void setApplyUserId(int applyUserId) {
		this.applyUserId = applyUserId;
	}

	public String getApplyUserName() {
		return applyUserName;
	}

	public void setApplyUserName(String applyUserName) {
		this.applyUserName = applyUserName;
	}
}
