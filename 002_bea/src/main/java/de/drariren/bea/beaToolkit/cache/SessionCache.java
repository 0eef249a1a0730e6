/*
 * Maps session ids to their BeaCache, each wrapped with a last-activity time. Every get first
 * drops sessions idle for more than a day, then throws BeaNoSessionException for an unknown id or
 * refreshes the found session's time. In test mode, new entries get a BeaCache without crypto
 * handlers.
 */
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
 * Verwaltet alle im Cache befindliche BeaCaches und die dazugehörigen SessionKeys und AESHandler
 * 
 */
public final class SessionCache
{
  private boolean testMode = false;

  private Map<String, SessionCacheEntry> cache = new HashMap<>();

  private static SessionCache instance = null;

  private SessionCache()
  {
    super();
  }

  public static SessionCache getInstance()
  {
    // Created lazily on the first call and shared by all later callers.
    if (instance == null)
    {
      instance = new SessionCache();
    }
    return instance;
  }

  public void setInTestMode()
  {
    testMode = true;
  }

  public void remove(String sessionId)
  {
    cache.remove(sessionId);
  }

  public void clear()
  {
    cache.clear();
  }

  public void put(String sessionId, BeaCache cache)
  {
    // Replaces any entry for the id and restarts its idle time.
    this.cache.put(sessionId, new SessionCacheEntry(cache));
  }

  public BeaCache get(final String sessionId)
      throws BeaException
  {
    checkExpiration();

    SessionCacheEntry sessionCacheEntry = cache.get(sessionId);

    if (sessionCacheEntry == null)
    {
      throw new BeaNoSessionException("No session for sessionId=" + sessionId);
    }

    sessionCacheEntry.refreshActivity();

    return sessionCacheEntry.getCache();

  }

  public SessionCacheEntry createNewCacheEntry(final String sessionId, final SessionKeyDTO sessionKeyDTO, final LocalCryptoInformation cryptoInformation)
      throws BeaException
  {
    SessionCacheEntry sessionCacheEntry = null;
    if (testMode)
    {
      // The RSAHandler cast selects the test constructor, so no dialog or key decryption takes
      // place.
      sessionCacheEntry = new SessionCacheEntry(new BeaCache(sessionId, (RSAHandler) null, null));
    } else
    {
      // The BeaCache constructor runs the crypto setup, which may open dialogs and throw before
      // anything is stored.
      sessionCacheEntry = new SessionCacheEntry(new BeaCache(sessionId, sessionKeyDTO, cryptoInformation));
    }
    
    // add cache-entry to cache
    cache.put(sessionId, sessionCacheEntry);

    return sessionCacheEntry;

  }

  /**
   * removes all session for which the last update is more then 24 hours before
   */
  private void checkExpiration()
  {
    Iterator<Map.Entry<String, SessionCacheEntry>> i = cache.entrySet().iterator();

    while (i.hasNext())
    {
      // more then 24 hours => max 1 day
      double delta = (System.currentTimeMillis() - i.next().getValue().getLastActivity()) / 1000d;
      // Example: an entry last active 90,000,000 ms ago gives 90000 seconds, above 86400 (24
      // hours), and is removed through the iterator, which avoids a
      // ConcurrentModificationException.
      if (delta > 86400.0)
      {
        i.remove();
      }
    }

  }

}
