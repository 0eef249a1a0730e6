package de.drariren.bea.beaToolkit.cache;

class SessionCacheEntry {

	/** The cache of bea keys for the given session */
	final private BeaCache cache;

	/**
	 * Epoch milliseconds of creation or last refresh. SessionCache compares it against its 24-hour
	 * idle limit.
	 */
	private Long lastActivity;

	SessionCacheEntry(BeaCache cache) {
		super();
		this.cache = cache;
		lastActivity = System.currentTimeMillis();
	}

	public BeaCache getCache() {
		return cache;
	}

	public Long getLastActivity() {
		return lastActivity;
	}

	public void refreshActivity() {
		lastActivity = System.currentTimeMillis();
	}
}
