/*
 * Builds random strings from 62 letters and digits, each picked uniformly by a SecureRandom index;
 * the static block fills the table before any call to next.
 */
package com.zentezo.community.auth.codec;

import java.security.SecureRandom;
import java.util.Random;

public class RndString {
	static char chars[];
	static {
		chars = new char[62];
		int i = chars.length;
		for(char c='A';c<='Z';c++) {
			// Filled from the end, so digits come first; the order does not change the odds.
			chars[--i] = c;
		}
		for(char c='a';c<='z';c++) {
			chars[--i] = c;
		}
		for(char c='0';c<='9';c++) {
			chars[--i] = c;
		}
		rnd = new SecureRandom();
	}
	
	static Random rnd;
	public static String next() {
		return next(8);
	}
	
	public static String next(int len) {
		StringBuffer sb = new StringBuffer();
		while(len-- > 0) {
			sb.append(chars[rnd.nextInt(chars.length)]);
		}
		return sb.toString();
	}
}
