/*
 * Builds the online-state request: the body holds only the stock code block, and if encoding
 * throws, toByteArray returns null instead of bytes.
 */
package com.selritia.oa_school.command.system;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.util.io.StreamWriter;

/**
 * 在线状态Command（1002）：请求体只有状态码块；应答只有结果码（1 = 会话在线）
 */
public class StateCommand extends BaseCommand {

	public StateCommand() {
		setCommand(CMD_STATE);
	}

	@Override
	public byte[] toByteArray() {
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
