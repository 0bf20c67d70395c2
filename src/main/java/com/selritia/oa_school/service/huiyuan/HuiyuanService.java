/*
 * Builds HuiyuanCommand requests, sends them through the instance's Transport and turns each reply
 * into a page, an item or a new id. Every method uses the same order: create the command, set its
 * code and payload, submit it, pass the reply to checkValid, then wrap the reply in a new
 * HuiyuanCommand and read the typed result. No method here catches exceptions, so anything thrown
 * by submit, checkValid or the parsers reaches the caller.
 */
package com.selritia.oa_school.service.huiyuan;

import android.app.Activity;
import android.util.Log;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.huiyuan.HuiyuanCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.huiyuan.Huiyuan;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

public class HuiyuanService extends BaseService {
	/**
	 * Each service instance creates its own Transport, and all methods of that instance submit
	 * through it.
	 */
	Transport transport = new Transport();

	public HuiyuanService(Activity activity) {
		// activity is a static field reached through the class name, so this assignment replaces
		// the value seen by every object reading that field, not just this one.
		HuiyuanService.activity = activity;
	}

	public PageData getHuiyuanList(String danwei, String zhucehao, int pageSize,
			int pageNum) {

		HuiyuanCommand sendCommand = new HuiyuanCommand();
		sendCommand.setCommand(22501);
		sendCommand.setPageSize(pageSize);
		sendCommand.setPageNum(pageNum);
		Huiyuan item = new Huiyuan();
		item.setDanwei(danwei);
		item.setZhucehao(zhucehao);
		// The flag set on the request item is the same 63 that is passed to the parser below, so
		// the two values have to be changed together.
		item.setFlag(63);
		sendCommand.setItem(item);
		BaseCommand baseCommand = transport.submit(sendCommand);
		checkValid(baseCommand);
		HuiyuanCommand recvCommand = new HuiyuanCommand(baseCommand);
		PageData pageData = recvCommand.getHuiyuanList(63);
		return pageData;

	}

	public Huiyuan getHuiyuan(long id) {

			HuiyuanCommand sendCommand = new HuiyuanCommand();
			sendCommand.setCommand(22502);
			Huiyuan item = new Huiyuan();
			item.setId(id);
			sendCommand.setItem(item);
			BaseCommand baseCommand = transport.submit(sendCommand);
		checkValid(baseCommand);
			HuiyuanCommand recvCommand = new HuiyuanCommand(baseCommand);
			Huiyuan item1 = recvCommand.getDetail();
			return item1;

	}

	/**
	 * Copies each argument onto a new Huiyuan item and sends it under the same code as
	 * createHuiyuan1, returning the id parsed from the reply. zhuceziben is stored through
	 * setZhucezibenlong.
	 */
	public long createHuiyuan(long id, String danwei, String cardNo,
			String worker, String zhucehao, String danganhao,
			String zhuceziben, String expDate, String buildDate,
			long organicId, long townId, String homephone, String telphone,
			String chuanzhen, int zhengzhiType, String place, String regDate,
			int sexType, String idCard, String workArea, String note,
			String payAmount, boolean needPay) {

			HuiyuanCommand sendCommand = new HuiyuanCommand();
			sendCommand.setCommand(22503);
			Huiyuan item = new Huiyuan();
			item.setId(id);
			item.setDanwei(danwei);
			item.setCardNo(cardNo);
			item.setWorker(worker);
			item.setZhucehao(zhucehao);
			item.setDanganhao(danganhao);
			item.setZhucezibenlong(zhuceziben);
			item.setExpDate(expDate);
			item.setBuildDate(buildDate);
			item.setOrganicId(organicId);
			item.setTownId(townId);
			item.setHomephone(homephone);
			item.setTelphone(telphone);
			item.setChuanzhen(chuanzhen);
			item.setZhengzhiType(zhengzhiType);
			item.setPlace(place);
			item.setRegDate(regDate);
			item.setSexType(sexType);
			item.setIdCard(idCard);
			item.setWorkArea(workArea);
			item.setNote(note);
			item.setPayAmount(payAmount);
			item.setNeedPay(needPay);
			sendCommand.setItem(item);
			BaseCommand baseCommand = transport.submit(sendCommand);
			// Logs the reply's package length before checkValid runs, so the log line is written
			// whatever checkValid then does.
			Log.d("包长度", "包长度:" + baseCommand.getPackageLength());
			checkValid(baseCommand);
			HuiyuanCommand recvCommand = new HuiyuanCommand(baseCommand);
			long result = recvCommand.getHuiyuanCreate();
			return result;

	}
	
	public PageData getTownList() {
		
			HuiyuanCommand sendCommand = new HuiyuanCommand();
			sendCommand.setCommand(22504);
			BaseCommand baseCommand = transport.submit(sendCommand);
		checkValid(baseCommand);
			HuiyuanCommand recvCommand = new HuiyuanCommand(baseCommand);
			PageData pageData = recvCommand.getTownList();
			return pageData;

	}
	
	public PageData getOrganicList(String category) {
		
			HuiyuanCommand sendCommand = new HuiyuanCommand();
			sendCommand.setCommand(22505);
			// Writes the category straight into the command's public huiyuan.organic field, so
			// both objects must be non-null after HuiyuanCommand is constructed, or this line
			// throws NullPointerException.
			sendCommand.huiyuan.organic.category = category;
			BaseCommand baseCommand = transport.submit(sendCommand);
		checkValid(baseCommand);
			HuiyuanCommand recvCommand = new HuiyuanCommand(baseCommand);
			PageData pageData = recvCommand.getOrganicList();
			return pageData;

	}
	
	/**
	 * Sends an item the caller has already filled, under the same code as createHuiyuan, and
	 * returns the id parsed from the reply.
	 */
	public long createHuiyuan1(Huiyuan item) {

		
		HuiyuanCommand sendCommand = new HuiyuanCommand();
		sendCommand.setCommand(22503);
		sendCommand.setItem(item);
		// The log reads the value back through getItem, so it has to come after setItem.
		Log.d("命令", "command:" + sendCommand.getItem().getZhucezibenlong());
		BaseCommand baseCommand = transport.submit(sendCommand);
		checkValid(baseCommand);
		HuiyuanCommand recvCommand = new HuiyuanCommand(baseCommand);
		long result = recvCommand.getHuiyuanCreate();
		return result;

}

	
	
}
