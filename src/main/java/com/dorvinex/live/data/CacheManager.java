/*
 * Keeps a process-wide key-to-object cache in a lazily created singleton. The cache is an
 * insertion-ordered map capped at five entries. reset clears and drops the current instance, and
 * the next getInstance builds a fresh one with an empty map.
 */
package com.dorvinex.live.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache Management class
 */
public class CacheManager {
    static CacheManager instance;
    // We are going to use HashMap to store the key-> value pairs
    private MyHashMap cache = new MyHashMap ( 5 );

    // Private constructor.
    private CacheManager() {
    }

    public static void reset(){
        if (instance != null){
            instance.cache.clear();
            instance.cache = null;
        }
        instance = null;
    }

    public static CacheManager getInstance() {
        if ( null == instance ) {
            instance = new CacheManager ();
        }
        return instance;
    }

    public void put(String key, Object value) {
        this.cache.put ( key, value );
    }

    public Object get(String key) {
        if ( cache != null ) {
            return this.cache.get ( key );
        }
        return null;
    }

    private class MyHashMap<K, V> extends LinkedHashMap<K, V> {
        private final int maxSize;

        public MyHashMap (final int maxSize) {
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry (final Map.Entry<K, V> eldest) {
            return this.size () > this.maxSize;
        }

    }

}
