/*
 * Decodes one request from the socket input. It reads an int code, maps it to a request type, then
 * reads that type's payload fields in a fixed order with readUTF or readInt. For an unmatched code
 * it returns null, which the input thread treats as a read failure.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge;

import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestAuthTokenACK;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestAuthTokenCheck;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestConfirmNotification;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestDeviceId;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestEcho;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestMarketStatus;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestProductsInfo;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestProperty;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestPurchase;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestPurchaseList;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.RequestSendToBack;

import java.io.DataInputStream;
import java.io.IOException;

public class RequestFactory {
	
	public static RequestBase createFromDataStream(DataInputStream inputStream) throws IOException
	{
		
		final int code;
		String logLine;
		
		// Every request starts with a 4-byte big-endian int code, and that code selects the
		// payload layout below.
		code = inputStream.readInt();
		
		logLine = "Input: " + Integer.toString(code) + ";";
		
		RequestBase p = null;

		// The code is used as the ordinal of the request type, so the enum order must match the
		// peer's numbering.
		RequestBase.Type type = RequestBase.Type.forOrdinal(code);
		
		switch(type)
		{
		
		case REQUEST_ECHO:
			p = new RequestEcho();
			((RequestEcho)p).echoMessage = inputStream.readUTF();
			logLine += ((RequestEcho)p).echoMessage;
			break;
			
		case REQUEST_DEVICE_ID:
			p = new RequestDeviceId();
			break;
			
		case REQUEST_MARKET_STATUS:
			p = new RequestMarketStatus();
			break;
		
		// The flag arrives as a UTF string, and Boolean.parseBoolean yields true only for "true"
		// in any letter case, so any other text means false.
		case REQUEST_PURCHASE_LIST:
			p = new RequestPurchaseList();
			((RequestPurchaseList)p).mIsComplete = Boolean.parseBoolean(inputStream.readUTF());		    
		    break;
		
		// The item id is read before the metadata, and the peer must write them in that order or
		// the two fields swap.
		case REQUEST_PURCHASE:
			p = new RequestPurchase();
			((RequestPurchase)p).mItemId = inputStream.readUTF();			
			
			logLine += ((RequestPurchase)p).mItemId + ";";
			
            ((RequestPurchase)p).mMetadata = inputStream.readUTF();
   
            logLine += ((RequestPurchase)p).mMetadata;
			
			break;

        case REQUEST_CONFIRM_NOTIFICATION:
            p = new RequestConfirmNotification();
            ((RequestConfirmNotification) p).mNotifId = inputStream.readUTF();
            logLine += ((RequestConfirmNotification)p).mNotifId;
            break;
			
		case REQUEST_PRODUCTS_INFO:
			p = new RequestProductsInfo();
			// A count of zero reads no ids; a count of 2 reads exactly two more UTF strings.
			int count = inputStream.readInt();
			logLine += Integer.toString(count);
			
			for(int i=0; i<count; ++i) {
				String id = inputStream.readUTF();
				logLine += ";" + id;
				((RequestProductsInfo)p).mItemIds.add(id);
			}
			break;

        case REQUEST_PROPERTY:
        	p = new RequestProperty();
        	((RequestProperty)p).mOperation = inputStream.readUTF();
        	((RequestProperty)p).mName = inputStream.readUTF();
        	String op = ((RequestProperty)p).mOperation;
        	// Only the set operation carries a value string. For any other operation mValue stays
        	// unset and the next request's code follows the name directly.
        	if(RequestProperty.PROPERTY_SET.equals(op)) {
        		((RequestProperty)p).mValue = inputStream.readUTF();
        	}
        	break;
        	
        case REQUEST_SEND_TO_BACK:
            p = new RequestSendToBack();
            break;

        case REQUEST_AUTH_TOKEN_CHECK:
            p = new RequestAuthTokenCheck();
            break;
            
        case REQUEST_AUTH_TOKEN_ACK:
        	p = new RequestAuthTokenACK();
            break;
        	
		// Unknown request
		default:
			// p stays null here, so the caller gets null for an unknown code.
			logLine += "UNKNOWN";
			break;
		}
		
		return p;
		
	}
	
	private static String readSafeUTF(DataInputStream inputStream)
	{
		
		return null;
		
	}
}
