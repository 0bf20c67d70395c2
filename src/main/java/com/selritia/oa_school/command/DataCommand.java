/*
 * Holds the request parameters shared by command subclasses: two long ids, two int ids, a string
 * id, page size and number, a flag bitmask and a boolean. It writes none of them itself. Each
 * subclass's toByteArray picks the ones its command needs and writes them into the body.
 */
package com.selritia.oa_school.command;

/**
 * 带通用参数的命令基类：编号、分页、标志等，由各子类写入请求体
 */
public class DataCommand extends BaseCommand {
    private long id;
    private long id2;
    private int idInt;
    private int idInt2;
    private int pageSize;
    private int pageNum;
    private int flag;
    private String idString;
    private boolean allow;

    /**
     * Fields start at zero, null and false until set. A subclass that writes an unset field sends
     * those defaults.
     */
    public DataCommand() {
        super();
    }

    public DataCommand(BaseCommand bc) {
        super(bc);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId2() {
        return id2;
    }

    public void setId2(long id2) {
        this.id2 = id2;
    }

    public int getIdInt() {
        return idInt;
    }

    public void setIdInt(int idInt) {
        this.idInt = idInt;
    }

    public int getIdInt2() {
        return idInt2;
    }

    public void setIdInt2(int idInt2) {
        this.idInt2 = idInt2;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }
}
