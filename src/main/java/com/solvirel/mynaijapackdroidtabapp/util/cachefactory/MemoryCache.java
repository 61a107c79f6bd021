package com.solvirel.mynaijapackdroidtabapp.util.cachefactory;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps fetched images in memory by their address; ImageLoader's worker threads share it.
 */
public class MemoryCache {
	/**
	 * Each get, put and clear is atomic across threads. Nothing is evicted: entries stay until
	 * clear.
	 */
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	public void clear() {
		cache.clear();
	}
}
