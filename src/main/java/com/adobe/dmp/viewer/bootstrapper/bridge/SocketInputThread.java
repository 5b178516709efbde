/*
 * Reads requests on its own thread. It checks the peer's token first, then decodes requests in a
 * loop and posts each one to the main handler. Any read failure ends the thread and, unless kill
 * was called, posts MSG_COMM_ERROR.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge;

import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class SocketInputThread extends Thread {

	private Handler mMainHandler;
	private DataInputStream mInputStream;

	private boolean mDead;
	private int mToken;

	public SocketInputThread(Handler mainHandler, DataInputStream inputStream, int token) {
		
  		super("SIT");
  		
  		mInputStream = inputStream;
  		mMainHandler = mainHandler;
  		
  		mToken = token;
  		
	}

	@Override
	public void run() {

		try {
			
			// very firstly we wait for token
			int token = mInputStream.readInt();
			// A wrong first int ends the thread with READ_FAIL before any request is decoded.
			if(token != mToken) {
				throw new IOException("Invalid token");
			}
			
			while(true) {
				
				RequestBase pkg;
				
				pkg = RequestFactory.createFromDataStream(mInputStream);
				
				if(pkg != null) {
					sendPackage(pkg);
				} 
				else {
					// A null from the factory means an unknown code and is reported as READ_FAIL.
					throw new IOException();
				}
				
			}

		} 
		catch (EOFException e) {
			// End of stream is caught before the general IOException, so it is reported as
			// SOCKET_CLOSED.
			if (!mDead) {
				Message msg = mMainHandler.obtainMessage(SocketBridge.MSG_COMM_ERROR, SocketBridge.ErrorReason.SOCKET_CLOSED.ordinal(), 0, e.toString());
				mMainHandler.sendMessage(msg);
			}
		}
		catch (IOException e) {
			if (!mDead) {
				Message msg = mMainHandler.obtainMessage(SocketBridge.MSG_COMM_ERROR, SocketBridge.ErrorReason.READ_FAIL.ordinal(), 0, e.toString());
				mMainHandler.sendMessage(msg);
			}
		}

	}
	private void sendPackage(RequestBase pkg) {
		
		Message msg = mMainHandler.obtainMessage(SocketBridge.MSG_PACKAGE_FROM_SOCKET, pkg);
		mMainHandler.sendMessage(msg);
	}

	/**
	 * Does not interrupt a blocked read; it only suppresses the error once the socket is closed.
	 */
	public void kill() {	
		
		mDead = true;
	}

}
