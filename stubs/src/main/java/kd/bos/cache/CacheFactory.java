/*
 * Stand-in for the host's cache factory: one cache per region name.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, DistributeSessionlessCache> caches = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /**
     * Each region's cache here is a plain map held only in this process and kept for as long as it
     * runs, unlike the host's distributed cache, whose entries are shared between server nodes.
     */
    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return caches.computeIfAbsent(region, key -> new DistributeSessionlessCache());
    }
}
