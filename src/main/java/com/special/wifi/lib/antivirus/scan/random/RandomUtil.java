package com.special.wifi.lib.antivirus.scan.random;

import java.util.Random;

public class RandomUtil {
	public static int randomInt(int min ,int max) {
		 // nextInt throws when max < min. With min=1 and max=6, nextInt gives 0..5, so the result
		 // is 1..6.
		 return new Random().nextInt(max - min + 1) + min;
	}
}
