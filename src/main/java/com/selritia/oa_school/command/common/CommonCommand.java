/*
 * Builds requests and parses responses for two commands: fetching the system configuration and
 * fetching lookup lists of nations, education levels and parties. To send, toByteArray builds a
 * body from the shared 80-byte state code block followed by the flag, and the base class adds the
 * header. On a response, the flag bits given to the parse methods choose which fields or lists are
 * read one after another from the body. Those bits must match the layout the body holds.
 */
package com.selritia.oa_school.command.common;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.common.Common;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonCommand extends DataCommand {
    public static final int CMD_COMMON_GET_OA_SYSTEM_CONFIGURATION = 0xfe;
    public static final int CMD_COMMON_GET_OA_SYSTEM_DATA = 0xff;
    /**
     * Used only as the log label when encoding fails.
     */
    private final String tag = "common";
    private int flag;

    public CommonCommand() {
        super();
    }

    public CommonCommand(BaseCommand bc) {
        super(bc);
    }

    @Override
    public int getFlag() {
        return flag;
    }

    @Override
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public Common getSystemConfiguration(int openFlag) {
        Common data = null;
        if (this.getCommand() == CMD_COMMON_GET_OA_SYSTEM_CONFIGURATION && this.getCommandType() == COMMAND_TYPE_RESPONSE && this.getBody() != null) {
            StreamReader sr = new StreamReader(this.getBody());
            // Skips the four-byte result code that getResultState reads.
            sr.skip(4);
            data = new Common();
            // Fields are read one after another in bit order 0x1, 0x2, 0x4, and unset bits are
            // skipped. For example, openFlag 5 reads the flag int and then the data cycle int,
            // with no start-time string.
            if ((openFlag & 0x1) != 0)
                data.setFlag(sr.readInt());

            if ((openFlag & 0x2) != 0)
                data.setSystemStartTime(sr.readString());

            if ((openFlag & 0x4) != 0)
                data.setDataCycle(sr.readInt());
        }
        // Null unless this is a configuration response with a body.
        return data;
    }

    public List<List<Map<String, Object>>> getOASystemData(int dataFlag) {
        // Empty if the command, type or body does not match.
        List<List<Map<String, Object>>> list = new ArrayList<>();
        if (this.getCommand() == CMD_COMMON_GET_OA_SYSTEM_DATA && this.getCommandType() == COMMAND_TYPE_RESPONSE && this.getBody() != null) {
            StreamReader sr = new StreamReader(this.getBody());
            sr.skip(4);
            List<Map<String, Object>> listNation = new ArrayList<>();
            List<Map<String, Object>> listEducation = new ArrayList<>();
            List<Map<String, Object>> listParty = new ArrayList<>();
            int count;
            // Each section is a count followed by that many id and name pairs, and sections are
            // read in bit order.
            if ((dataFlag & 0x1) != 0) {
                count = sr.readInt();
                for (int i = 0; i < count; ++i) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("nationId", sr.readInt());
                    map.put("nationName", sr.readString());
                    listNation.add(map);
                }
            }

            if ((dataFlag & 0x2) != 0) {
                count = sr.readInt();
                for (int i = 0; i < count; ++i) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("educationId", sr.readInt());
                    map.put("educationName", sr.readString());
                    listEducation.add(map);
                }
            }

            if ((dataFlag & 0x4) != 0) {
                count = sr.readInt();
                for (int i = 0; i < count; ++i) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("partyId", sr.readInt());
                    map.put("partyName", sr.readString());
                    listParty.add(map);
                }
            }
            // When the response matches, the result always holds three lists in the order nation,
            // education, party. A list stays empty if its bit is unset.
            list.add(listNation);
            list.add(listEducation);
            list.add(listParty);
        }
        return list;
    }

    @Override
    public byte[] toByteArray() {
        byte[] data;
        try {
            StreamWriter sw = new StreamWriter();
            // The body starts with the fixed 80-byte state code block. For other command values,
            // nothing follows it.
            sw.write(this.getStockCodeByte());

            if (this.getCommand() == CMD_COMMON_GET_OA_SYSTEM_CONFIGURATION)
                sw.writeInt(this.getFlag());

            if (this.getCommand() == CMD_COMMON_GET_OA_SYSTEM_DATA) {
                sw.writeInt(this.getFlag());
            }

            // setBody also resets the package length to the body size plus 16 before the header is
            // written.
            super.setBody(sw.toByteArray());
            data = super.toByteArray();
        } catch (Exception ex) {
            Utils.showLog(tag, ex.getMessage());
            // Failures are logged and reported as null rather than thrown, unlike the base method.
            data = null;
        }
        return data;
    }
}
