/*
 * Turns a comma-separated list of module numbers into a menu XML file in the app's data directory.
 * setFunctionModule maps each number to a Menu element through dealWithString, appends one extra
 * entry when isHasYXT is set, then writeFile writes the header, the Menus root and every collected
 * element. An empty input deletes the file instead. setHasYXT has to be called before
 * setFunctionModule to affect the output.
 */
package com.selritia.oa_school.command.system;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class FunctionModule {
	private Context context;
	
	/**
	 * Menu elements in the order they were added; the file lists them in this same order.
	 */
	List<String> moduleStrs = new ArrayList<String>();
	/**
	 * Scratch holder for the element string that dealWithString is adding.
	 */
	String tmp = "";
	private String fileName = "menu.xml";
	
	private String path = "";
	public FunctionModule(Context context){
		this.context = context;
	}
	private boolean isHasYXT;
	public boolean isHasYXT() {
		return isHasYXT;
	}

	public void setHasYXT(boolean isHasYXT) {
		this.isHasYXT = isHasYXT;
	}

	public void setFunctionModule(String str) {
		// The path is rebuilt on each call from the package name, so writeFile must run after this
		// assignment.
		path = "/data/data/"+context.getPackageName()+"/"+fileName;
		if("".equals(str)){
			File file = new File(path);
			if(file.exists()){
				file.delete();
				return;
			}else{
				return;
			}
		}
		// Each token must be a plain integer, or parseInt throws NumberFormatException out of this
		// method. For "1,3,99" the notice and message entries are added in that order, and 99
		// matches no case, so it adds nothing. Repeated numbers add repeated entries.
		String[] strs = str.split(",");
		for (int i = 0; i < strs.length; i++) {
			dealWithString(Integer.parseInt(strs[i]));
		}
		
		//非模块编号的专用菜单项，是否添加由isHasYXT决定
		String yxt="<Menu name=\"翼校通\" icon=\"icon_yxt\" activity=\"com.selritia.jxhd.client.yuanxt.activity.system.MainActivity\"></Menu>";
		
		// The extra entry always goes last, after all numbered modules.
		if(isHasYXT()){
			moduleStrs.add(yxt);
		}
		
		writeFile();
	}
	/**
	 * Writes the XML declaration, the Menus opening tag, one collected element per line and the
	 * closing tag, separating lines with CRLF. FileWriter replaces any existing file, and an I/O
	 * error is only printed.
	 */
	private void writeFile(){
		FileWriter fileWriter = null;
		try {
			String start = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			String foundation = "<Menus>";
			String end = "</Menus>";
			File file = new File(path);
			fileWriter = new FileWriter(file);
			fileWriter.write(start);
			fileWriter.write("\r\n");
			fileWriter.write(foundation);
			fileWriter.write("\r\n");
			for (int i = 0; i < moduleStrs.size(); i++) {
				fileWriter.write(moduleStrs.get(i));
				fileWriter.write("\r\n");
			}
			fileWriter.write(end);
			fileWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the numbers 1 to 18 to fixed Menu elements, each giving a label, an icon and an
	 * activity class; any other number is ignored.
	 */
	private void dealWithString(int module) {
		switch (module) {
		
		case 1://公告
			tmp = "<Menu name=\"公告\" icon=\"notice\" activity=\"com.selritia.oa_school.activity.notice.NoticeActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 2://邮件
			tmp = "<Menu name=\"邮件\" icon=\"mail\" activity=\"com.selritia.oa_school.activity.mail.MailActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 3://短信
			tmp = "<Menu name=\"短信\" icon=\"message\" activity=\"com.selritia.oa_school.activity.message.MessageActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 4://收文
			tmp = "<Menu name=\"收文\" icon=\"dispatch\" activity=\"com.selritia.oa_school.activity.dispatch.DispatchActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 5://工作报告
			tmp = "<Menu name=\"工作报告\" icon=\"report\" activity=\"com.selritia.oa_school.activity.report.WorkReportActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 6://留言箱
			tmp = "<Menu name=\"留言箱\" icon=\"infoback\" activity=\"com.selritia.oa_school.activity.infoBack.InfoBackActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 7://即时聊天
			tmp = "<Menu name=\"即时聊天\" icon=\"im\" activity=\"com.selritia.oa_school.activity.im.ImListActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 8://日程安排
			tmp = "<Menu name=\"日程安排\" icon=\"schedule\" activity=\"com.selritia.oa_school.activity.schedule.ScheduleActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 9://监控系统
			tmp = "<Menu name=\"监控系统\" icon=\"monitor\" activity=\"com.selritia.oa_school.activity.monitor.MonitorSystemActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 10://通讯录
			tmp = "<Menu name=\"通讯录\" icon=\"icon_contact\" activity=\"com.selritia.oa_school.activity.contact.ContactActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 11://发文
			tmp = "<Menu name=\"发文\" icon=\"document\" activity=\"com.selritia.oa_school.activity.document.DocumentActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 12://工资
			tmp = "<Menu name=\"我的工资\" icon=\"salary\" activity=\"com.selritia.oa_school.activity.salary.SalaryListActivity2\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 13://工作流程
			tmp = "<Menu name=\"工作流程\" icon=\"userworkflow\" activity=\"com.selritia.oa_school.activity.userworkflow.UserWorkFlowActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 14://办公流程
			tmp = "<Menu name=\"办公流程\" icon=\"workflow\" activity=\"com.selritia.oa_school.activity.workflow.WorkFlowActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 15://计划总结
			tmp = "<Menu name=\"计划/总结\" icon=\"plan_summary\" activity=\"com.selritia.oa_school.activity.plan.PlanHomeActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 16://通知管理
			tmp = "<Menu name=\"通知管理\" icon=\"cooperation\" activity=\"com.selritia.oa_school.activity.cooperation.CooperationActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 17://会员管理
			tmp = "<Menu name=\"会员管理\" icon=\"huiyuan\" activity=\"com.selritia.oa_school.activity.huiyuan.HuiyuanActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 18://业务管理
			tmp = "<Menu name=\"业务管理\" icon=\"yewu\" activity=\"com.selritia.oa_school.activity.yewu.YewuActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		default:
			break;
		}
	}
}
