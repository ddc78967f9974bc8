// Stand-in for the yjf offer wall SDK's ad state table: ad id to its download state.
package com.lorririo.yjf.core;

import com.lorririo.yjf.sdk.download.AdStateHolder;

import java.util.Hashtable;

public class AdCache {
    public static Hashtable<String, AdStateHolder> adStates = new Hashtable<String, AdStateHolder>();
}
