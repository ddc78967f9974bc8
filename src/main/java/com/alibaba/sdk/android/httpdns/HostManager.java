/*
 * Caches resolved host entries in memory and persists them through PersistenceStorage as one text
 * value. saveToStorage writes each cached HostObject that has an IP back-to-back with Java
 * serialization, Base64-encodes the bytes and stores the string. loadFromStorage reverses this: it
 * clears the map, reads objects until the bytes run out, and drops entries that are stale. A
 * separate sorted set tracks host names but is neither saved nor loaded. The one instance is built
 * during class initialization, and its constructor fills the static fields.
 */
package com.alibaba.sdk.android.httpdns;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 域名管理类，用于管理域名的 HostObject 和 HostName 做持久化
 */

class HostManager {

    private static HostManager instance = new HostManager();

    static HostManager getInstance() {
        return instance;
    }

    /**
     * These statics have no initializers, so the values the constructor assigns while building the
     * instance are kept; giving them an initializer would overwrite those values after the
     * constructor runs.
     */
    private static ConcurrentMap<String, HostObject> hostObjects;
    private static ConcurrentSkipListSet<String> hostNames;
    private static PersistenceStorage persistenceStorage;

    private HostManager() {
        hostObjects = new ConcurrentHashMap<>();
        hostNames = new ConcurrentSkipListSet<>();
        persistenceStorage = PersistenceStorage.getInstance();
    }

    void putHostObject(String hostName, HostObject hostObject) {
        hostObjects.put(hostName, hostObject);
    }

    HostObject getHostObject(String hostName) {
        return hostObjects.get(hostName);
    }

    boolean containsHostName(String hostName) {
        return hostNames.contains(hostName);
    }

    void addHostName(String hostName) {
        hostNames.add(hostName);
    }

    void removeHostName(String hostName) {
        hostNames.remove(hostName);
    }

    boolean saveToStorage() {
        boolean saved = false;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            for (Map.Entry<String, HostObject> entry : hostObjects.entrySet()) {
                HostObject hostObject = entry.getValue();
                // Hosts that resolved to no address are left out of the saved data.
                if (hostObject.getIp() != null) {
                    oos.writeObject(hostObject);
                }
            }

            oos.flush();
            // The storage holds strings, so the binary stream is turned into Base64 text.
            String encodedStr = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            saved = persistenceStorage.saveResult(encodedStr);
        } catch (Exception e) {
            HttpDnsLog.a(e);
        }

        return saved;
    }

    void loadFromStorage() {
        String storedResult = persistenceStorage.getStoredResult();
        if (storedResult == null || storedResult == "") {
            return;
        }

        try {
            // The map is cleared before decoding, so if the stream fails partway only the objects
            // read before the failure remain.
            hostObjects.clear();

            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(storedResult, Base64.DEFAULT));
            ObjectInputStream ois = new ObjectInputStream(bis);
            // Seconds, matching the unit of the query time recorded by HostObject.
            long currentTime = System.currentTimeMillis() / 1000;

            while (bis.available() > 0) {
                HostObject hostObject = (HostObject) ois.readObject();

                // An entry is dropped only when it is older than HOST_EXPIRE_MS and its TTL has
                // also run out. Example: query time 1000, TTL 600, now 200000 gives an age of
                // 199000000 ms, above 172800000, and 1600 < 200000, so it is skipped; an hour-old
                // entry with an expired TTL is kept.
                if ((currentTime - hostObject.getQueryTime()) * 1000 > HttpDnsConfig.HOST_EXPIRE_MS
                        && (hostObject.getQueryTime() + hostObject.getTtl()) < currentTime) {
                    continue;
                }

                hostObjects.put(hostObject.getHostName(), hostObject);
            }
        } catch (Exception e) {
            HttpDnsLog.a(e);
        }
    }

    int getHostCount() {
        return hostObjects.size();
    }
}
