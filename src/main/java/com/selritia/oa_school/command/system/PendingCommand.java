/*
 * Builds the pending-items request, whose body is only the stock code block, and parses its reply
 * into a Pending. The Pending holds eight per-module unread counts plus a PageData of pending
 * items. A reply is wrapped through the copying constructor before getPending is called.
 */
package com.selritia.oa_school.command.system;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.system.Pending;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 待办Command（1009）：请求体只有状态码块
 */
public class PendingCommand extends BaseCommand {
	public static final int CMD_PENDING = 1009;

	public PendingCommand() {
		setCommand(CMD_PENDING);
	}

	public PendingCommand(BaseCommand command) {
		super(command);
	}

	/**
	 * 1009 应答：int noticeNum, mailNum, messageNum, dispatchNum, userWorkFlowNum,
	 * infoBackNum, workFlowNum, imNum（各模块未读数），然后 int count,
	 * count × {int id, str type（模块名，如“公告”）, str title, str priority（“一般”/“重要”/“紧急”）}。
	 * 待办项以 Map（键 id/type/title/priority，供 SystemListAdapter）放入 pageData。
	 * 不是成功应答时返回 null。
	 */
	public Pending getPending() {
		// All four checks must pass before anything is read. A request object, another command or
		// a failed reply yields null instead of a partly filled Pending.
		if (getCommand() != CMD_PENDING || getCommandType() != COMMAND_TYPE_RESPONSE
				|| getBody() == null || getResultState() != RESPONSE_SUCCESS)
			return null;
		StreamReader sr = new StreamReader(getBody());
		sr.skip(4); // 跳过结果码
		Pending p = new Pending();
		p.setNoticeNum(sr.readInt());
		p.setMailNum(sr.readInt());
		p.setMessageNum(sr.readInt());
		p.setDispatchNum(sr.readInt());
		p.setUserWorkFlowNum(sr.readInt());
		p.setInfoBackNum(sr.readInt());
		p.setWorkFlowNum(sr.readInt());
		p.setImNum(sr.readInt());
		PageData data = new PageData();
		// The item count is both the record count and the loop bound; e.g. 3 reads three
		// id/type/title/priority groups, and 0 gives an empty list.
		int count = sr.readInt();
		data.setRecordCount(count);
		for (int i = 0; i < count; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("id", sr.readInt());
			item.put("type", sr.readString());
			item.put("title", sr.readString());
			item.put("priority", sr.readString());
			data.getList().add(item);
		}
		p.setPageData(data);
		return p;
	}

	@Override
	public byte[] toByteArray() {
		// Any exception while encoding is swallowed, and null is returned.
		try {
			StreamWriter sw = new StreamWriter();
			sw.write(getStockCodeByte());
			super.setBody(sw.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}
}
