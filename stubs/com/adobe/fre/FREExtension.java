// Stand-in for the AIR runtime's FREExtension (the host program is not rebuilt): the initializer
// that AIR loads by its class name, with only the members that the extensions implement.
package com.adobe.fre;

public interface FREExtension {

    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
