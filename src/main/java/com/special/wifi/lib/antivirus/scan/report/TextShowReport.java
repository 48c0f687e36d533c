/*
 * Builds a fresh InfocRecord for the text-show event on each call, sets its show_ byte and reports
 * it.
 */
package com.special.wifi.lib.antivirus.scan.report;

import com.special.kinfoc.InfocRecord;

public class TextShowReport extends InfocRecord {
	
	private TextShowReport() {
		super("cm_cn_majia_wifi_text_show");
	}
	
	public static void report(byte show_) {
		TextShowReport instance = new TextShowReport();
		instance.putByte("show_", show_);
		instance.report();
	}
}
