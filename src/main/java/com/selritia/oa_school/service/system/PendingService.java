/*
 * Fetches a Pending record by sending a PendingCommand with request code 1009 through a Transport,
 * then rebuilding a PendingCommand from the reply to read the result. Any failure is printed and
 * yields null.
 */
package com.selritia.oa_school.service.system;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.system.PendingCommand;
import com.selritia.oa_school.datamodel.system.Pending;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

public class PendingService extends BaseService {
	
	/**
	 * One Transport per service instance, reused by every call.
	 */
	Transport transport = new Transport();
	
	public PendingService(Activity Activity){
		activity = Activity;
	}
	
	public Pending getPending() {
		Pending p = null;
		try {
			PendingCommand bes = new PendingCommand();
			bes.setCommand(1009);
			BaseCommand bec = transport.submit(bes);
			// Runs before the reply is unwrapped; if it throws, the catch leaves p null.
			checkValid(bec);
			PendingCommand pec = new PendingCommand(bec);
			p = pec.getPending();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}
	

}
