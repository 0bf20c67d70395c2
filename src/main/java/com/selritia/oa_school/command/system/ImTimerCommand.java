/*
 * Decodes the instant-message reply into Im entries. Each entry is read as an int receiver id,
 * then receiver name, content and time strings, and is marked read with value 1.
 */
package com.selritia.oa_school.command.system;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.im.Im;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时通讯操作Command
 * 
 * 
 */
public class ImTimerCommand extends DataCommand {
	/** 获取即时通讯命令 */
	public static final int CMD_IM_GET = 1120;
	
	/**
	 * Shared across calls: getIm clears and refills this same list and returns it, so a list
	 * returned by an earlier call is emptied by the next one.
	 */
	List<Im> list = new ArrayList<Im>();

	public ImTimerCommand() {

	}

	public ImTimerCommand(BaseCommand command) {
		super(command);
	}

	public List<Im> getIm() {
		if (list != null) {
			list.clear();
		}
		
		// A non-matching command or a missing body returns null, after the list has already been
		// cleared.
		if (getCommand() == CMD_IM_GET && getBody() != null
				&& getCommandType() == 2) {
			
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4); // 跳过标识符
			
			int recordCount = sr.readInt();
			for (int i = 0; i < recordCount; i++) {
				Im im = getImItem(sr);
				list.add(im);
			}
			return list;
		}
		return null;
	}

	private Im getImItem(StreamReader sr) {
		Im im = null;
		try {
			im = new Im();
			im.setReceiverId(sr.readInt());
			im.setReceiverName(sr.readString());
			im.setContent(sr.readString());
			im.setTime(sr.readString());
			im.setIsRead(1);
		} catch (Exception e) {
			im = null;
		}
		return im;
	}

	/**
	 * The request body is only the stock code bytes; any exception returns null.
	 */
	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter json = new StreamWriter();
			json.write(getStockCodeByte());

			if (getCommand() == CMD_IM_GET) {

			}

			super.setBody(json.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			
		}
		return null;
	}
}
