// Stand-in for the AIR runtime's FREFunction (the host program is not rebuilt): a context's function
// that AIR calls by name.
package com.adobe.fre;

public interface FREFunction {

    FREObject call(FREContext context, FREObject[] args);
}
