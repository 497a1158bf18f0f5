package com.yourcompany.internal;

public class FeatureFlags {

	public static FeatureFlags instance;

	public boolean deepLinkColdStartShowEnabled = false;

	public FeatureFlags() {
	}

	/**
	 * Created on the first call and reused after that. deepLinkColdStartShowEnabled starts false.
	 */
	public static FeatureFlags getInstance() {
		if (instance == null) {
			instance = new FeatureFlags();
		}
		return instance;
	}

} // End of FeatureFlags
