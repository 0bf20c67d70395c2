/*
 * Handles app updates: get fetches the latest Version record with request code 1004, and
 * getVersionInfo fetches the text for one version number with code 242. updateVersion downloads
 * the package from the record's URL. install hands a package file on external storage to the
 * system installer and closes the calling activity. Request failures are printed and become null
 * or an empty string.
 */
package com.selritia.oa_school.service.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.system.VersionCommand;
import com.selritia.oa_school.datamodel.system.Version;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;
import com.selritia.oa_school.util.io.Download;

import java.io.File;

public class VersionService extends BaseService{
	
	Transport transport = new Transport();
	
	public VersionService(Activity Activity){
		activity = Activity;
	}
	
	public Version get(){
	   Version item =null;
	   try{
		   VersionCommand vc = new VersionCommand();
		   vc.setCommand(1004);
		   // This request skips checkValid, so the reply is unwrapped directly; an exception
		   // leaves item null.
		   BaseCommand  bec = transport.submit(vc);
		   VersionCommand rvc = new VersionCommand(bec);
		   item = rvc.getItem();
	     }catch(Exception e){
		 e.printStackTrace();  
	     } 
	     return item;
}
	public String getVersionInfo(int number){
		// Starts as an empty string, so a failed request returns that instead of null.
		String versionInfo = "";
		try{
		VersionCommand sendCommand = new VersionCommand();
		sendCommand.setCommand(242);
		sendCommand.setVersionNum(number);
		BaseCommand recvBaseCommand = transport.submit(sendCommand);
		checkValid(recvBaseCommand);
		VersionCommand recvCommand = new VersionCommand(recvBaseCommand);
		versionInfo = recvCommand.getVersionInfo();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return versionInfo;
	}
	
	public int updateVersion(Version item){
		// item must be non-null, since this method has no catch; a null Version from get would
		// throw here.
		String url = item.getDownloadUrl();
		Download d= new Download();
	   // Saves the file as OA.apk under the selritia/ folder; the int result is passed back
	   // unchanged from forceDownFile.
	   return	d.forceDownFile(url,"selritia/","OA.apk");	
	}
	
	
	public void install(String path){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// path is relative and is appended to /sdcard/, so selritia/OA.apk resolves to
		// /sdcard/selritia/OA.apk.
		intent.setDataAndType(Uri.fromFile(new File("/sdcard/" + path)),
		        "application/vnd.android.package-archive");
		activity.startActivity(intent);
		// Closes the calling activity right after the installer intent is started.
		activity.finish();
	}

}
