/*
 * Reports show and click events for the security-home record, creating a new record on each call.
 * Each method fills its own byte field and writes 0 into the other, so every row carries show_,
 * click_ and from_.
 */
package com.special.wifi.lib.antivirus.scan.report;

import com.special.kinfoc.InfocRecord;

public class SecurityHomeReport extends InfocRecord {
	
	private SecurityHomeReport() {
		super("cm_cn_majia_wifi_security_home_show");
	}
	
	public static void reportShow(int from_, byte show_) {
		SecurityHomeReport instance = new SecurityHomeReport();
		instance.putByte("show_", show_);
		instance.putInt("click_", 0);
		instance.putInt("from_", from_);
		instance.report();
	}
	
	public static void reportClick(int from_, byte click_) {
		SecurityHomeReport instance = new SecurityHomeReport();
		instance.putInt("show_", 0);
		instance.putByte("click_", click_);
		instance.putInt("from_", from_);
		instance.report();
	}
}
