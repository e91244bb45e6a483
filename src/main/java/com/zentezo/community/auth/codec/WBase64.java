package com.zentezo.community.auth.codec;

import java.util.Base64;

/**
 * 标准BASE64编解码（RFC 4648字母表，'='补齐）
 * 
 */
public class WBase64 {

	/**
	 * BASE64解码
	 * 
	 * @param str BASE64字串
	 * @return 解码后的字节
	 * @throws IllegalArgumentException 字串不是合法的BASE64
	 */
	public static byte[] decode(String str) {
		return Base64.getDecoder().decode(str);
	}
}
