/*
 * Stand-in for the Adobe AIR runtime's FREExtension (AIR Native Extension API): the host loads the
 * extension, initializes it and asks it for contexts by name.
 */
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
