/*
 * Sends plan and summary requests to the server: saving an entry with attachments, paging through
 * entries, fetching one detail, listing categories, counting unread items and toggling the active
 * state. Each method builds a command with its code, submits it through one shared Transport and
 * runs checkValid on the reply. It then reads the answer from a command built on that reply. add
 * takes its attachments from the static Variable.fileNum and Variable.fileArray, so those must
 * hold the chosen files before it is called. Failures are caught and turned into -5, null or 0
 * depending on the method.
 */
package com.selritia.oa_school.service.plan;

import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.plan.PlanSummaryCommand;
import com.selritia.oa_school.command.report.ReportCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.plan.PlanSummary;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.io.File;

public class PlanSummaryService extends BaseService {
	
	Transport transport = new Transport();
	
	public PlanSummaryService(){
		
	}
	
	public long add(long planSummaryId, int type, String tagString,
			int departmentId, long categoryId, String title, int contentType, String content, boolean isActivity) {
		// -5 is the failure result, returned whenever building, submitting, checking or parsing
		// throws. Any other value comes from sendResult.
		long result = -5;
		try {
			PlanSummary planSummary = new PlanSummary();
			planSummary.setType(type);
			planSummary.setDepartmentId(departmentId);
			planSummary.setCategoryId(categoryId);
			planSummary.setTitle(title);
			planSummary.setContentType(contentType);
			planSummary.setContent(content);
			planSummary.setActivity(isActivity);
			
			// Both arrays have Global.attachmentNum slots, but only the first Variable.fileNum
			// slots are filled and the rest stay null. For example, with 5 slots and 2 files,
			// slots 0 and 1 hold paths and names and slots 2 to 4 are null. A fileNum larger than
			// the slot count throws ArrayIndexOutOfBoundsException, which the catch turns into -5.
			String[] PathList = new String[Global.attachmentNum];
			String[] FileNameList = new String[Global.attachmentNum];
			int j = 0;
			j = Variable.fileNum;
			for (int i = 0; i < j; i++) {
				File file = Variable.fileArray[i];
				PathList[i] = file.getPath();
				FileNameList[i] = file.getName();
			}
			
			PlanSummaryCommand planSummaryCommand = new PlanSummaryCommand();
			planSummaryCommand.setCommand(22303);
			// The id and tagString go on the command itself, while the other fields travel inside
			// the PlanSummary item.
			planSummaryCommand.setId(planSummaryId);
			planSummaryCommand.setTimeString(tagString);
			planSummaryCommand.setItem(planSummary);
			// j is sent with the arrays so the filled length travels alongside the padded arrays.
			planSummaryCommand.setAttachmentNum(j);
			planSummaryCommand.setPathArray(PathList);
			planSummaryCommand.setFileNameArray(FileNameList);
			BaseCommand baseCommand = transport.submit(planSummaryCommand);
			checkValid(baseCommand);
			PlanSummaryCommand planSummaryRecv = new PlanSummaryCommand(baseCommand);
			result = planSummaryRecv.sendResult();
		} catch (Exception e) {
			e.printStackTrace();
			result = -5;
		}
		return result;
	}
	
	public PageData getPageData(int planType, int pageSize, int pageNum, int type, int myType, int flag) {
		PageData pageData = null;		
		try {
			PlanSummaryCommand planSummaryCommand1 = new PlanSummaryCommand();
			planSummaryCommand1.setCommand(22301);
			planSummaryCommand1.setPageSize(pageSize);
			planSummaryCommand1.setPageNum(pageNum);
			planSummaryCommand1.setPlanType(type);//计划总结类型
			planSummaryCommand1.setShareType(myType);//我的和只发给我的
			// flag goes out as IdInt2 and is also passed to getList, so the reply is parsed with
			// the same value the request carried.
			planSummaryCommand1.setIdInt2(flag);
			BaseCommand baseCommand = transport.submit(planSummaryCommand1);
			checkValid(baseCommand);
			PlanSummaryCommand planSummaryRecv = new PlanSummaryCommand(baseCommand);
			pageData = planSummaryRecv.getList(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pageData;
	}
	
	public PlanSummary getDetail(long planSummaryId,int flag){
		PlanSummary planSummary = null;
		try {
			PlanSummaryCommand planSummaryCommand = new PlanSummaryCommand();
			planSummaryCommand.setCommand(22302);
			planSummaryCommand.setId(planSummaryId);
			// flag goes out as IdInt and also selects how getDetail reads the reply.
			planSummaryCommand.setIdInt(flag);
			BaseCommand baseCommand = transport.submit(planSummaryCommand);
			checkValid(baseCommand);			
			PlanSummaryCommand planSummaryRecv = new PlanSummaryCommand(baseCommand);
			planSummary = planSummaryRecv.getDetail(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return planSummary;
	}
	
	public PageData getTypeList(int flag, int nType){
		PageData pageData = null;
		try {
			PlanSummaryCommand planSummaryCommand2 = new PlanSummaryCommand();
			planSummaryCommand2.setCommand(22304);
			// flag and nType go out as IdInt and IdInt2, but getTypeList parses the reply without
			// either.
			planSummaryCommand2.setIdInt(flag);
			planSummaryCommand2.setIdInt2(nType);
			BaseCommand baseCommand = transport.submit(planSummaryCommand2);
			checkValid(baseCommand);
			PlanSummaryCommand planSummaryRecv = new PlanSummaryCommand(baseCommand);
			pageData = planSummaryRecv.getTypeList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageData;
	}
	
	/**
	 * 获取未读的计划和总结数量
	 * @param reportCategoryId
	 * @param diaryStatus
	 * @return
	 */
	public int getUnreadNum(int reportCategoryId, int diaryStatus){
		int unReadNum = 0;		
		try {
			// Uses a ReportCommand with command 2187 instead of a PlanSummaryCommand.
			// reportCategoryId is sent as the report type and diaryStatus as the state.
			ReportCommand civilCommand = new ReportCommand();
			civilCommand.setCommand(2187);
			civilCommand.setReportType(reportCategoryId);
			civilCommand.setState(diaryStatus);
			
			BaseCommand baseCommand = transport.submit(civilCommand);
			checkValid(baseCommand);
			ReportCommand command = new ReportCommand(baseCommand);
			unReadNum = command.getUnreadNum();
		} catch (Exception e) {
			
		}
		return unReadNum;
	}
	
	public int setActive(long planId, boolean isActive) {
		// -5 is returned whenever submitting, checking or parsing throws. Any other value comes
		// from activeResult on the reply.
		int activeResult = -5;
		try {
			PlanSummaryCommand planSummaryCommand = new PlanSummaryCommand();
			planSummaryCommand.setCommand(22305);
			planSummaryCommand.setId(planId);
			planSummaryCommand.setActive(isActive);
			BaseCommand baseCommand = transport.submit(planSummaryCommand);
			checkValid(baseCommand);
			PlanSummaryCommand planSummaryRecv = new PlanSummaryCommand(baseCommand);
			activeResult = planSummaryRecv.activeResult();
		} catch (Exception e) {
			e.printStackTrace();
			activeResult = -5;
		}
		return activeResult;
	}
}
