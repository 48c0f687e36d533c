/*
 * Reads a whole file into a JSONObject, given either a File or a path string; any failure yields
 * null.
 */
package com.drarivik.cloudconfig.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class JsonFileReader {
	
	public static JSONObject readJsonFile(File srcFile) {
		if(srcFile == null){
			return null;
		}
		FileReader fr = null;
		BufferedReader br = null;
		JSONObject dataJson = null;
		try {
			StringBuffer sbContent = new StringBuffer();
			fr = new FileReader(srcFile);
			br = new BufferedReader(fr);
			String line = null;
			// readLine drops line terminators, so lines are joined directly: a file holding {"a":
			// on one line and 1} on the next becomes {"a":1}.
			while ((line = br.readLine()) != null) {
				sbContent.append(line);
			}
			// An empty file leaves dataJson null, and a missing file or malformed JSON throws an
			// exception that is swallowed below, which also returns null.
			if (sbContent.length() > 0) {
				dataJson = new JSONObject(sbContent.toString());
			}
		} catch (Exception e) {
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return dataJson;
	}

	public static JSONObject readJsonFilePath(String filePath) {
		if ( TextUtils.isEmpty(filePath) ) {
			return null;
		}
		File srcFile = new File(filePath);
		return readJsonFile(srcFile);
	}
}
