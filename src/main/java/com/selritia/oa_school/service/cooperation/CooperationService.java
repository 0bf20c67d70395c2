/*
 * Client-side entry for cooperation tasks: listing them, reading one, loading the type and
 * priority choices, submitting a new one or an opinion with attachments, listing member receipts,
 * and checking or recording acceptance. Every method follows the same path: fill a
 * CooperationCommand with a command code and fields, submit it through the shared Transport,
 * validate the reply with the inherited checkValid and read the result from a CooperationCommand
 * wrapped around it. No method catches exceptions, so transport or validation failures reach the
 * caller. Both submit methods take their attachments from the shared Variable.fileNum and
 * Variable.fileArray, which must be filled before the call.
 */
package com.selritia.oa_school.service.cooperation;

import android.app.Activity;

import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.cooperation.CooperationCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.cooperation.Cooperation;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.io.File;

/**
 * 协作协同服务入口
 */
public class CooperationService extends BaseService
{
    Transport transport = new Transport();

    public CooperationService(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * 获取协作协同列表
     */
    public PageData getCooperationList(int reqType, String keyword,
            int pageSize, int pageNum)
    {
        CooperationCommand sendCommand = new CooperationCommand();
        sendCommand.setCommand(22401);
        sendCommand.setPageSize(pageSize);
        sendCommand.setPageNum(pageNum);
        sendCommand.setRequestType(reqType);
        // The search keyword travels in the title field; reqType and the paging values narrow the
        // list the server returns.
        sendCommand.setTitle(keyword);
        BaseCommand recvBaseCommand = transport.submit(sendCommand);
        checkValid(recvBaseCommand);
        CooperationCommand recvCommand = new CooperationCommand(recvBaseCommand);
        return recvCommand.getCooperationList();

    }

    /**
     * 获取协作协同详情
     */
    public Cooperation getCooperation(long cooperationId, int pageTpye)
    {
        CooperationCommand sendCommand = new CooperationCommand();
        sendCommand.setCommand(22402);
        sendCommand.setCooperationId(cooperationId);
        // pageTpye is sent as the flag alongside the id of the cooperation to fetch.
        sendCommand.setFlag(pageTpye);
        BaseCommand recvBaseCommand = transport.submit(sendCommand);
        checkValid(recvBaseCommand);
        CooperationCommand recvCommand = new CooperationCommand(recvBaseCommand);
        return recvCommand.getDetail();
    }

    /**
     * 申请协作协同
     */
    public long applySubmit(long id, int typeIndex, int priorityIndex,
            String TypeStartTime, String typeEndTime, int finishRequireIndex,
            int checkTypeIndex, int TimeoutRemindCycle, String typeTitle,
            String typeContent, String peopleValue, String idValue,
            boolean validateCan, boolean validateNon)

    {

        CooperationCommand sendCommand = new CooperationCommand();
        sendCommand.setCommand(22403);
        sendCommand.setCooperationId(id);
        sendCommand.setTypeId(typeIndex);
        sendCommand.setPriorityId(priorityIndex);
        sendCommand.setStartTime(TypeStartTime);
        sendCommand.setEndTime(typeEndTime);
        sendCommand.setFinishType(finishRequireIndex);
        sendCommand.setCheckType(checkTypeIndex);
        sendCommand.setTimeoutType(TimeoutRemindCycle);
        sendCommand.setTitle(typeTitle);
        sendCommand.setContent(typeContent);
        // peopleValue is sent as the chief ids and idValue as the actor ids; the two booleans
        // become the can-view and send-message switches.
        sendCommand.setChiefIds(peopleValue);
        sendCommand.setActorIds(idValue);
        sendCommand.setCanView(validateCan);
        sendCommand.setSendMsg(validateNon);

        // Both arrays are sized to Global.attachmentNum, but only the first Variable.fileNum slots
        // are filled and the rest stay null. Example: with attachmentNum 5 and fileNum 2, slots 0
        // and 1 hold paths and names while 2 to 4 stay null. A fileNum above attachmentNum would
        // throw ArrayIndexOutOfBoundsException, and each of the first fileNum files must be
        // non-null.
        String[] pathArray = new String[Global.attachmentNum];
        String[] fileNameArray = new String[Global.attachmentNum];
        int size = Variable.fileNum;
        for (int i = 0; i < size; i++)
        {
            File file = Variable.fileArray[i];
            String path = file.getPath();
            pathArray[i] = path;
            String fileName = file.getName();
            fileNameArray[i] = fileName;
        }
        // The real file count is sent with the arrays, not their length.
        sendCommand.setAttachmentNum(size);
        sendCommand.setFileNameArray(fileNameArray);
        sendCommand.setPathArray(pathArray);

        BaseCommand recvBaseCommand = transport.submit(sendCommand);
        // 检查返回的数据是否合法 data
        checkValid(recvBaseCommand);
        CooperationCommand recvCommand = new CooperationCommand(recvBaseCommand);

        return recvCommand.getApplySubmit();

    }

    /**
     * 申请协作协同类型
     */
    public PageData getCooperationTypeList()
    {
        CooperationCommand sendCommand = new CooperationCommand();
        sendCommand.setCommand(22404);
        // Only the command code is sent; the reply is read as PageData of types.
        BaseCommand recvBaseCommand = transport.submit(sendCommand);
        // 检查返回的数据是否合法
        checkValid(recvBaseCommand);
        CooperationCommand recvCommand = new CooperationCommand(recvBaseCommand);
        return recvCommand.getCooperationTypeList();

    }

    /**
     * 申请协作协同优先级
     */
    public PageData getPriorityList()
    {
        CooperationCommand sendCommand = new CooperationCommand();
        sendCommand.setCommand(22405);
        BaseCommand recvBaseCommand = transport.submit(sendCommand);
        // 检查返回的数据是否合法
        checkValid(recvBaseCommand);
        CooperationCommand recvCommand = new CooperationCommand(recvBaseCommand);
        return recvCommand.getPriorityList();
    }

    /**
     * 签收回执列表
     */
    public PageData getMemberList(long id, int pageTpye)

    {
        CooperationCommand sendCommand = new CooperationCommand();
        sendCommand.setCommand(22406);
        sendCommand.setCooperationId(id);
        sendCommand.setFlag(pageTpye);
        BaseCommand recvBaseCommand = transport.submit(sendCommand);
        checkValid(recvBaseCommand);
        CooperationCommand recvCommand = new CooperationCommand(recvBaseCommand);
        // pageTpye is both sent as the flag and passed to getMemberList, so the reply is parsed
        // for the same page kind it was requested with.
        return recvCommand.getMemberList(pageTpye);

    }

    /**
     * Submits a member's opinion text for a cooperation, with attachments gathered the same way as
     * in applySubmit, and returns the parsed outcome.
     */
    public boolean opinionSubmit(long id, String str)
    {
        CooperationCommand sentCommand = new CooperationCommand();
        sentCommand.setCommand(22407);
        sentCommand.setCooperationId(id);
        sentCommand.setMemberOpinion(str);

        // Same attachment rule as applySubmit: arrays of Global.attachmentNum slots, only the
        // first Variable.fileNum filled.
        String[] pathArray = new String[Global.attachmentNum];
        String[] fileNameArray = new String[Global.attachmentNum];
        // 设置附件数
        int size = Variable.fileNum;
        for (int i = 0; i < size; i++)
        {
            File file = Variable.fileArray[i];
            String path = file.getPath();
            pathArray[i] = path;
            String fileName = file.getName();
            fileNameArray[i] = fileName;
        }
        sentCommand.setAttachmentNum(size);
        sentCommand.setFileNameArray(fileNameArray);
        sentCommand.setPathArray(pathArray);

        BaseCommand recvBaseCommand = transport.submit(sentCommand);
        // 检查返回的数据是否合法 data
        checkValid(recvBaseCommand);
        CooperationCommand recvCommand = new CooperationCommand(recvBaseCommand);
        return recvCommand.getOpinionSubmit();
    }

    /**
     * 查询协作协同是否已签收
     */
    public boolean isAccept(long cooperationId)
    {
        // Only asks whether the cooperation is accepted; accept below uses its own command code to
        // record acceptance.
        CooperationCommand sendCommand = new CooperationCommand();
        sendCommand.setCommand(22408);
        sendCommand.setCooperationId(cooperationId);
        BaseCommand recvBaseCommand = transport.submit(sendCommand);
        // 2、检查返回的数据是否合法
        checkValid(recvBaseCommand);
        CooperationCommand recvCommand = new CooperationCommand(recvBaseCommand);
        return recvCommand.getIsAccept();
    }

    /**
     * Records acceptance of the cooperation by id and returns the boolean read from the reply.
     */
    public boolean accept(long cooperationId)
    {
        CooperationCommand sendCommand = new CooperationCommand();
        sendCommand.setCommand(22409);
        sendCommand.setCooperationId(cooperationId);
        BaseCommand recvBaseCommand = transport.submit(sendCommand);
        // 2、检查返回的数据是否合法
        checkValid(recvBaseCommand);
        CooperationCommand recvCommand = new CooperationCommand(recvBaseCommand);
        return recvCommand.getAccept();
    }

}
