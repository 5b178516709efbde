/*
 * Holds one analytics event as parsed from JSON, with eVars keyed by number, and renders it as a
 * readable string for logging.
 */
package com.adobe.dmp.viewer.analytics;

import java.util.Hashtable;

public class AnalyticsBaseEvent {

	public Boolean isContent;
	public String pageName;
	public String pageURL;
	public String products;
	public String events;
	
	public Hashtable<Integer, String> eVars = new Hashtable<Integer, String>();
	
	public static final String isContentString = "isContent";
	public static final String pageNameString = "pageName";
	public static final String pageURLString = "pageURL";
	public static final String productsString = "products";
	public static final String eventsString = "events";
	public static final String customVarsString = "customVars";
	
	public String toString() {
		String out = "{";
		
		out += isContentString + " : " + isContent.toString() + ", ";
		out += pageNameString + " : " + pageName + ", ";
		out += pageURLString + " : " + pageURL + ", ";
		out += productsString + " : " + products + ", ";
		out += eventsString + " : " + events + ", ";
		
		out += customVarsString + " : ";
		out +=" ";
		int i = 1;
		// Only keys 1 to 75 are printed, in ascending order. With eVars {1:"A", 26:"B"} the tail
		// reads "customVars :  , eVar1 : A, eVar26 : B }".
		while (i <= OmnitureAnalyticsTracker.MAX_EVAR_NUMBER ) {
			if (eVars.containsKey(i) ) {
				out += ", eVar" + i + " : " + eVars.get(i);
			}
			i++;
		}
		
		out += " }";
		return out;
	}
}
