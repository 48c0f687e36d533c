package com.alterel.util;

import com.alterel.cleancloud.core.base.PathMapper;

import java.io.File;
import java.util.ArrayList;

public class DirLooper {
	
	/**
	 * Returns null both when the native listing fails and when no entry passes the filter, never
	 * an empty array. A null filter keeps every entry.
	 */
	public static File[] listFiles(File dir, final PathMapper.Filter filter) {
		File[] files = null;
		String nameList[] = listFiles(dir);
		if(nameList == null) {
			files = null;
		}
		else {
			ArrayList<File> list = new ArrayList<File>();
			for(String name:nameList) {
				File child = new File(dir, name);
				if(filter == null || filter.accept(child)) {
					list.add(child);
				}
			}
			if(!list.isEmpty()) {
				files = list.toArray(new File[list.size()]);
			}
		}
		return files;
	}

	/**
	 * The names of the entries of dir (the listing the dir-reader library gave, read in Java);
	 * null when dir cannot be listed.
	 */
	public static String[] listFiles(File dir) {
		return dir == null ? null : dir.list();
	}
}
