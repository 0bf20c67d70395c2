/*
 * Wraps user account requests (basic info, user list, authority, icon path, extra info, password
 * change and detail) as numbered commands sent over a Transport. Every method follows one path:
 * build a UserInfoCommand, set the command code and parameters, submit it, pass the reply to
 * checkValid, wrap the reply in a new UserInfoCommand and read the typed result from it. Any
 * exception along that path is printed, and the method returns its default: false, null, an empty
 * string or 0.
 */
package com.selritia.oa_school.service.userinfo;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.userinfo.UserInfoCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

public class UserInfoService extends BaseService {

	/**
	 * Created in each constructor and used by every request method of the instance.
	 */
	Transport transport;

	/**
	 * Writes into the static activity field inherited from BaseService, so the value is replaced
	 * for every reader of that field.
	 */
	public UserInfoService(Activity activity) {
		transport = new Transport();
		UserInfoService.activity = activity;
	}

	/**
	 * Leaves the static activity field as it was, holding whatever activity was last stored.
	 */
	public UserInfoService() {
		transport = new Transport();
	}

	public Boolean getUserInfo() {
		Boolean flag = false;
		try {
			UserInfoCommand sendCommand = new UserInfoCommand();
			sendCommand.setCommand(1006);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			UserInfoCommand userInfoRecv = new UserInfoCommand(baseCommand);
			flag = userInfoRecv.getItem();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public PageData getUserInfoList(int userId) {
		PageData pageData = null;
		try {
			UserInfoCommand sendCommand = new UserInfoCommand();
			sendCommand.setCommand(262);
			sendCommand.setIdInt(userId);

			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			UserInfoCommand recv = new UserInfoCommand(baseCommand);
			pageData = recv.getUserInfoList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageData;
	}

	/**
	 * With the empty-string default, a caller cannot tell a failed request from an empty authority
	 * in the reply.
	 */
	public String getUserAuthority(int userId, String authorityNum) {
		String userAuthority = "";
		try {
			UserInfoCommand command = new UserInfoCommand();
			command.setCommand(263);
			command.setIdInt(userId);
			command.setIdString(authorityNum);
			BaseCommand baseCommand = transport.submit(command);
			checkValid(baseCommand);
			UserInfoCommand recv = new UserInfoCommand(baseCommand);
			userAuthority = recv.getUserAuthority();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userAuthority;
	}

	public String getUserIconPath(int userId) {
		String userIconPath = "";
		try {
			UserInfoCommand command = new UserInfoCommand();
			command.setCommand(264);
			command.setIdInt(userId);
			BaseCommand baseCommand = transport.submit(command);
			checkValid(baseCommand);
			UserInfoCommand recv = new UserInfoCommand(baseCommand);
			userIconPath = recv.getUserIconPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userIconPath;
	}

	/**
	 * The reply is decoded with the same flag that was sent, and nothing is returned to the
	 * caller.
	 */
	public void getUserOtherInfo(int userId, int flag) {
		try {
			UserInfoCommand userInfoSend = new UserInfoCommand();
			userInfoSend.setCommand(266);
			userInfoSend.setIdInt(userId);
			userInfoSend.setFlag(flag);
			BaseCommand userInfoCommand = transport.submit(userInfoSend);
			checkValid(userInfoCommand);
			UserInfoCommand userInfoRecv = new UserInfoCommand(userInfoCommand);
			userInfoRecv.getUserOtherInfo(flag);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int changePassword(int userId,String oldPassword,String newPassword) {
			int result = 0;
		try {
			UserInfoCommand command = new UserInfoCommand();
			command.setCommand(268);
			command.setIdInt(userId);
			command.setOldPassword(oldPassword);
			command.setNewPassword(newPassword);
			BaseCommand baseCommand = transport.submit(command);
			checkValid(baseCommand);
			UserInfoCommand recv = new UserInfoCommand(baseCommand);
			result=recv.getOptionResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public User getUserInfoDetail(int userId, int flag) {
		User user = null;
		try {
			UserInfoCommand command = new UserInfoCommand();
			command.setCommand(267);
			// Unlike the other user requests, the user id goes through setIdInt2 rather than
			// setIdInt, and the same flag is used both in the request and to decode the reply.
			command.setIdInt2(userId);
			command.setFlag(flag);
			BaseCommand baseCommand = transport.submit(command);
			checkValid(baseCommand);
			UserInfoCommand recv = new UserInfoCommand(baseCommand);
			user = recv.getUserInfoDetail(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

}
