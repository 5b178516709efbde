/*
 * Stand-in for the Adobe AIR runtime's FREObject (AIR Native Extension API): wraps a String, boolean or double.
 */
package com.adobe.fre;

public class FREObject {

    private final Object mValue;

    private FREObject(Object value) {
        mValue = value;
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(Boolean.valueOf(value));
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(Double.valueOf(value));
    }

    /**
     * A non-String value throws ClassCastException here, where AIR throws
     * FRETypeMismatchException.
     */
    public String getAsString() throws FREWrongThreadException {
        return (String) mValue;
    }

    public double getAsDouble() throws FREWrongThreadException {
        return ((Double) mValue).doubleValue();
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
