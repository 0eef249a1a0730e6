/*
 * Pairs a BeaCache with the epoch-millisecond time of its last use, set on creation and renewed by
 * SessionCache.get, whose expiry check reads it.
 */
package de.drariren.bea.beaToolkit.cache;

class SessionCacheEntry
{

  private final BeaCache cache;

  private Long lastActivity;

  public SessionCacheEntry(BeaCache cache)
  {
    this.cache = cache;
    this.lastActivity = System.currentTimeMillis();
  }

  public BeaCache getCache()
  {
    return cache;
  }

  public Long getLastActivity()
  {
    return lastActivity;
  }

  public void refreshActivity()
  {
    this.lastActivity = System.currentTimeMillis();
  }

}
