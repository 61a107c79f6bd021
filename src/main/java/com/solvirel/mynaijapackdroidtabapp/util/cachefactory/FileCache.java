package com.solvirel.mynaijapackdroidtabapp.util.cachefactory;

import android.content.Context;

import java.io.File;

/**
 * Keeps fetched images as files in the app's cache folder, each named from its address.
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getFile(String url) {
		// The name is the decimal hashCode of the address. For example, "a" becomes file "97". Two
		// addresses with equal hashes share one file.
		String fileName = String.valueOf(url.hashCode());
		return new File(cacheDir, fileName);
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		// listFiles gives null when the folder is gone or unreadable.
		if (files == null) {
			return;
		}
		// Only plain files and empty folders are deleted. A non-empty subfolder stays.
		for (File f : files) {
			f.delete();
		}
	}
}
