/*
 * Writes bridge responses to a socket's output stream from its own looper thread. run() prepares
 * the looper, creates mHandler and posts MSG_OUTPUT_READY to the main handler. After that,
 * writeResponse() queues MSG_WRITE messages, and handleMessage() writes and flushes each one in
 * order. Write failures go back to the main handler as MSG_COMM_ERROR. kill() posts MSG_SHUTDOWN
 * ahead of any queued writes to end the loop. writeResponse() relies on mHandler, which is null
 * until run() has started.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class SocketOutputThread
    extends Thread
    implements Handler.Callback
{
    public static final int MSG_WRITE = 0;
    public static final int MSG_SHUTDOWN = 1;
    /**
     * Set by kill() from another thread; it stops error reports and keeps run() from entering the
     * loop.
     */
    private volatile boolean mDead;
    private DataOutputStream mOutputStream;
    private Handler mMainHandler;
    /**
     * Volatile because run() assigns it on this thread, while writeResponse() and kill() read it
     * from other threads.
     */
    private volatile Handler mHandler;

    public SocketOutputThread(Handler mainHandler, DataOutputStream outputStream)
    {
        super("SOT");
        mOutputStream = outputStream;
        mMainHandler = mainHandler;
    }

    public void run()
    {
        Looper.prepare();
        mHandler = new Handler(this);
        // tells the main handler that this thread is ready
        Message msg = mMainHandler.obtainMessage(SocketBridge.MSG_OUTPUT_READY);
        mMainHandler.sendMessage(msg);
        // a kill that came before the handler stops the thread here
        if (!mDead)
        {
            Looper.loop();
        }
    }

    public boolean handleMessage(Message msg)
    {
        try
        {
            switch (msg.what)
            {
            case MSG_WRITE:
                // Any other payload is dropped without a write, but the message still counts as
                // handled.
                if (msg.obj instanceof ResponseBase)
                {
                    ResponseBase response = (ResponseBase)msg.obj;
                    response.writeToStream(mOutputStream);
                    mOutputStream.flush();
                }
                break;
                
            case MSG_SHUTDOWN:
                Looper.myLooper().quit();
            }
        }
        catch (EOFException ex)
        {
            // Errors after kill() are not reported. Otherwise arg1 carries the ErrorReason ordinal
            // and obj carries the exception text.
            if (!mDead)
            {
                Message exMsg = mMainHandler.obtainMessage(SocketBridge.MSG_COMM_ERROR,
                                                           SocketBridge.ErrorReason.SOCKET_CLOSED.ordinal(), 0, ex.toString());
                mMainHandler.sendMessage(exMsg);
            }
        }
        catch (IOException ex)
        {
            if (!mDead)
            {
                Message exMsg = mMainHandler.obtainMessage(SocketBridge.MSG_COMM_ERROR,
                                                           SocketBridge.ErrorReason.WRITE_FAIL.ordinal(), 0, ex.toString());
                mMainHandler.sendMessage(exMsg);
            }
        }

        return true;
    }

    /**
     * Writes a response to socket.
     *
     */
    public void writeResponse(ResponseBase response)
    {
        Message msg = mHandler.obtainMessage(MSG_WRITE, response);
        mHandler.sendMessage(msg);
    }


    public void kill()
    {
        mDead = true;
        if (mHandler != null)
        {
            Message outputMessage = mHandler.obtainMessage(MSG_SHUTDOWN);
            // Putting shutdown at the front lets it overtake queued writes, and quitting the
            // looper discards them unwritten.
            mHandler.sendMessageAtFrontOfQueue(outputMessage);
        }
    }
}
