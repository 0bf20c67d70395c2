/*
 * One class serves two commands, chosen by the command code. The default constructor sets
 * CMD_UPDATE, so CMD_VERSION_INFO must be set on the command afterwards. Each reply is parsed by
 * the getter that checks for its own code.
 */
package com.selritia.oa_school.command.system;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.datamodel.system.Version;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

/**
 * 版本Command：1004 取新版本（应答 str downloadUrl），242 取版本说明（请求 int versionNum，应答 str）
 */
public class VersionCommand extends BaseCommand {
	public static final int CMD_VERSION_INFO = 242;
	private int versionNum;

	public VersionCommand() {
		setCommand(CMD_UPDATE);
	}

	public VersionCommand(BaseCommand command) {
		super(command);
	}

	public void setVersionNum(int versionNum) {
		this.versionNum = versionNum;
	}

	/** 不是成功应答时返回 null */
	public Version getItem() {
		// Checks only the command and the result state, then reads the download URL that follows
		// the 4-byte result code.
		if (getCommand() != CMD_UPDATE || getResultState() != RESPONSE_SUCCESS)
			return null;
		StreamReader sr = new StreamReader(getBody());
		sr.skip(4);
		Version item = new Version();
		item.setDownloadUrl(sr.readString());
		return item;
	}

	public String getVersionInfo() {
		if (getCommand() != CMD_VERSION_INFO || getResultState() != RESPONSE_SUCCESS)
			return "";
		StreamReader sr = new StreamReader(getBody());
		sr.skip(4);
		return sr.readString();
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter sw = new StreamWriter();
			sw.write(getStockCodeByte());
			// versionNum is sent only for CMD_VERSION_INFO; the update request carries just the
			// stock code block.
			if (getCommand() == CMD_VERSION_INFO)
				sw.writeInt(versionNum);
			super.setBody(sw.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}
}
