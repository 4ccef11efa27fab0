// Stand-in for the Kochava SDK's attribution listener (the SDK is an ad-tracking service: not rebuilt).
package com.kochava.base;

public interface AttributionUpdateListener {

	void onAttributionUpdated(String attribution);
}
