/*
 * Requests IM entries from the server with command code 1120 and parses them out of the reply.
 */
package com.selritia.oa_school.service.system;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.system.ImTimerCommand;
import com.selritia.oa_school.datamodel.im.Im;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.util.List;

public class ImTimerService extends BaseService
{
    Transport transport = new Transport ();
    
    /**
     * Leaves activity as the base class initialises it, and getIm parses replies only when
     * activity is non-null.
     */
    public ImTimerService ()
    {
        
    }

    public ImTimerService (Activity ac)
    {
        activity = ac;
    }
    
    public List<Im> getIm()
    {
        List<Im> list = null;
        try {
            ImTimerCommand command = new ImTimerCommand();
            command.setCommand(1120);
            BaseCommand recivce = transport.submit(command);
            checkValid(recivce);
            // When activity is null, the request is still sent and validated but the reply is not
            // parsed, so null is returned, the same as when an exception is caught.
            if (activity != null) {
                ImTimerCommand get = new ImTimerCommand(recivce);
                list = get.getIm();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }        
        return list;
    }
    
}
