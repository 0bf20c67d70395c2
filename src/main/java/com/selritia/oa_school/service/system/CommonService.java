/*
 * Sends file-related requests to the server through a shared Transport: one asks for the upload
 * path and the other uploads file content. Both validate the reply and read the result from a
 * CommonCommand built on it.
 */
package com.selritia.oa_school.service.system;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.system.CommonCommand;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.util.List;

public class CommonService extends BaseService
{
    /**
     * One Transport instance is reused for every request this service sends.
     */
    Transport transport = new Transport ();
    
    public CommonService (Activity activity) {
        this.activity = activity;
    }
    
    //查获取文件上传路径
    public String getFileUploadPath()
    {
        String result = "";
        try {
            CommonCommand command = new CommonCommand();
            command.setCommand(252);
            BaseCommand recivce = transport.submit(command);
            checkValid(recivce);
            CommonCommand get = new CommonCommand(recivce);
            result = get.getFileUploadPath();
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
        // An empty string is returned when sending, validation or parsing throws.
        return result;
    }
    
    public String  fileUpload(int type, String filePath, List<Object> filecontent)
    {
        String result = "";
        try {
            CommonCommand command = new CommonCommand();
            command.setCommand(253);
            command.setFileType(type);
            // The file name is the text after the last slash, so "/sdcard/docs/a.jpg" gives
            // "a.jpg". A path with no slash gives lastIndexOf -1, so substring(0) keeps the whole
            // path.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            command.setFilePath(filePath);
            command.setFileName( fileName );
            command.setList(filecontent);
            
            BaseCommand recivce = transport.submit(command);
            checkValid(recivce);
            CommonCommand get = new CommonCommand(recivce);
            result = get.fileUpload();
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
        return result;
    }
    
}
