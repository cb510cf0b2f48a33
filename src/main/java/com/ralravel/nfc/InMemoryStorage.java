/*
 * A process-wide string map through which the React module and the NFC APDU service share the
 * virtual key. Its contents live only in memory.
 */
package com.ralravel.nfc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryStorage {

    private Map<String, String> map = new ConcurrentHashMap<String, String>();

    public void set(String key, String value) {
        map.put(key, value);
    }

    public String get(String key) {
        return map.get(key);
    }

    public void clear(String key) {
        map.remove(key);
    }

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static InMemoryStorage instance;
    public static InMemoryStorage getInstance() {
        if (instance == null) {
            instance = new InMemoryStorage();
        }

        return instance;
    }
}
