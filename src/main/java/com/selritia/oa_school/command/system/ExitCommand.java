/*
 * Builds the exit request. Both constructors fix the command code at 1003, replacing any code
 * copied from another command, and the body holds only the stock code bytes.
 */
package com.selritia.oa_school.command.system;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.util.io.StreamWriter;

/**
 * 退出Command
 * 
 * 
 */
public class ExitCommand extends BaseCommand {
	public ExitCommand() {
		setCommand(1003);
	}

	public ExitCommand(BaseCommand command) {
		super(command);
		setCommand(1003);
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter json = new StreamWriter();
			json.write(getStockCodeByte());

			super.setBody(json.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}
}
