package com.kochava.androidshim;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * AIR native extension entry point for the Kochava tracker
 */
public class KochavaExtension implements FREExtension {

	/**
	 * Constructor - Requires no args
	 */
	public KochavaExtension() {
	}

	/**
	 * Create Context - Returns a FREContext reference
	 */

	@Override
	public final FREContext createContext(String contextType) {
		// Every call returns a fresh context and contextType is not read, so all context types
		// behave the same.
		return new KochavaExtensionContext();
	}

	/**
	 * Initialize
	 */

	@Override
	public final void initialize() {
	}

	/**
	 * Dispose
	 */

	@Override
	public final void dispose() {
	}

}
