// Stand-in for the AdMob SDK, which no registry here serves: a request that asks for nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		/** No ad is ever asked for, so test devices need no marking. */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
