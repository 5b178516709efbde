/*
 * Stand-in for the Adobe AIR runtime's FREFunction (AIR Native Extension API): the host calls it by name.
 */
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
