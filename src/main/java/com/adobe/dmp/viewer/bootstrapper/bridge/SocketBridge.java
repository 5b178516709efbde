/*
 * Runs a one-client server socket that links this side to a peer and turns its traffic into
 * SocketBridgeClient callbacks. The constructor starts an INIT thread that opens the server, posts
 * the port and a random token, then blocks in accept. Later steps return as messages to mHandler,
 * which starts the output thread and, once output is ready, the input thread. Each state change
 * and decoded request is handled on the handler's thread. destroy closes both sockets and joins
 * the workers.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge;

import android.os.Handler;
import android.os.Message;

import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestConfirmNotification;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestProductsInfo;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestProperty;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestPurchase;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestPurchaseList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;

public class SocketBridge implements Handler.Callback, Runnable {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static final String TAG = "SocketBridge";

	public static final boolean DEBUG = false;
	
	/**
	 * The port and token the peer needs; the peer must send the token as its first int.
	 */
	public static final class ServerParams {
		public int serverPort;
		public int token;
		
		public ServerParams(int serverPort, int token) {
			this.serverPort = serverPort;
			this.token = token;
		}
	}
	
	/**
	 * The ordinal travels in Message.arg1 and getReasonFromCode indexes values() with it, so
	 * reordering these constants changes which reason a client sees.
	 */
	public enum ErrorReason {
		READ_FAIL,
		WRITE_FAIL,
		INPUT_INIT_FAIL,
		OUTPUT_INIT_FAIL,
		DESTRUCTION_FAIL,
		SOCKET_CLOSED,
		UNKNOWN
    }
	
	//Internal messages
	static final int MSG_COMM_ERROR = 0;
	static final int MSG_OUTPUT_READY = 2;
	static final int MSG_SOCKET_READY = 3;
	static final int MSG_SERVER_READY = 4;
	static final int MSG_PACKAGE_FROM_SOCKET = 5;

	/**
	 * Set once by destroy. After that, handleMessage drops every message and run skips opening the
	 * server.
	 */
	private boolean mDestroyed;

	private SocketBridgeClient mBridgeClient;

	private SocketInputThread mInputThread;
	private SocketOutputThread mOutputThread;

	/**
	 * Created on the thread that constructs the bridge, so that thread needs a Looper, and all
	 * client callbacks run on it.
	 */
	private Handler mHandler = new Handler(this);

	private ServerSocket mServerSocket;
	private ServerParams mServerParams;

	private Socket mSocket;

	public SocketBridge(SocketBridgeClient bridgeClient) {

		mBridgeClient = bridgeClient;
		
		Thread initThread = new Thread(this, "INIT");
		initThread.start();

	}
	
	private ErrorReason getReasonFromCode(int code){		
		return ErrorReason.values()[code];
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Drops messages after destroy, such as the error posted when closing the server socket
		// ends a blocked accept.
		if(!mDestroyed) {
			switch(msg.what) {
	    	case MSG_SERVER_READY:
				mBridgeClient.onServerReady(this, mServerParams);
	    		break;
	        case MSG_SOCKET_READY:
	          try {
	        	  // Any failure here leaves mOutputThread null, which the branch below reports as
	        	  // OUTPUT_INIT_FAIL.
	        	  mOutputThread = new SocketOutputThread(mHandler, new DataOutputStream(mSocket.getOutputStream()));   
	          } catch (Exception e) {
	        	  
	          }
	        
	          if(mOutputThread != null) {
	        	  mOutputThread.start();
	          }
	          else {
	        	  mBridgeClient.onBridgeError(this, 
	        			                      "Unable to start the output thread", 
	        			                      ErrorReason.OUTPUT_INIT_FAIL);
	        	
	          }
	          break;
	        case MSG_OUTPUT_READY:
	        	// The client learns the bridge is ready before the input thread exists, so no
	        	// request can reach it first.
	        	mBridgeClient.onBridgeReady(this);
			
	        	 //Now start receiving data
	        	try {
	        		mInputThread = new SocketInputThread(mHandler, 
	        										 new DataInputStream(mSocket.getInputStream()), 
	        										 mServerParams.token);
	        	} catch (Exception e) {
	        		
	        	}
	        	
				if(mInputThread != null) {
				  mInputThread.start();
				}
				else {
				  mBridgeClient.onBridgeError(this, 
	        			                      "Unable to start the input thread", 
	        			                      ErrorReason.INPUT_INIT_FAIL);
		      }
		      break;
		      
				case MSG_COMM_ERROR:
					// arg1 holds an ErrorReason ordinal and obj holds the message text.
					mBridgeClient.onBridgeError(this, (String)msg.obj, getReasonFromCode(msg.arg1));
					break;
		      
	    		case MSG_PACKAGE_FROM_SOCKET:
	    			// At this moment the requests handling is split in two pieces:
	    			// 1.First, responsible for transport-related tasks. Here only the delivery of data to the
	    			// designated listeners takes place
	    			// 2.Second, requests with additional "conveyor" work
	    			RequestBase pkg = (RequestBase)msg.obj;
	    			switch(pkg.getType()) {
	    			//*** 'Conveyor' part
	    			case REQUEST_PURCHASE:
	    				mBridgeClient.onRequestPurchase(this, ((RequestPurchase)pkg).mItemId,
		    			                                ((RequestPurchase)pkg).mMetadata);
	    				break;

	    			case REQUEST_PROPERTY:
	    				
	    				RequestProperty p = (RequestProperty)pkg;
	    				String op = p.mOperation;
	    				// Any operation other than get, including an unknown one, goes to the set
	    				// callback.
	    				if(RequestProperty.PROPERTY_GET.equals(op)) {
	    					mBridgeClient.onRequestPropertyGet(this, p.mName);
	    				}
	    				else {
	    					mBridgeClient.onRequestPropertySet(this, p.mName, p.mValue);
	    				}
	    				break;
	    				
	    			//** Pure transport part    				
	    			case REQUEST_ECHO:
	    				mBridgeClient.onRequestEcho(this, pkg.toString());
	    				break;
	    			case REQUEST_DEVICE_ID:
	    				mBridgeClient.onRequestDeviceId(this);
	    				break;
	    			case REQUEST_MARKET_STATUS:
	    				mBridgeClient.onRequestMarketStatus(this);
	    				break;
	    			case REQUEST_PURCHASE_LIST:
	    				mBridgeClient.onRequestPurchaseList(this, ((RequestPurchaseList)pkg).mIsComplete);
	    				break;
	    			case REQUEST_PRODUCTS_INFO:
	    				RequestProductsInfo rpi = (RequestProductsInfo)pkg;
	    				mBridgeClient.onRequestProductsInfo(this, rpi.mItemIds);
	    				break;
                    case REQUEST_CONFIRM_NOTIFICATION:
                        RequestConfirmNotification rcn = (RequestConfirmNotification)pkg;
                        mBridgeClient.onRequestConfirmNotification(this, rcn.mNotifId);
	    				break;
	    				
	    			case REQUEST_AUTH_TOKEN_CHECK:
						mBridgeClient.onRequestAuthTokenCheck(this);
	    				break;
	    				
	    			case REQUEST_AUTH_TOKEN_ACK:
	    				mBridgeClient.onRequestAuthTokenACK(this);
	    				break;

	    			case REQUEST_SEND_TO_BACK:
	    				mBridgeClient.onRequestSendToBack(this);
	    				break;
	    			
	    			// Reached for a request type with no case above; it is reported as READ_FAIL.
	    			default:
	    				mBridgeClient.onBridgeError(this, "Bad request", ErrorReason.READ_FAIL);
	    				break;
	    		}
	    		break;
	    	}
		}

		return true;
	}

	@Override
	public void run() {

		try {
			// Locking on this orders server creation against destroy. Either destroy runs first
			// and no server opens, or destroy sees mServerSocket and closes it.
			synchronized (this) {
				if(mDestroyed)
					return;
				
				// Port 0 lets the system pick a free port, and a backlog of 1 queues a single
				// pending connection.
				mServerSocket = new ServerSocket( 0 /* any port */, 
						                          1 /* just one client */,
						                          InetAddress.getLocalHost());
				
				// These are relative weights for connection time, latency and bandwidth, with
				// latency weighted highest.
				mServerSocket.setPerformancePreferences(10, 100, 1);
			}
			
			int serverPort = mServerSocket.getLocalPort();
			// A fresh random int is drawn each time, and the input thread rejects a peer whose
			// first int differs.
			int serverToken = RANDOM.nextInt();

			mServerParams = new ServerParams(serverPort, serverToken);
					      
			Message msg = mHandler.obtainMessage(MSG_SERVER_READY);
			mHandler.sendMessage(msg);
		      
			// Blocks until a peer connects; closing the server socket in destroy makes this throw.
			mSocket = mServerSocket.accept();
			
			mSocket.setPerformancePreferences(10, 100, 1);
			mSocket.setKeepAlive(true);
			
			// Notify the listeners
			msg = mHandler.obtainMessage(MSG_SOCKET_READY);
			mHandler.sendMessage(msg);

		} catch (Exception e) {
			// Failures while opening or accepting reach the client as UNKNOWN with the exception
			// text.
			Message msg = mHandler.obtainMessage(MSG_COMM_ERROR, ErrorReason.UNKNOWN.ordinal(), 0, e.toString());
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Tears down in order: the flag and server socket under the lock, then the kill flags, then
	 * the socket close, then the joins.
	 */
	public void destroy() {
		
		synchronized(this) {
			
			mDestroyed = true;
			
			try {
			
				if(mServerSocket != null) {
					
					if(! mServerSocket.isClosed()) {
						mServerSocket.close();
					}
					
				}
				
				mServerSocket = null;
				
			} catch(IOException ex) {
				
				mBridgeClient.onBridgeError(this, ex.toString(), ErrorReason.DESTRUCTION_FAIL);
				
			}
		}
		
		// The flags are set before the socket closes, so the read failure that the close causes is
		// not reported as an error.
		if(mOutputThread != null) {
			mOutputThread.kill();			
		}
		
		if(mInputThread != null) {			
			mInputThread.kill();			
		}
		
		try {
		
			
			// Closing the socket unblocks a thread waiting on a read, which lets the joins below
			// finish.
			if(mSocket != null) {
				
				if(! mSocket.isClosed()) {
					mSocket.close();
				}
				
				
			}
			
			mSocket = null;
			
			// The thread actually dead only now
			if(mOutputThread != null) {				
				
				if(mOutputThread.isAlive()) {
					mOutputThread.join();
				}
					
			}
			
			mOutputThread = null;
			
			if(mInputThread != null) {
				if(mInputThread.isAlive()) {
					mInputThread.join();
				}
			}
			
			mInputThread = null;
			
		} catch(Exception ex) {
			
			mBridgeClient.onBridgeError(this, ex.toString(), ErrorReason.DESTRUCTION_FAIL);
            
		}
	}
	
	//***Response sending
	public void writeResponse(ResponseBase message) {
		
		// Needs the output thread, which exists only after MSG_SOCKET_READY has been handled and
		// until destroy.
		mOutputThread.writeResponse(message);
		
	}

}
