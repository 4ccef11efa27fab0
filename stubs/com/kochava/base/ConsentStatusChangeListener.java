// Stand-in for the Kochava SDK's consent listener (the SDK is an ad-tracking service: not rebuilt).
package com.kochava.base;

public interface ConsentStatusChangeListener {

	void onConsentStatusChange();
}
