package com.adobe.dmp.viewer.bootstrapper.bridge;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ResponseBase {
	
	/**
	 * writeUTF allows at most 65535 encoded bytes. 10000 chars at up to 3 bytes each is 30000
	 * bytes, so every part fits.
	 */
	private static final int PART_SIZE = 10000;
	
	/**
	 * For each response type there should be corresponding value here. 
	 */
	
	/***
	 * Each enumeration must conform the order of REQUEST enumeration. 
	 * Additional responses to requests must be added in the order of requests. 
	 * After all REQUEST-related are added all others must be defined
	 * Check for duplication is very highly recommended
	 */
	public enum Type {

		RESPONSE_ECHO,
		RESPONSE_DEVICE_ID,
		RESPONSE_MARKET_STATUS,
		RESPONSE_PURCHASE_LIST,
		RESPONSE_PURCHASE,
		RESPONSE_NEW_PURCHASES,
		RESPONSE_PRODUCTS_INFO,
        RESPONSE_PROPERTY,
        
        REPONSE_DUMMY_0,	// MUST have - after responses for the requests go responses for the signals
        RESPONSE_AUTH_TOKEN_NEW,
        RESPONSE_AUTH_TOKEN_NONE
	}
	
	
	public ResponseBase() {
		
	}
	
	/*
	 * Writes the string as a part count followed by parts of at most PART_SIZE chars
	 * when multipart is set, otherwise as a single UTF string
	 */
    protected void safeWriteUTF(DataOutputStream out, final String str, boolean  multipart) throws IOException 
    {
    	if(multipart) {
    		final int len = str.length();
    		
    		// Example: len 25000 gives 3 parts (10000, 10000, 5000) and len 20000 gives 2. An
    		// empty string still counts one empty part, so the reader always gets at least one
    		// string.
    		int partCount;
    		if(len == 0) {
    			partCount = 1;
    		}
    		else {
    			
    			if(len % PART_SIZE == 0) {
    				partCount = len / PART_SIZE;
    			}
    			else {
    				partCount = (len / PART_SIZE) + 1;
    			}
    		}
    		
    		out.writeInt(partCount);
    		int pos = 0; 
    		// Strict > leaves a final chunk of exactly PART_SIZE to the last writeUTF, so the
    		// parts written equal partCount.
    		while(len - pos > PART_SIZE) {
    			
    			String s = str.substring(pos, pos + PART_SIZE);
    			pos += PART_SIZE;
    			out.writeUTF(s);
    		}  
    		
    		String s = str.substring(pos);
    		out.writeUTF(s);
    		
    		out.flush();
    	}
    	else {
    		// Throws UTFDataFormatException if the string encodes to more than 65535 bytes.
    		out.writeUTF(str);
    	}
    }
    		
	
	/**
	 * Each concrete response type-related class must implement it.
	 */
	public abstract void writeToStream(DataOutputStream out) throws IOException;
	
	public abstract Type getType();
	
	
	protected int getCode() {
		// Wire codes start at 100: RESPONSE_ECHO is 100, RESPONSE_PROPERTY 107 and
		// RESPONSE_AUTH_TOKEN_NEW 109. Reordering Type changes them.
		return 100 + getType().ordinal();
	}
}
