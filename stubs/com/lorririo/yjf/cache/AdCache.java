// Stand-in for the yjf offer wall SDK's download cache: ad id to its download state.
package com.lorririo.yjf.cache;

import com.lorririo.yjf.sdk.download.AdStateHolder;

import java.util.Hashtable;

public class AdCache {
    public static Hashtable<String, AdStateHolder> cache = new Hashtable<String, AdStateHolder>();
}
