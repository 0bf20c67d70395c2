/*
 * Turns each business-record operation into one blocking request. A method builds a YewuCommand
 * with a fixed command code and fills a Yewu item from its arguments. It sends the command through
 * this service's Transport, passes the reply to the inherited checkValid, and decodes it by
 * wrapping the reply in a new YewuCommand. All Transports share one Connector socket and serialise
 * their exchanges on it, so calls from several services never interleave. Each call does socket
 * I/O and waits for the reply, so the platform requires it to run off the main thread.
 */
package com.selritia.oa_school.service.yewu;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.yewu.YewuCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.yewu.Yewu;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

public class YewuService extends BaseService
{
    /**
     * Each service owns its own Transport, but every Transport writes to the single shared
     * Connector instance.
     */
    Transport transport = new Transport();

    public YewuService(Activity context)
    {
        activity = context;
    }

    /**
     * commandId is used twice: as the item's flag in the request and as the argument to
     * getYewuList when decoding, so request and parsing always agree on the same value. pageSize
     * and pageNum go on the command itself, not on the item.
     */
    public PageData getYewuList(int requestType, String customer, String phoneStr, int pageSize, int pageNum, int commandId)
    {
        YewuCommand command = new YewuCommand();
        command.setCommand(22601);
        command.setPageSize(pageSize);
        command.setPageNum(pageNum);

        Yewu item = new Yewu();
        item.setRequestType(requestType);
        item.setCustomer(customer);
        item.setConnectPhone(phoneStr);
        item.setFlag(commandId);

        command.setItem(item);
        BaseCommand cmd = transport.submit(command);
        checkValid(cmd);
        return new YewuCommand(cmd).getYewuList(commandId);
    }


    public Yewu getYewu(long yewuId)
    {
        YewuCommand command = new YewuCommand();
        command.setCommand(22602);

        Yewu item = new Yewu();
        item.setId(yewuId);

        command.setItem(item);
        BaseCommand cmd = transport.submit(command);
        checkValid(cmd);
        return new YewuCommand(cmd).getDetail();
    }


    public long createYewu(long applyId, String buyDate, String customer, String scheduleDate, String phoneStr,
                              String service, String acceptProduct, String buy, String infomation, String money, long post, String postPhone,
                              int handlerId, String remark)
    {
        YewuCommand command = new YewuCommand();
        command.setCommand(22603);

        Yewu item = new Yewu();
        // applyId is sent as the item id, and the number returned comes from decoding the reply
        // with getYewuCreate.
        item.setId(applyId);
        item.setDealDate(buyDate);
        item.setCustomer(customer);
        item.setPreDate(scheduleDate);
        item.setConnectPhone(phoneStr);
        item.setDealItems(service);
        item.setChangeItem(acceptProduct);
        item.setOtherItem(buy);
        item.setZiliao(infomation);
        item.setDealPay(money);
        item.setDaibanId(post);
        item.setDaibanPhone(postPhone);
        item.setJingbanrenId(handlerId);
        item.setNote(remark);

        command.setItem(item);
        BaseCommand cmd = transport.submit(command);
        checkValid(cmd);
        return new YewuCommand(cmd).getYewuCreate();
    }

    public boolean startDeal(long applyId,String remark)
    {
        YewuCommand command = new YewuCommand();
        command.setCommand(22604);


        Yewu item = new Yewu();
        item.setId(applyId);
        item.setNote(remark);
        command.setItem(item);
        BaseCommand cmd = transport.submit(command);
        checkValid(cmd);
        return new YewuCommand(cmd).getStartDeal();
    }

    public boolean finishDeal(long applyId,int userId)
    {
        YewuCommand command = new YewuCommand();
        command.setCommand(22605);


        Yewu item = new Yewu();
        item.setId(applyId);
        // Only the record id and the user id are sent; no other item fields are set for this
        // request.
        item.setFazhengrenId(userId);
        command.setItem(item);
        BaseCommand cmd = transport.submit(command);
        checkValid(cmd);
        return new YewuCommand(cmd).getFinishDeal();
    }

    public boolean endDeal(long applyId,String name,String phoneStr,String timeStr)
    {
        YewuCommand command = new YewuCommand();
        command.setCommand(22606);


        Yewu item = new Yewu();
        item.setId(applyId);
        item.setQianshouren(name);
        item.setQianshouPhone(phoneStr);
        item.setQianshouDate(timeStr);
        command.setItem(item);
        BaseCommand cmd = transport.submit(command);
        checkValid(cmd);
        return new YewuCommand(cmd).getEndDeal();
    }
    
    /**
     * No item is attached here, unlike the other requests; only the command-level flag 7 is set
     * before sending.
     */
    public PageData getWorkPlaceList()
    {
        YewuCommand command = new YewuCommand();
        command.setCommand(22607);
        
        command.setFlag(7);
        BaseCommand cmd = transport.submit(command);
        checkValid(cmd);
        return new YewuCommand(cmd).getWorkPlaceList();
    }
    
   
}
