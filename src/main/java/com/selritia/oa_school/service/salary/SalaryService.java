/*
 * Fetches two paged salary lists from the server. Each method builds a SalaryCommand with a
 * command code and the page size and index, submits it through this instance's Transport, runs
 * checkValid on the reply, then decodes it. Any exception is printed and the method returns null.
 */
package com.selritia.oa_school.service.salary;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.salary.SalaryCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

public class SalaryService extends BaseService {

	Transport transport = new Transport();

	public SalaryService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 获取列表
	 */
	public PageData getSalaryList(int pageSize, int pageIndex) {
		PageData pageData = null;
		try {
			SalaryCommand send = new SalaryCommand();
			send.setCommand(1108);
			send.setPageSize(pageSize);
			send.setPageNum(pageIndex);
			BaseCommand baseRecv = transport.submit(send);

			checkValid(baseRecv);

			SalaryCommand schedulingRecv = new SalaryCommand(baseRecv);
			pageData = schedulingRecv.getList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pageData;
	}
	
	
	/**
	 * 获取列表
	 */
	public PageData getSalaryList2(int pageSize, int pageIndex) {
		PageData pageData = null;
		try {
			SalaryCommand send = new SalaryCommand();
			send.setCommand(2142);
			send.setPageSize(pageSize);
			send.setPageNum(pageIndex);
			BaseCommand baseRecv = transport.submit(send);

			checkValid(baseRecv);

			SalaryCommand schedulingRecv = new SalaryCommand(baseRecv);
			pageData = schedulingRecv.getList2();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pageData;
	}
}
