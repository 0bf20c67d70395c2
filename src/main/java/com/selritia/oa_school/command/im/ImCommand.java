/*
 * Builds request bodies and parses replies for two instant-message commands: fetching a page of
 * recent contacts and sending one message. toByteArray writes the common leading bytes, then the
 * fields for whichever command is set, and hands the body to the superclass for framing. After a
 * reply arrives, getImList or sendResult reads the body. Each acts only when the command code
 * matches, the command type is 2 and a body exists; otherwise they return null or false.
 */
package com.selritia.oa_school.command.im;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.im.Im;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

/**
 * 即时讯息命令
 * 
 */
public class ImCommand extends DataCommand {

    /**
     * 取最近联系人
     */
    public static final int CMD_IM_LIST = 0x45E;
    /**
     * 发送IM消息
     */
    public final static int CMD_IM_TALK = 0x45F;

    private final String tag = "im";

    public ImCommand() {

    }

    public ImCommand(BaseCommand cmd) {
        super(cmd);
    }

    /**
     * Message to send. toByteArray reads it only for CMD_IM_TALK, so it must be set before
     * serializing that command.
     */
    private Im item;

    public void setItem(Im item) {
        this.item = item;
    }

    /**
     * @return The PageData contains the list of Im returned by server
     */
    public PageData getImList() {
        PageData result = null;
        // After four skipped bytes the reply holds an int stored as the record count, then an int
        // item count, then that many contact records. For example, an item count of 2 reads two
        // contact records.
        if (getCommand() == CMD_IM_LIST && getCommandType() == 2 && getBody() != null) {
            result = new PageData();
            StreamReader sr = new StreamReader(getBody());
            sr.skip(4);
            int pageCount = sr.readInt();
            int itemNum = sr.readInt();
            result.setRecordCount(pageCount);
            for (int i = 0; i < itemNum; i++) {
                // A record that fails to read comes back as null and is still added, so the list
                // can contain null entries.
                Im im = getImItem(sr);
                result.getList().add(im);
            }
        }
        return result;
    }

    /**
     * 获取单个Im元素
     * 
     * @param sr StreamReader
     * @return {@link Im}
     */
    private Im getImItem(StreamReader sr) {
        Im item = null;
        try {
            item = new Im();
            // Field order must match the record layout, an int id followed by three strings;
            // reading them in another order shifts every later record.
            item.setReceiverId(sr.readInt());
            item.setReceiverName(sr.readString());
            item.setPosition(sr.readString());
            item.setDept(sr.readString());
        } catch (Exception e) {
            item = null;
        }
        return item;
    }
    
    /**
     * @return the result of sending
     */
    public boolean sendResult() {
        boolean ok = false;
        if (getCommand() == CMD_IM_TALK && getCommandType() == 2 && getBody() != null) {
            StreamReader sr = new StreamReader(getBody());
            sr.skip(4);
            // A single boolean after the four skipped bytes is the whole send result.
            ok = sr.readBoolean();
        }
        return ok;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = null;
        try {
            StreamWriter sw = new StreamWriter();
            sw.write(getStockCodeByte());// 股票代码
            if (getCommand() == CMD_IM_LIST) {
                sw.writeInt(getPageSize());// 每页数量
                sw.writeInt(getPageNum());// 当前页号
            }
            if (getCommand() == CMD_IM_TALK) {
                // Needs an item whose content and time lists are non-empty, and only their first
                // elements are sent. A missing item or an empty list throws, and the catch below
                // turns that into a null return.
                sw.writeInt(item.getReceiverId());// 接收者ID
                sw.writeString((String) item.getContent().get(0));// 发送的消息内容
                sw.writeString((String) item.getTime().get(0));
            }

            super.setBody(sw.toByteArray());
            bytes = super.toByteArray();
        } catch (Exception e) {
        }
        return bytes;
    }

}
