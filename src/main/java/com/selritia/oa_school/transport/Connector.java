/*
 * Keeps one process-wide TCP connection to Global.address and Global.port and exposes its streams
 * as raw byte reads and writes. getConnector lazily builds the single instance, opens the socket
 * and sets a read timeout, and calls connect again when the socket reports it was never connected.
 * close and init tear the connection down and null the static reference, so the next getConnector
 * builds a fresh instance. Transport frames messages over these streams; Connector itself knows
 * nothing of message boundaries. connect, write and read print and rethrow errors, while
 * getConnector and close print and swallow them.
 */
package com.selritia.oa_school.transport;

import android.util.Log;

import com.selritia.oa_school.config.Global;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class Connector
{
    String address;
    int port;
    Socket socket = null;
    DataInputStream inputStream = null;
    DataOutputStream outputStream = null;
    /**
     * Only a default value held in the field; the socket's actual read timeout is applied through
     * setTimeout.
     */
    int timeout = 10000;

    private static Connector connector;

    private Connector(String address, int port)
    {
        this.address = address;
        this.port = port;
    }

    public int getTimeout()
    {
        return timeout;
    }

    /**
     * setSoTimeout makes a blocked read throw SocketTimeoutException after the given milliseconds,
     * and zero means wait forever. It needs an existing socket, so call it only after connect.
     */
    public void setTimeout(int timeout)
    {
        try
        {
            socket.setSoTimeout(timeout);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are printed and swallowed here, so the returned instance may hold no usable
     * socket; the failure then surfaces as an exception from write or read.
     */
    public static Connector getConnector()
    {
        try
        {
            if (connector == null)
            {
                connector = new Connector(Global.address, Global.port);
                connector.connect();
                // 20 * 6000 gives 120000 ms, so a read waits up to two minutes for the server
                // before timing out.
                connector.setTimeout(20 * 6000);
            }
            if (!connector.isConnected())
            {
                connector.connect();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return connector;
    }

    /**
     * Connect.
     * 
     * @throws Exception
     *             the exception
     */
    public void connect() throws Exception
    {
        try
        {
            // The Socket constructor blocks until the TCP connection is made or fails, and the
            // streams are wrapped only once it has succeeded.
            socket = new Socket(address, port);
            Log.i("connector", "socket发送成功" + "\nsocket（地址+端口）：" + address + port);            
            inputStream = new DataInputStream(socket
                    .getInputStream());
            outputStream = new DataOutputStream(socket
                    .getOutputStream());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Failure is reported through the listener's onError instead of a thrown exception; onSuccess
     * is never called here, and a null listener means failures are only printed.
     */
    public void connect(SocketListener socketListener)
    {
        try
        {
            socket = new Socket(address, port);
        }
        catch (UnknownHostException e)
        {
            if (socketListener != null)
            {
                socketListener.onError();
                Log.i("socket", "不畅通");
            }
            e.printStackTrace();
        }
        catch (IOException e)
        {
            if (socketListener != null)
            {
                socketListener.onError();
                Log.i("socket", "不畅通");
            }
            e.printStackTrace();
        }
    }

    public boolean isClosed()
    {
        return socket == null ? true : socket.isClosed();
    }

    /**
     * Socket.isConnected tells whether the socket was ever connected and stays true after close;
     * isClosed is the check for a closed socket.
     */
    public boolean isConnected()
    {
        return socket == null ? false : socket.isConnected();
    }


    /**
     * Close.
     */
    public void close()
    {
        try
        {
            if (socket != null)
            {
                // Both directions are shut down before close, and clearing the static reference
                // makes the next getConnector create and connect a new instance.
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
                connector = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Write.
     * 
     * @param data
     *            the data
     * @throws Exception 
     */
    public void write(byte[] data) throws Exception
    {
        try
        {
            outputStream.write(data);
            outputStream.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Write.
     * 
     * @param b
     *            the b
     * @param off
     *            the off
     * @param len
     *            the len
     * @throws Exception 
     */
    public void write(byte[] b, int off, int len) throws Exception
    {        
        try
        {
            outputStream.write(b, off, len);
            outputStream.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Read.
     * 
     * @param b
     *            the b
     * @param off
     *            the off
     * @param len
     *            the len
     * @return the int
     * @throws Exception
     *             the exception
     */
    public int read(byte[] b, int off, int len) throws Exception
    {
        try
        {
            // May return fewer than len bytes, and returns -1 at end of stream, so callers must
            // loop until they have all they need, as Transport.receive does.
            return inputStream.read(b, off, len);
        }
        catch (Exception e)
        {            
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Read.
     * 
     * @return the int
     * @throws Exception 
     */
    public int read() throws Exception
    {
       try
       {
            // Returns one byte as a value from 0 to 255, or -1 once the server has closed the
            // stream.
            return inputStream.read();
       }
       catch(Exception e)
       {
           e.printStackTrace();
           throw e;
       }
    }
    
    /**
     * Closes and forgets the shared connection so the next getConnector opens a new one; does
     * nothing if no instance exists.
     */
    public static void init()
    {
        try
        {
            if (connector != null)
            {
                connector.close();
                Log.i("connector", "socket关闭");
                connector = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
