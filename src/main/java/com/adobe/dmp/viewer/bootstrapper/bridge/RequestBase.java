package com.adobe.dmp.viewer.bootstrapper.bridge;

/**
 * A request read from the socket. The code of a request on the wire is the ordinal of its type.
 */
public interface RequestBase {

	/***
	 * Each enumeration must conform the order of RESPONSE enumeration,
	 * see {@link ResponseBase.Type}.
	 */
	public enum Type {

		REQUEST_ECHO,
		REQUEST_DEVICE_ID,
		REQUEST_MARKET_STATUS,
		REQUEST_PURCHASE_LIST,
		REQUEST_PURCHASE,
		REQUEST_CONFIRM_NOTIFICATION,
		REQUEST_PRODUCTS_INFO,
		REQUEST_PROPERTY,
		REQUEST_SEND_TO_BACK,
		REQUEST_AUTH_TOKEN_CHECK,
		REQUEST_AUTH_TOKEN_ACK,

		REQUEST_UNKNOWN;	// any other code

		public static Type forOrdinal(int ordinal) {
			Type[] types = values();
			if(ordinal < 0 || ordinal >= types.length) {
				return REQUEST_UNKNOWN;
			}
			return types[ordinal];
		}
	}

	public Type getType();
}
