// Stand-in for the Kochava SDK's deep link listener (the SDK is an ad-tracking service: not rebuilt).
package com.kochava.base;

public interface DeeplinkProcessedListener {

	void onDeeplinkProcessed(Deeplink deeplink);
}
