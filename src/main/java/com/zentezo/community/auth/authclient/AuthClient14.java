/*
 * Authentication client that registers the BouncyCastle provider when the class loads and removes
 * leading 0x00, 0x01 and 0xFF bytes from decrypted data before AuthInfo parsing.
 */
package com.zentezo.community.auth.authclient;

import com.zentezo.community.auth.crypto.RsaDecrypter;

import java.security.Security;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 用于在Java1.4上使用的用户身份认证客户端
 * 
 */
public class AuthClient14 extends AuthClient {

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	public AuthClient14(Properties props) {
		super(props);
	}

	/**
	 * 解密/验证 
	 * 
	 */
	protected byte[] toDecrypt(RsaDecrypter decrypter, byte[] buf) throws Exception {

		buf = decrypter.decrypt(buf);
		int c = 0;
		// The bytes are skipped in any order; for 00 01 FF FF 00 followed by the text u1 the scan
		// stops at index 5 and only u1 is returned.
		while (c < buf.length && (buf[c] == 0 || buf[c] == 1 || buf[c] == -1)) {
			c++;
		}
		if (c >= buf.length) {
			throw new IllegalArgumentException("No auth info in decrypted data");
		}
		byte[] rightBuf = new byte[buf.length - c];
		System.arraycopy(buf, c, rightBuf, 0, rightBuf.length);

		return rightBuf;
	}
}
