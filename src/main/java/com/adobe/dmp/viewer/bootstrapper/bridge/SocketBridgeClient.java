/*
 * Callbacks a SocketBridge makes on its handler's thread. They cover lifecycle events (server
 * ready, bridge ready, error) and one method for each decoded request, carrying that request's
 * fields.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge;

import java.util.Set;

public interface SocketBridgeClient {	
	/**
	 * params holds the port the peer connects to and the token it must send first to pass the
	 * check.
	 */
	public void onServerReady(SocketBridge bridge, SocketBridge.ServerParams params);	
	public void onBridgeReady(SocketBridge bridge);	
	public void onBridgeError(SocketBridge bridge, String message,  SocketBridge.ErrorReason reason);
	public void onRequestEcho(SocketBridge bridge, String message);
	public void onRequestDeviceId(SocketBridge bridge);
	public void onRequestMarketStatus(SocketBridge bridge);
	public void onRequestPurchaseList(SocketBridge bridge, boolean isComplete);
	public void onRequestPurchase(SocketBridge bridge, String itemId, String metadata);
	public void onRequestConfirmNotification(SocketBridge bridge, String notifId);
	public void onRequestProductsInfo(SocketBridge bridge, Set<String> itemIds);
	/**
	 * Called only for the get operation; every other operation goes to onRequestPropertySet.
	 */
	public void onRequestPropertyGet(SocketBridge bridge, String name);
	public void onRequestPropertySet(SocketBridge bridge, String name, String value);
	public void onRequestSendToBack(SocketBridge bridge);
	public void onRequestAuthTokenCheck(SocketBridge bridge);
    public void onRequestAuthTokenACK(SocketBridge bridge);
}
