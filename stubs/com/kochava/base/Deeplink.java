// Stand-in for the Kochava SDK's processed deep link (the SDK is an ad-tracking service: not rebuilt):
// its JSON holds the destination and empty raw data.
package com.kochava.base;

import org.json.JSONException;
import org.json.JSONObject;

public final class Deeplink {

	private final String destination;

	Deeplink(final String destination) {
		this.destination = destination;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject()
				.put("destination", this.destination)
				.put("raw", new JSONObject());
	}
}
