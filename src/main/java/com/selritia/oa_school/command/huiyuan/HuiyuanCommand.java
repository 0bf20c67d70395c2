/*
 * Builds request bodies and decodes response bodies for five commands: a paged Huiyuan list, a
 * Huiyuan detail, Huiyuan creation, a Town list and an Organic list. Before calling toByteArray,
 * the caller sets the command code, fills item and sets pageSize and pageNum, or sets
 * huiyuan.organic for the Organic list. Each response getter checks that the command code matches,
 * that getCommandType() is 2 and that a body is present. It then skips the first four body bytes
 * and reads fields with StreamReader in a fixed order, and otherwise returns null or -1. Nothing
 * on the wire is tagged, so the read and write order must match the peer exactly.
 */
package com.selritia.oa_school.command.huiyuan;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.huiyuan.Huiyuan;
import com.selritia.oa_school.datamodel.huiyuan.Organic;
import com.selritia.oa_school.datamodel.huiyuan.Town;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

public class HuiyuanCommand extends DataCommand {

  public HuiyuanCommand() {

  }

  /**
   * Passes baseCommand straight to the DataCommand constructor; this class adds no state from it.
   */
  public HuiyuanCommand(BaseCommand baseCommand) {
    super(baseCommand);
  }

  /**
   * Command codes compared with getCommand() by every response getter and switched on by
   * toByteArray; each getter accepts only its own code.
   */
  public static final int CMD_HUIYUAN_LIST = 22501;
  public static final int CMD_HUIYUAN_DETAIL = 22502;
  public static final int CMD_HUIYUAN_CREATE = 22503;
  public static final int CMD_TOWN_LIST = 22504;
  public static final int CMD_ORGANIC_LIST = 22505;

  /**
   * Created eagerly so that huiyuan is never null, but toByteArray still dereferences
   * huiyuan.organic for CMD_ORGANIC_LIST, so organic must be set first.
   */
  public Huiyuan huiyuan = new Huiyuan();

  /**
   * The fields from here to townId mirror Huiyuan's fields, but toByteArray reads none of them;
   * every request value except pageSize and pageNum comes from item.
   */
  public long id;
  public String danwei;
  public String cardNo;
  public String zhucehao;// 注册号
  public String zhuceziben;// 注册资本
  public String regDate;
  public String danganhao;// 档案号
  public String homephone;
  public String telphone;
  public String workStatus;
  public String chuanzhen;
  public int sexType;
  public String sex;// 字符串
  public int zhengzhiType;
  public String zhengzhi;// 字符串
  public String buildDate;
  public String idCard;
  public String payDate;// 交费时间
  public String expDate;// 注销日期
  public String addTime;
  public String adder;
  public String updateTime;
  public String updater;
  public String place;
  public String checkStatus;// 审核情况
  public String workArea;// 服务领域
  public String note;// 备注
  public String worker;
  public Double zhucezibenlong;
  public Double payAmount;
  public boolean needPay;
  private String organicName;
  private String townName;
  private long organicId;
  private long townId;

  /**
   * Source of every request value for the list, detail and create commands; if it is null,
   * toByteArray fails inside its try and returns null.
   */
  public Huiyuan item;

  /**
   * Written as the first two ints of a CMD_HUIYUAN_LIST request, pageSize before pageNum.
   */
  public int pageSize;
  public int pageNum;

  @Override
  public long getId() {
    return id;
  }

  @Override
  public void setId(long id) {
    this.id = id;
  }

  public String getDanwei() {
    return danwei;
  }

  public void setDanwei(String danwei) {
    this.danwei = danwei;
  }

  public String getCardNo() {
    return cardNo;
  }

  public void setCardNo(String cardNo) {
    this.cardNo = cardNo;
  }

  public String getWorker() {
    return worker;
  }

  public void setWorker(String worker) {
    this.worker = worker;
  }

  public String getZhucehao() {
    return zhucehao;
  }

  public void setZhucehao(String zhucehao) {
    this.zhucehao = zhucehao;
  }

  public String getZhuceziben() {
    return zhuceziben;
  }

  public void setZhuceziben(String zhuceziben) {
    this.zhuceziben = zhuceziben;
  }

  public Double getZhucezibenlong() {
    return zhucezibenlong;
  }

  public void setZhucezibenlong(Double zhucezibenlong) {
    this.zhucezibenlong = zhucezibenlong;
  }

  public String getRegDate() {
    return regDate;
  }

  public void setRegDate(String regDate) {
    this.regDate = regDate;
  }

  public String getDanganhao() {
    return danganhao;
  }

  public void setDanganhao(String danganhao) {
    this.danganhao = danganhao;
  }

  public String getHomephone() {
    return homephone;
  }

  public void setHomephone(String homephone) {
    this.homephone = homephone;
  }

  public String getTelphone() {
    return telphone;
  }

  public void setTelphone(String telphone) {
    this.telphone = telphone;
  }

  public String getOrganicName() {
    return organicName;
  }

  public void setOrganicName(String organicName) {
    this.organicName = organicName;
  }

  public String getTownName() {
    return townName;
  }

  public void setTownName(String townName) {
    this.townName = townName;
  }

  public long getOrganicId() {
    return organicId;
  }

  public void setOrganicId(long organicId) {
    this.organicId = organicId;
  }

  public long getTownId() {
    return townId;
  }

  public void setTownId(long townId) {
    this.townId = townId;
  }

  public String getWorkStatus() {
    return workStatus;
  }

  public void setWorkStatus(String workStatus) {
    this.workStatus = workStatus;
  }

  public String getChuanzhen() {
    return chuanzhen;
  }

  public void setChuanzhen(String chuanzhen) {
    this.chuanzhen = chuanzhen;
  }

  public int getSexType() {
    return sexType;
  }

  public void setSexType(int sexType) {
    this.sexType = sexType;
  }

  public String getSex() {
    return sex;
  }

  public void setSex(String sex) {
    this.sex = sex;
  }

  public int getZhengzhiType() {
    return zhengzhiType;
  }

  public void setZhengzhiType(int zhengzhiType) {
    this.zhengzhiType = zhengzhiType;
  }

  public String getZhengzhi() {
    return zhengzhi;
  }

  public void setZhengzhi(String zhengzhi) {
    this.zhengzhi = zhengzhi;
  }

  public String getBuildDate() {
    return buildDate;
  }

  public void setBuildDate(String buildDate) {
    this.buildDate = buildDate;
  }

  public String getIdCard() {
    return idCard;
  }

  public void setIdCard(String idCard) {
    this.idCard = idCard;
  }

  public String getPayDate() {
    return payDate;
  }

  public void setPayDate(String payDate) {
    this.payDate = payDate;
  }

  public String getExpDate() {
    return expDate;
  }

  public void setExpDate(String expDate) {
    this.expDate = expDate;
  }

  public String getAddTime() {
    return addTime;
  }

  public void setAddTime(String addTime) {
    this.addTime = addTime;
  }

  public String getAdder() {
    return adder;
  }

  public void setAdder(String adder) {
    this.adder = adder;
  }

  public String getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(String updateTime) {
    this.updateTime = updateTime;
  }

  public String getUpdater() {
    return updater;
  }

  public void setUpdater(String updater) {
    this.updater = updater;
  }

  public String getPlace() {
    return place;
  }

  public void setPlace(String place) {
    this.place = place;
  }

  public String getCheckStatus() {
    return checkStatus;
  }

  public void setCheckStatus(String checkStatus) {
    this.checkStatus = checkStatus;
  }

  public String getWorkArea() {
    return workArea;
  }

  public void setWorkArea(String workArea) {
    this.workArea = workArea;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public Double getPayAmount() {
    return payAmount;
  }

  public void setPayAmount(Double payAmount) {
    this.payAmount = payAmount;
  }

  public boolean isNeedPay() {
    return needPay;
  }

  public void setNeedPay(boolean needPay) {
    this.needPay = needPay;
  }

  public Huiyuan getItem() {
    return item;
  }

  public void setItem(Huiyuan item) {
    this.item = item;
  }

  @Override
  public int getPageSize() {
    return pageSize;
  }

  @Override
  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  @Override
  public int getPageNum() {
    return pageNum;
  }

  @Override
  public void setPageNum(int pageNum) {
    this.pageNum = pageNum;
  }

  /**
   * Returns null unless this is a type-2 CMD_HUIYUAN_LIST response with a body. Bits of flag
   * choose which fields each record carries, so flag must describe the body exactly or every later
   * read drifts.
   */
  public PageData getHuiyuanList(int flag) {
    PageData data = null;
    if (getCommand() == CMD_HUIYUAN_LIST && getCommandType() == 2
        && getBody() != null) {
      data = new PageData();
      StreamReader streamReader = new StreamReader(getBody());
      streamReader.skip(4);
      // The first int is stored as the total record count. The second int, not the first, sets how
      // many records follow in this body.
      int recordCount = streamReader.readInt();
      int pageCount = streamReader.readInt();
      data.setRecordCount(recordCount);

      for (int i = 0; i < pageCount; i++) {
        Huiyuan item = new Huiyuan();
        // Bits are tested in ascending order and fields are read in that same order. For example,
        // flag 6 (2 | 4) reads danwei then cardNo per record and leaves id, worker, zhucehao and
        // telphone unset.
        if ((flag & 1) != 0) {
          // The id is the only long field; every other selectable field is a string.
          item.setId(streamReader.readLong());
        }

        if ((flag & 2) != 0) {
          item.setDanwei(streamReader.readString());
        }

        if ((flag & 4) != 0) {
          item.setCardNo(streamReader.readString());
        }

        if ((flag & 8) != 0) {
          item.setWorker(streamReader.readString());
        }

        if ((flag & 16) != 0) {
          item.setZhucehao(streamReader.readString());
        }

        if ((flag & 32) != 0) {
          item.setTelphone(streamReader.readString());
        }

        data.getList().add(item);
      }
    }
    return data;
  }

  /**
   * Reads one record with all six list fields in the same order as getHuiyuanList does when flag
   * is 63. Any exception from the reader yields null instead of a partly filled item.
   */
  private Huiyuan getHuiyuanItem(StreamReader streamReader) {
    Huiyuan item = null;
    try {
      item = new Huiyuan();
      item.id = streamReader.readLong();
      item.danwei = streamReader.readString();
      item.cardNo = streamReader.readString();
      item.worker = streamReader.readString();
      item.zhucehao = streamReader.readString();
      item.telphone = streamReader.readString();
    } catch (Exception exception) {
      item = null;
    }
    return item;
  }

  /**
   * Returns null unless this is a type-2 CMD_HUIYUAN_DETAIL response with a body. The body carries
   * no id, so a caller that needs it must keep the id it sent.
   */
  public Huiyuan getDetail() {
    Huiyuan item = null;
    if (getCommand() == CMD_HUIYUAN_DETAIL && getCommandType() == 2
        && getBody() != null) {
      StreamReader streamReader = new StreamReader(getBody());
      streamReader.skip(4);

      // Every detail field arrives as a string in this exact order, including sex and zhengzhi as
      // text rather than their int type codes. Reordering any line shifts every later field.
      item = new Huiyuan();
      item.setDanwei(streamReader.readString());
      item.setCardNo(streamReader.readString());
      item.setWorker(streamReader.readString());
      item.setZhucehao(streamReader.readString());
      item.setZhuceziben(streamReader.readString());
      item.setRegDate(streamReader.readString());
      item.setDanganhao(streamReader.readString());
      item.setHomephone(streamReader.readString());
      item.setTelphone(streamReader.readString());
      item.setOrganicName(streamReader.readString());
      item.setWorkStatus(streamReader.readString());
      item.setChuanzhen(streamReader.readString());
      item.setTownName(streamReader.readString());
      item.setSex(streamReader.readString());
      item.setZhengzhi(streamReader.readString());
      item.setBuildDate(streamReader.readString());
      item.setIdCard(streamReader.readString());
      item.setPayDate(streamReader.readString());
      item.setExpDate(streamReader.readString());
      item.setAddTime(streamReader.readString());
      item.setAdder(streamReader.readString());
      item.setUpdateTime(streamReader.readString());
      item.setUpdater(streamReader.readString());
      item.setPlace(streamReader.readString());
      item.setCheckStatus(streamReader.readString());
      item.setWorkArea(streamReader.readString());
      item.setNote(streamReader.readString());
    }
    return item;
  }

  /**
   * Returns -1 unless this is a type-2 CMD_HUIYUAN_CREATE response with a body. Otherwise it
   * returns the single long that follows the skipped four bytes.
   */
  public long getHuiyuanCreate() {
    long ret = -1;
    if (getCommand() == CMD_HUIYUAN_CREATE && getCommandType() == 2
        && getBody() != null) {
      StreamReader streamReader = new StreamReader(getBody());
      streamReader.skip(4);
      ret = streamReader.readLong();
    }
    return ret;
  }

  /**
   * Returns null unless the response matches. Unlike getHuiyuanList, the one count int both
   * becomes recordCount and sets the loop bound, so a count of 0 yields an empty list.
   */
  public PageData getTownList() {
    PageData data = null;
    if (getCommand() == CMD_TOWN_LIST && getCommandType() == 2 && getBody() != null) {
      data = new PageData();
      StreamReader streamReader = new StreamReader(getBody());
      streamReader.skip(4);
      int recordCount = streamReader.readInt();
      data.setRecordCount(recordCount);

      // Each Town record is a long id followed by a string name.
      for (int i = 0; i < recordCount; i++) {
        Town item = new Town();
        item.id = streamReader.readLong();
        item.name = streamReader.readString();
        data.getList().add(item);
      }
    }
    return data;
  }

  /**
   * Decodes the same layout as getTownList but builds Organic items: one count int, then pairs of
   * long id and string name. A non-matching response gives null.
   */
  public PageData getOrganicList() {
    PageData data = null;
    if (getCommand() == CMD_ORGANIC_LIST && getCommandType() == 2
        && getBody() != null) {
      data = new PageData();
      StreamReader streamReader = new StreamReader(getBody());
      streamReader.skip(4);
      int recordCount = streamReader.readInt();
      data.setRecordCount(recordCount);

      for (int i = 0; i < recordCount; i++) {
        Organic item = new Organic();
        item.id = streamReader.readLong();
        item.name = streamReader.readString();
        data.getList().add(item);
      }
    }
    return data;
  }

  /**
   * Writes the stock code bytes first and then a command-specific payload. It stores the result
   * with super.setBody and lets the parent serialize the whole command. Any exception, such as a
   * null item or organic, makes this return null rather than throw.
   */
  @Override
  public byte[] toByteArray() {
    try {
      StreamWriter streamWriter = new StreamWriter();
      streamWriter.write(getStockCodeByte());

      // A command code with no case here leaves the body holding only the stock code bytes.
      switch (getCommand()) {
      case CMD_HUIYUAN_LIST:
        // List request: page size, page number, the danwei and zhucehao filter strings, then
        // item's flag int.
        streamWriter.writeInt(pageSize);
        streamWriter.writeInt(pageNum);
        streamWriter.writeString(item.getDanwei());
        streamWriter.writeString(item.getZhucehao());
        streamWriter.writeInt(item.getFlag());

        break;
      case CMD_HUIYUAN_DETAIL:
        // Detail request carries only the id of the record to fetch.
        streamWriter.writeLong(item.getId());
        break;
      case CMD_HUIYUAN_CREATE:
        // Create request order: id, six strings, organicId and townId as longs, three phone-type
        // strings, the zhengzhi int, place and regDate, the sex int, and then idCard, workArea and
        // note. It ends with payAmount and the needPay boolean. Organic and town are sent by id,
        // while getDetail receives them back as names.
        streamWriter.writeLong(item.getId());
        streamWriter.writeString(item.getDanwei());
        streamWriter.writeString(item.getCardNo());
        streamWriter.writeString(item.getWorker());
        streamWriter.writeString(item.getZhucehao());
        streamWriter.writeString(item.getDanganhao());
        streamWriter.writeString(item.getZhucezibenlong());
        streamWriter.writeString(item.getExpDate());
        streamWriter.writeString(item.getBuildDate());
        streamWriter.writeLong(item.getOrganicId());
        streamWriter.writeLong(item.getTownId());
        streamWriter.writeString(item.getHomephone());
        streamWriter.writeString(item.getTelphone());
        streamWriter.writeString(item.getChuanzhen());
        streamWriter.writeInt(item.getZhengzhiType());
        streamWriter.writeString(item.getPlace());
        streamWriter.writeString(item.getRegDate());
        streamWriter.writeInt(item.getSexType());
        streamWriter.writeString(item.getIdCard());
        streamWriter.writeString(item.getWorkArea());
        streamWriter.writeString(item.getNote());
        streamWriter.writeString(item.getPayAmount());
        streamWriter.writeBoolean(item.isNeedPay());

        break;
      case CMD_TOWN_LIST:
        // Town list request carries a single fixed int.
        streamWriter.writeInt(3);
        break;
      case CMD_ORGANIC_LIST:
        // Organic list request sends the category of huiyuan.organic before the same fixed int as
        // the Town list.
        streamWriter.writeString(huiyuan.organic.category);
        streamWriter.writeInt(3);
        break;
      }

      // The body must be set before calling the parent's toByteArray so that the payload is
      // included in the serialized command.
      super.setBody(streamWriter.toByteArray());
      return super.toByteArray();
    } catch (Exception e) {
      return null;
    }
  }
}
