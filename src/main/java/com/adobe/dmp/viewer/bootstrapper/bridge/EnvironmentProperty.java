/*
 * Abstract property with a string setter that reports a Boolean result and an untyped getter.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge;

public abstract class EnvironmentProperty {
	
	public abstract Boolean set(String value);
	public abstract Object get();

}
