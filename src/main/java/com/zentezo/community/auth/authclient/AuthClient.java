/*
 * Validates an authentication token of the form
 * rndStr|pubkeyVersion|authInfoVersion|expireTime|sig and returns the AuthInfo it carries.
 * authenticate parses the clear parts and loads and caches an RsaDecrypter for the key file named
 * by the version. It then decodes the signature and decrypts it through toDecrypt, parses the
 * result with AuthInfo.fromString, and checks that the clear random string and expire time match
 * the decrypted ones and that the token has not expired. Every failure is reported as an
 * AuthErrorException carrying an AuthErrorCode value.
 */
package com.zentezo.community.auth.authclient;

import com.zentezo.community.auth.AuthInfo;
import com.zentezo.community.auth.codec.WBase64;
import com.zentezo.community.auth.crypto.RsaDecrypter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 用户身份认证客户端
 * 
 */
public class AuthClient {

	private static final Logger logger = Logger.getLogger(AuthClient.class);

	/**
	 * 公钥目录
	 */
	public static final String KEY_PUBKEY_DIR = "pubkeyDir";

	/**
	 *  认证信息由几个部分组成
	 */
	static int PART_COUNT = 5;

	/**
	 * 公钥前缀
	 */
	static String pubKeyFilePrefix = "auth-pub-v";

	/**
	 * 公钥扩展名
	 */
	static String pubKeyFileExt = ".der";

	
	/**
	 * Checked once in the constructor; key file names are resolved against this directory.
	 */
	File pubkeyDir;
	/**
	 * Cache of RsaDecrypter by key file name, shared by all calls to authenticate, so a key file
	 * already loaded is not read again.
	 */
	Map rsaMap;

	public AuthClient(Properties props) throws AuthErrorException {
		String pubkeyDirStr = props.getProperty(KEY_PUBKEY_DIR);
		// A missing pubkeyDir property makes new File throw NullPointerException before the
		// directory check runs.
		pubkeyDir = new File(pubkeyDirStr);
		if (!pubkeyDir.exists() || !pubkeyDir.isDirectory() || !pubkeyDir.canRead()) {
			throw new AuthErrorException(AuthErrorCode.INVALID_PUBKEY_DIRECTORY,
					pubkeyDir.getAbsolutePath());
		}

		rsaMap = Collections.synchronizedMap(new HashMap());
	}

	/**
	 * 认证操作。
	 * 
	 * @param authToken
	 *            认证的令牌
	 * @return 认证信息
	 * @throws AuthErrorException
	 *             认证错误
	 */
	public AuthInfo authenticate(String authToken) throws AuthErrorException {
		if (authToken == null) {
			logger.error("Auth token is null");
			throw new AuthErrorException(AuthErrorCode.BAD_AUTH_TOKEN);
		}

		String[] parts = authToken.split("\\|");
		// Exactly five parts are required; String.split drops trailing empty parts, so a token
		// ending in '|' is rejected.
		if (parts.length != PART_COUNT) {
			logger.error("Invalid token, part count " + parts.length);
			throw new AuthErrorException(AuthErrorCode.BAD_AUTH_TOKEN);
		}

		String rndStr = parts[0];
		int pubkeyVersion = 0;
		try {
			pubkeyVersion = Integer.parseInt(parts[1]);
		} catch (Exception e) {
			logger.error("Invalid pubkey version, " + parts[1]);
			throw new AuthErrorException(AuthErrorCode.BAD_AUTH_TOKEN);
		}
		int authInfoVersion = AuthInfo.FORMAT_VERSION;
		try {
			authInfoVersion = Integer.parseInt(parts[2]);
		} catch (Exception e) {
			logger.error("Invalid authInfo version, " + parts[2]);
			throw new AuthErrorException(AuthErrorCode.BAD_AUTH_TOKEN);
		}
		long expireTime = 0;
		try {
			expireTime = Long.parseLong(parts[3]);
		} catch (Exception e) {
			logger.error("Invalid expire time, " + parts[3]);
			throw new AuthErrorException(AuthErrorCode.BAD_AUTH_TOKEN);
		}
		String authSig = parts[4];

		// Version 3, for example, selects auth-pub-v3.der inside pubkeyDir.
		String pubkeyName = pubKeyFilePrefix + pubkeyVersion + pubKeyFileExt;
		RsaDecrypter decrypter = (RsaDecrypter) rsaMap.get(pubkeyName);
		if (decrypter == null) {
			File f = new File(pubkeyDir, pubkeyName);
			if (!f.exists() || !f.isFile() || !f.canRead()) {
				logger.error("Invalid pubkey file, " + f.getAbsolutePath());
				throw new AuthErrorException(AuthErrorCode.INVALID_PUBKEY_FILE, f.getAbsolutePath());
			}
			byte[] pubkeyBuf = new byte[(int) f.length()];
			InputStream is = null;
			try {
				is = new FileInputStream(f);
				is.read(pubkeyBuf);

				decrypter = new RsaDecrypter(pubkeyBuf);
				// Cached only after the decrypter is built, so a file that fails to load is tried
				// again on the next call.
				rsaMap.put(pubkeyName, decrypter);
			} catch (Exception e) {
				logger.error("Read pubkey error, " + f.getAbsolutePath(), e);
				throw new AuthErrorException(AuthErrorCode.READ_PUBKEY_ERROR, "Read pubkey error, "
						+ f.getAbsolutePath(), e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// Ignore
						e.printStackTrace();
					}
				}
			}
		}

		// 验证签名和解密
		String authInfoStr = null;
		try {
			// BASE64解码
			byte[] buf = WBase64.decode(authSig);
			// 解密
			buf = toDecrypt(decrypter, buf);
			// The decrypted bytes are read with the platform default charset; any failure from
			// decoding, decrypting or this conversion becomes VERIFY_SIG_ERROR.
			authInfoStr = new String(buf);
		} catch (Exception e) {
			logger.error("Verify sig error.", e);
			throw new AuthErrorException(AuthErrorCode.VERIFY_SIG_ERROR);
		}

		AuthInfo authInfo = AuthInfo.fromString(authInfoStr, authInfoVersion);
		if (authInfo == null) {
			String str = "Invalid auth info, " + authInfoStr + " version:" + authInfoVersion;
			logger.error(str);
			throw new AuthErrorException(AuthErrorCode.INVALID_AUTHINFO, str);
		}

		// The clear random string and expire time must equal those inside the decrypted record, so
		// changing either clear part of the token fails here.
		if (!rndStr.equals(authInfo.getRndStr())) {
			logger.error("Random string is not same.");
			throw new AuthErrorException(AuthErrorCode.INVALID_AUTHINFO,
					"Random string is not same.");
		}

		if (expireTime != authInfo.getExpireTime()) {
			logger.error("Expire time is not same.");
			throw new AuthErrorException(AuthErrorCode.INVALID_AUTHINFO,
					"Expire time is not same.");
		}

		// expireTime is compared with milliseconds since the epoch; with expireTime 1000 and a
		// current time of 2000 the token is rejected as EXPIRED_TOKEN.
		if (expireTime < System.currentTimeMillis()) {
			logger.error("Token is expired.");
			throw new AuthErrorException(AuthErrorCode.EXPIRED_TOKEN);
		}

		return authInfo;
	}

	/*
	 * 解密
	 */
	protected byte[] toDecrypt(RsaDecrypter decrypter, byte[] buf) throws Exception {
		// Subclasses override this step; AuthClient14 post-processes the decrypted bytes.
		return decrypter.decrypt(buf);
	}
}
