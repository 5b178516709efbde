/*
 * Stand-in for the Adobe AIR runtime's FREWrongThreadException (AIR Native Extension API).
 */
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
    public FREWrongThreadException(String message) {
        super(message);
    }
}
