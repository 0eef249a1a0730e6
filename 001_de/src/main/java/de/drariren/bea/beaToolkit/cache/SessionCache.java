package de.drariren.bea.beaToolkit.cache;

import de.brak.bea.application.dto.rest.SessionKeyDTO;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.handler.RSAHandler;
import de.drariren.bea.beaToolkit.exceptions.BeaException;
import de.drariren.bea.beaToolkit.exceptions.BeaNoSessionException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains a map of {@link BeaCache} instances per sessionId.
 * 
 * A new cache for a sessionId can be created using
 * {@link #createNewCacheEntry(String, SessionKeyDTO, LocalCryptoInformation)}
 */
public final class SessionCache {

	/** The instance of this singleton */
	private static SessionCache instance = null;

	/**
	 * When true, createNewCacheEntry builds caches without crypto handlers and ignores the key and
	 * crypto information.
	 */
	private boolean testMode = false;

	/** The map of {@link BeaCache} instances per sessionId */
	private Map<String, SessionCacheEntry> cache;

	private SessionCache() {
		cache = new HashMap<>();
	}

	/**
	 * Created on the first call. Later calls return the same instance.
	 */
	public static SessionCache getInstance() {
		if (instance == null) {
			instance = new SessionCache();
		}
		return instance;
	}

	/**
	 * Sets testing mode
	 */
	public void setInTestMode() {
		this.testMode = true;
	}

	/**
	 * Removes a given session key from cache
	 * 
	 * @param sessionId Key to remove from cache
	 */
	public void remove(final String sessionId) {
		cache.remove(sessionId);
	}

	/**
	 * Clears the session cache
	 */
	public void clear() {
		cache.clear();
	}

	/**
	 * Stores a new cache instance (even for an existing key)
	 * 
	 * @param sessionId Corresponding sessionId for the cache instance
	 * @param cache     The cache instance to store
	 */
	public void put(final String sessionId, final BeaCache cache) {
		// Replaces any existing entry for this id and starts a fresh idle timer.
		this.cache.put(sessionId, new SessionCacheEntry(cache));
	}

	/**
	 * 
	 * @param sessionId the current sessionId for which the cache is requested
	 * @return The stored {@link BeaCache} instance for the given sessionId
	 * @throws BeaException Thrown if:
	 * 
	 *                      <ul>
	 *                      <li>No session for a sessionId has been initialized</li>
	 *                      </ul>
	 */
	public BeaCache get(final String sessionId) throws BeaException {
		// Sessions idle over 24 hours are purged first, so an expired session fails the lookup
		// below even though it was still stored.
		checkExpiration();

		final SessionCacheEntry sessionCacheEntry = cache.get(sessionId);

		if (sessionCacheEntry == null) {
			throw new BeaNoSessionException("No session for sessionId=" + sessionId);
		}

		// Every successful lookup resets the idle timer.
		sessionCacheEntry.refreshActivity();
		return sessionCacheEntry.getCache();
	}

	/**
	 * Creates and stores a new cache entry for the session. The crypto handlers
	 * of the {@link BeaCache} are initialized, using local dialogs if needed.
	 * 
	 * @param sessionId the current session id recognized by the bea server
	 * @param sessionKeyDTO
	 * @throws BeaException Thrown if the initialization of the crypto handlers
	 *                      failed
	 */
	public SessionCacheEntry createNewCacheEntry(String sessionId, SessionKeyDTO sessionKeyDTO,
			LocalCryptoInformation cryptoInformation) throws BeaException {
		return createNewCacheEntry(sessionId, sessionKeyDTO, cryptoInformation, true);
	}

	public SessionCacheEntry createNewCacheEntry(String sessionId, SessionKeyDTO sessionKeyDTO,
			LocalCryptoInformation cryptoInformation, boolean useLocalDialogs) throws BeaException {
		SessionCacheEntry sessionCacheEntry = null;
		if (testMode) {
			sessionCacheEntry = new SessionCacheEntry(new BeaCache(sessionId, (RSAHandler) null, null));
		} else {
			sessionCacheEntry = new SessionCacheEntry(
					new BeaCache(sessionId, sessionKeyDTO, cryptoInformation, useLocalDialogs));
		}

		// Stored only after the BeaCache constructor returns. If crypto initialisation throws, any
		// previous entry for this id is unchanged.
		cache.put(sessionId, sessionCacheEntry);
		return sessionCacheEntry;
	}

	/**
	 * Returns the cache entry for the session. If none exists yet, a new entry
	 * without crypto handlers is created and stored.
	 * 
	 * @param sessionId the current session id recognized by the bea server
	 * @throws BeaException
	 */
	public SessionCacheEntry produceSimpleCacheEntry(String sessionId) throws BeaException {
		// Neither purges expired sessions nor refreshes activity. An existing entry is returned as
		// is, with or without crypto handlers.
		SessionCacheEntry sessionCacheEntry = cache.get(sessionId);

		if (sessionCacheEntry == null) {
			sessionCacheEntry = new SessionCacheEntry(new BeaCache(sessionId, (RSAHandler) null, null));
			cache.put(sessionId, sessionCacheEntry);
		}
		return sessionCacheEntry;
	}

	private void checkExpiration() {
		final Iterator<Map.Entry<String, SessionCacheEntry>> i = cache.entrySet().iterator();
		while (i.hasNext()) {
			// Idle time in seconds. 86400 s is 24 hours, so an entry last active 90,000,000 ms ago
			// (90,000 s) is removed.
			double delta = (System.currentTimeMillis() - i.next().getValue().getLastActivity()) / 1000.0;
			if (delta > 86400.0) {
				// Removing through the iterator avoids ConcurrentModificationException while
				// iterating.
				i.remove();
			}
		}
	}
}
