/*
 * Stores, in the private SharedPreferences file "IAP", the set of confirmed orders plus a purchase
 * offset and the last registered user. Orders are OrderEntry pairs of purchase state and order id.
 * New orders wait in mTempOrders under their notification id until confirmAndroidOrders moves them
 * into the confirmed set and rewrites the stored copy. loadAndroidOrders must run before any other
 * order method, because it creates both collections. The offset methods use their own keys, and
 * setBeginningOffset supplies both the default offset and the value a user change resets to.
 */
package com.adobe.dmp.viewer.bootstrapper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StorageController {

    /** The shared preferences holding the confirmed orders and the Amazon offsets. */
    private SharedPreferences mStorage;
    private String mRegisteredUser;	
    private Set<OrderEntry> mConfirmedOrders;
    /**
     * Maps a notification id to the orders that arrived with it and are not yet confirmed.
     */
    private Map<String, Set<OrderEntry>> mTempOrders;
    private String mPurchasesOffset;
    private String mBeginningOffset;
    
    /**
     * Orders per stored string. For example, 120 confirmed orders are saved as "orders0" and
     * "orders1" with 50 each and "orders2" with 20, and ordersCount is 3.
     */
    private final static int MAX_ORDERS_SIZE = 50;
    
    /**
     * The text form is "state+id", so state 0 with id "abc" gives "0+abc". Parsing splits at the
     * first '+', so the id keeps any later '+' characters.
     */
    private static final class OrderEntry {
    	final String id;
    	final int state;
    	final boolean isValid;
    	@Override
    	public String toString() {
    		return state + "+" + id;
    	}
    	public OrderEntry(String str) {
    		int index = str.indexOf('+');
    		// A token with no '+' or a non-numeric state becomes an invalid entry that loading
    		// skips.
    		if (index == -1) {
    			isValid = false;
    			state = -1;
    			id = "";
    		} else {
    			int state = -1;
    			String st = str.substring(0, index);
    			try {
    			  state = Integer.parseInt(st);
    			} catch(NumberFormatException nfe) {
    				AdtSocketBridgeClient.logCritical(nfe.toString());
    				isValid = false;
    				id = "";
    				this.state = -1;
    				return;
    			}
    			this.state = state;
        		this.id = str.substring(index+1);
        		isValid = true;
    		}
    	}
    	
    	public OrderEntry(int state, String id) {
    		this.id = id;
    		this.state = state;
    		this.isValid = true;
    	}
    	
    	@Override
    	public int hashCode() {
    		// Invalid entries all hash to 0 and equal nothing, not even themselves. Valid entries
    		// compare by text, so a parsed "0+x" equals new OrderEntry(0, "x").
    		return isValid ? toString().hashCode() : 0;
    	}
    	
    	@Override
    	public boolean equals(Object o) {
    		if (o instanceof OrderEntry) {
    			OrderEntry oe = (OrderEntry)o;
    			if (this.isValid && oe.isValid) {
    				return toString().equals(oe.toString());
    			} else {
    				return false;
    			}
    		} else {
    			return false;
    		}
    	}
    }
    
	public StorageController(Context context) {
		mStorage = context.getSharedPreferences("IAP", Context.MODE_PRIVATE);
	}
	
	public void addPendingAndroidOrder(String orderId, int purchaseState,
			String notificationId) {
		Set<OrderEntry> orders;
		if (mTempOrders.containsKey(notificationId)) {
			orders = mTempOrders.get(notificationId);
		} else {
			orders = new HashSet<OrderEntry>();
			mTempOrders.put(notificationId, orders);
		}
		
		orders.add(new OrderEntry(purchaseState, orderId));
	}
	
	public void confirmAndroidOrders(String[] notifications) {
		
		// Ids with no pending orders are skipped, but the stored copy is still rewritten from the
		// full confirmed set.
		for (int i=0; i<notifications.length; ++i) {
			Set<OrderEntry> orders = mTempOrders.get(notifications[i]);
			if (orders != null) {
				mConfirmedOrders.addAll(orders);
				mTempOrders.remove(notifications[i]);
			}
		}
		
		StringBuilder ordersStringBuilder = new StringBuilder();
		int counter = 0;
		ArrayList<String> ordersList = new ArrayList<String>();
		// HashSet order decides which orders share a chunk; only the chunk sizes are fixed.
		for (OrderEntry order : mConfirmedOrders) {
			if (order.isValid) {
				ordersStringBuilder.append(order.toString());
				ordersStringBuilder.append(' ');
				++counter;
				if (counter == MAX_ORDERS_SIZE) {
					counter = 0;
					ordersList.add(ordersStringBuilder.toString());
					ordersStringBuilder = new StringBuilder();
				}
			} else {
				AdtSocketBridgeClient.logCritical("Empty order");
			}
		}
		
		// Stores the final partial chunk; a count of 0 here means the last chunk was already full
		// and added.
		if (counter > 0) {
			ordersList.add(ordersStringBuilder.toString());
		}
		
		saveAndroidOrders(ordersList);
	}
	
	public boolean isAlreadyConfirmed(String orderId, int purchaseState) {
		OrderEntry oe = new OrderEntry(purchaseState, orderId);
		return mConfirmedOrders.contains(oe);
	}
	
	public void loadAndroidOrders() {
		mTempOrders = new HashMap<String, Set<OrderEntry>>();
		mConfirmedOrders = new HashSet<OrderEntry>();
		// A missing count reads as -1 and loads nothing. Java's split drops the trailing empty
		// token left by each chunk's final space.
		int ordersCountTemp = mStorage.getInt("ordersCount", -1) ;
		if (ordersCountTemp > 0) {
			for (int i=0; i<ordersCountTemp; ++i) {
				String[] orders = mStorage.getString("orders" + i, "").split(" ");
				for (int j=0; j<orders.length; ++j) {
					OrderEntry oe = new OrderEntry(orders[j]);
					if (oe.isValid) {
						mConfirmedOrders.add(oe);
					}
				}
			}
		}
		
		
	}
	
	private void saveAndroidOrders(List<String> ordersList) {
		SharedPreferences.Editor edit = mStorage.edit();
		
		// Keys left over from an earlier, larger save are not removed, but loading reads only up
		// to ordersCount.
		edit.putInt("ordersCount", ordersList.size());
		for (int i=0; i<ordersList.size(); ++i) {
			edit.putString("orders" + i, ordersList.get(i));
			AdtSocketBridgeClient.logInfo("Storing orders: " + ordersList.get(i));
		}
		
		edit.commit();
		
	}
	
    public void loadAmazonOffsets() {
    	// The stored offset falls back to mBeginningOffset, so setBeginningOffset must be called
    	// first for that default to take effect.
    	mPurchasesOffset = mStorage.getString("amazonPurchasesOffset", mBeginningOffset);
    	mRegisteredUser = mStorage.getString("amazonLastRegisteredUser", null);
    }
    
    public String getPurchasesOffset() {
        return mPurchasesOffset;
    }

    public void setPurchasesOffset(String purchasesOffset) {
        mPurchasesOffset = purchasesOffset;
    }
    
    public void setBeginningOffset(String offset) {
    	mBeginningOffset = offset;
    }
    
    public String getBeginningOffset() {
    	return mBeginningOffset;
    }
    
	public void saveAmazonOffsets() {
    	SharedPreferences.Editor edit = mStorage.edit();
    	edit.putString("amazonPurchasesOffset", mPurchasesOffset);
    	edit.putString("amazonLastRegisteredUser", mRegisteredUser);
    	edit.commit();
    }
    
    
	private void changeUser(String userId) {
		mRegisteredUser = userId;
		mPurchasesOffset = mBeginningOffset;
	}
	
	/**
	 * Returns true only if the stored user contains userId as a substring. Otherwise it records
	 * the new user and resets the offset to the beginning; the change is kept only after
	 * saveAmazonOffsets.
	 */
	public boolean isRegisteredUser(String userId) {
		boolean b = false;
		if (mRegisteredUser == null) {
			changeUser(userId);
		} else if (mRegisteredUser.contains(userId)){
			b = true;
		} else {
			changeUser(userId);
		}
		return b;
	}
}
