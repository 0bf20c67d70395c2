/*
 * Wraps the server's user-directory requests: units, departments, users, user searches,
 * single-user info, job ranks and jobs. Every method follows the same path. It builds a
 * UserCommand with a request code and parameters and submits it through the shared Transport. Most
 * then pass the reply to checkValid before rebuilding a UserCommand from it and reading the typed
 * result. Any exception is logged and the method returns null, so callers must null-check the
 * returned PageData or User.
 */
package com.selritia.oa_school.service.user;

import android.app.Activity;
import android.util.Log;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.user.UserCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.Unit;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.util.Map;

public class UserService extends BaseService{
	
	/**
	 * Shared by every request method of this instance.
	 */
	Transport transport = new Transport();
	/**
	 * activity is not declared here; it is the field inherited from BaseService.
	 */
	public UserService(Activity Activity){
		activity = Activity;
	}
	
	/**
	 * Request code 1013. unitId and sign are packed into a Unit object instead of being set on the
	 * command directly, and pageSize and pageNum select the page.
	 */
	public PageData getUnitList(int unitId,int sign ,int pageSize,int pageNum){
		PageData pd = null;
		try{
			UserCommand sendCommand = new UserCommand();
			sendCommand.setCommand(1013);
			Unit unit = new Unit();
			unit.setUnitId(unitId);
			unit.setSign(sign);
			sendCommand.setUnit(unit);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			BaseCommand recvBaseCommand=transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserCommand recvCommand=new UserCommand(recvBaseCommand);
			pd = recvCommand.getUnitList();
		}catch(Exception e){
			Log.i("log", "exception");
			e.printStackTrace();
		}
		return  pd;
	}
	
	public PageData getDepartmentList(int departmentId){
		PageData pd = null;
		try{
			UserCommand sendCommand = new UserCommand();
			// Unlike the other requests here, this one does not call checkValid before unwrapping
			// the reply.
			sendCommand.setCommand(1007);
			sendCommand.setDepartmentId(departmentId);
			BaseCommand recvBaseCommand=transport.submit(sendCommand);
			UserCommand recvCommand=new UserCommand(recvBaseCommand);
			pd = recvCommand.getDepartmentList();
		}catch(Exception e){
			Log.i("log", "exception");
			e.printStackTrace();
		}
		return  pd;
	}
	
	/**
	 * Request code 1008. Returns one page of users for departmentId, with isNeedPhone passed
	 * through as given.
	 */
	public PageData getUserList(int departmentId,int pageSize,int pageNum,Boolean isNeedPhone){
		PageData pd = null;
		try{
			UserCommand sendCommand = new UserCommand();
			sendCommand.setCommand(1008);
			sendCommand.setDepartmentId(departmentId);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			sendCommand.setIsNeedPhone(isNeedPhone);
			BaseCommand recvBaseCommand=transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserCommand recvCommand=new UserCommand(recvBaseCommand);
			pd = recvCommand.getUserList();
		}catch(Exception e){
			// Logs the exception message together with the throwable; pd stays null.
			Log.i("UserService", e.getMessage(), e);
			Log.i("log", "exception");	
			}
		return pd;
	}
	
	/**
	 * Request code 282. Sends unitId and departmentId together with the keyword, paging, the three
	 * Boolean switches and isContainSubDep.
	 */
	public PageData getUserSearchList(int unitId,int departmentId,String content,int pageSize,int pageNum,Boolean isNeedPhone,Boolean isGetPhone,Boolean isGetIcon,boolean isContainSubDep){
    	PageData pd = null;
		try{
			UserCommand sendCommand = new UserCommand();
			sendCommand.setCommand(282);
			sendCommand.setUnitId(unitId);
			sendCommand.setDepartmentId(departmentId);
			sendCommand.setContent(content);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			sendCommand.setIsNeedPhone(isNeedPhone);
			sendCommand.setIsGetPhone(isGetPhone);
			sendCommand.setIsGetIcon(isGetIcon);
			sendCommand.setContainSubDep(isContainSubDep);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserCommand recvCommand =new UserCommand(recvBaseCommand);
			pd = recvCommand.getUserSearchList();
		}catch(Exception e){
			e.printStackTrace();
		}	
		return pd;
		
    }
	
	 /**
     * 
     * @param unitId
     * @param departmentId
     * @param content 关键字
     * @param pageSize 每页大小
     * @param pageNum 请求页号
     * @param flag
     * @param searchFlag
     * @param isNeedPhone 是否获得手机号
     * @param isContainSubDep 是否包含子部门
     * @return
     */
    public PageData getUserSearchList_2(int unitId,int departmentId,String content,int pageSize,int pageNum,int flag,int searchFlag,boolean isNeedPhone,boolean isContainSubDep){
    	// Request code 286. Differs from getUserSearchList by sending flag and searchFlag instead
    	// of the phone-fetch and icon switches, and by always setting hasActivated.
    	PageData pd = null;
		try{
			UserCommand sendCommand = new UserCommand();
			sendCommand.setCommand(286);
			sendCommand.setUnitId(unitId);
			sendCommand.setDepartmentId(departmentId);
			sendCommand.setContent(content);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			sendCommand.setFlag(flag);
			sendCommand.setSearchFlag(searchFlag);
			sendCommand.setIsNeedPhone(isNeedPhone);
			sendCommand.setContainSubDep(isContainSubDep);
			sendCommand.setHasActivated(true);//只获取已激活用户
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserCommand recvCommand =new UserCommand(recvBaseCommand);
			pd = recvCommand.getUserSearchList_2();
		}catch(Exception e){
			Log.i("UserService", e.getMessage(), e);
			Log.i("log", "exception");
		}
		
		return pd;
    	
    }

    /**
     * Request code 283. The user id travels in the generic setIdInt field.
     */
    public User getUserInfo(int id){
    	User item =null;
    	try{
    		UserCommand uc = new UserCommand();
    		uc.setCommand(283);
    		uc.setIdInt(id);
            BaseCommand  bec = transport.submit(uc);
            checkValid(bec);
            UserCommand rvc = new UserCommand(bec);
    	    item = rvc.getUserInfo();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return item;
    }
    
	
	/**
	 * Request code 273 with no parameters; the rank list comes back as PageData.
	 */
	public PageData getJobRankList() {
		PageData pd = null;
		try {
			UserCommand sendCommand = new UserCommand();
			sendCommand.setCommand(273);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserCommand recvCommand = new UserCommand(recvBaseCommand);
			pd = recvCommand.getJobRankList();
		} catch (Exception e) {
			Log.i("UserService", e.getMessage(), e);
			Log.i("log", "exception");
		}
		return pd;
	}
	
	public PageData getJobList(int jobRankId, int pageSize, int pageNum){
		PageData pd = null;
		try {
			UserCommand sendCommand = new UserCommand();
			sendCommand.setCommand(274);
			// setIdInt is the same field getUserInfo uses for a user id, so its meaning depends on
			// the request code; here it carries the job rank.
			sendCommand.setIdInt(jobRankId);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserCommand recvCommand = new UserCommand(recvBaseCommand);
			pd = recvCommand.getJobList();
		} catch (Exception e) {
			Log.i("UserService", e.getMessage(), e);
			Log.i("log", "exception");
		}
		return pd;
	}
	
	/**
	 * Request code 284. Sends ids unchanged along with flag, searchCondition and the paging
	 * values.
	 */
	public PageData searchUserList(int pageSize, int pageNum, int flag, int searchCondition
			, Map<String, Object> ids){
		PageData pd = null;
		try {
			UserCommand sendCommand = new UserCommand();
			sendCommand.setCommand(284);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			sendCommand.setFlag(flag);
			sendCommand.setSearchCondition(searchCondition);
			sendCommand.setIds(ids);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserCommand recvCommand = new UserCommand(recvBaseCommand);
			pd = recvCommand.searchUserList();
		} catch (Exception e) {
			Log.i("UserService", e.getMessage(), e);
			Log.i("log", "exception");
		}
		return pd;
	}

}
