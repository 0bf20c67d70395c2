/*
 * Sends one command and reads back exactly one reply over the shared Connector socket. submit
 * serialises the whole exchange, send writes the command's bytes, and receive reads a
 * length-prefixed frame and turns it into a BaseCommand. Any failure ends in a null result rather
 * than an exception reaching the caller.
 */
package com.selritia.oa_school.transport;

import android.util.Log;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.util.io.StreamWriter;
import com.selritia.oa_school.util.io.TypeUtils;

import java.io.IOException;

public class Transport
{
    private Connector connector;

    public synchronized BaseCommand submit(BaseCommand baseCommand)
    {
        // Locking on the class as well as the instance lets only one exchange run at a time across
        // every Transport. Replies carry no tag here and are read straight after the send, so two
        // threads using the socket at once would take each other's replies.
        synchronized (Transport.class)
        {
            BaseCommand cmd = null;
           
            try
            {
                if (connector == null)
                {
                    // 获取Connector单例
                    connector = Connector.getConnector();
                }
                
                Boolean rs = send(baseCommand);
                int command = baseCommand.getCommand();
                Log.i("Oggy",command + "请求:" + rs);
                if (!rs)
                {
                    Log.i("AAA",command + "请求:" + rs);
                }
                else
                {
                    cmd = receive();
                }
                
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            // Null when the send failed or receive threw, so callers must expect null rather than
            // an exception.
            return cmd;
        }
        
    }
    
    private Boolean send(BaseCommand baseCommand)
    {
        try
        {
            byte[] data = baseCommand.toByteArray();
            String s = "";
            for (int n = 0; n < data.length; n++)
            {
                s = s + data[n] + " ";
            }
            connector.write(data);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On a write failure the socket is closed and reopened so the next submit has a
            // connection, but this command is not resent.
            connector.close();
            try
            {
                connector.connect();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        return false;
    }
    
    private BaseCommand receive() throws Exception
    {
        try
        {
            byte[] array = new byte[4];// 包长度
            int off = 0;
            int len = 4;
            int rs = connector.read(array, off, len);
            // Loops until all four length bytes are in: if the first read returns 3, off becomes 3
            // and the next read asks for 1. A -1 ends the loop and is rejected just below.
            while (rs >= 0 && (off += rs) < len)
            {
                rs = connector.read(array, off, len - off);
            }
            int packageLength = TypeUtils.byte2int(array);

            if (rs < 0)
            {
                throw new IOException("read data error");
            }

            // The length header goes into the buffer first, so packageLength counts those four
            // bytes too: a value of 20 means 16 more bytes are read, one at a time.
            StreamWriter swriter = new StreamWriter();
            swriter.write(array);
            while (swriter.length() < packageLength)
            {
                rs = connector.read();
                if (rs < 0)
                {
                    throw new IOException("read data error");
                }
                swriter.write((byte) rs);
            }
            BaseCommand result = new BaseCommand(swriter.toByteArray());
           
            return result;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Network read errors are replaced by a generic exception with a fixed message; submit
            // catches it and returns null.
            throw new Exception("网络出现异常.");
        }
        catch (Exception e)
        {
            Log.e("Transport", e.getMessage(), e);
            throw e;
        }
    }
}
