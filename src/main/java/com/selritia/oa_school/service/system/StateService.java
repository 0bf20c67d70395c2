/*
 * Asks the server for its state with a StateCommand and reduces the reply to a boolean. The result
 * is true only when the response code is 1; any other code or any exception gives false.
 */
package com.selritia.oa_school.service.system;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.system.StateCommand;
import com.selritia.oa_school.transport.Transport;

public class StateService {

	public boolean state() {
		boolean flag = false;
		try {
			// A new Transport is created on every call, unlike the services that keep one as a
			// field.
			Transport transport = new Transport();
			StateCommand stateCommand = new StateCommand();
			
			BaseCommand recvCommand = transport.submit(stateCommand);
			// 获得服务端返回的状态码
			int code = recvCommand.getResponeCode();
			System.out.println("每30秒获取的状态码----"+code);
			if (code == 1) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
}
