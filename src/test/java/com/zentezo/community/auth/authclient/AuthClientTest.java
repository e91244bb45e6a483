/*
 * Tests AuthClient.authenticate against tokens signed here the way a login service would sign
 * them. It checks the returned AuthInfo and the AuthErrorCode of each failure. One shared 1024-bit
 * RSA key pair signs the tokens, and each test writes the public half into a fresh temporary
 * directory as auth-pub-v1.der. Failure cases take a valid token and swap one pipe-separated
 * field, so each case isolates one check.
 */
package com.zentezo.community.auth.authclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zentezo.community.auth.AuthInfo;
import com.zentezo.community.auth.crypto.RsaEncrypter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AuthClientTest {

	public static final KeyPair KEYS = newKeyPair();
	/**
	 * Set once, an hour ahead, when the class loads; tokens using it stay unexpired only if the
	 * tests finish within that hour.
	 */
	static final long EXPIRE = System.currentTimeMillis() + 3600 * 1000L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static KeyPair newKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 公钥目录：KEYS的公钥写为 auth-pub-v1.der
	 */
	public static File pubkeyDir(TemporaryFolder tmp) throws IOException {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "auth-pub-v1.der").toPath(), KEYS.getPublic().getEncoded());
		return dir;
	}

	/**
	 * 像登录服务那样签发令牌：rndStr|1|1|expireTime|Base64(签名)
	 */
	public static String token(KeyPair keys, String uid, long expireTime) throws Exception {
		AuthInfo authInfo = new AuthInfo();
		authInfo.setUid(uid);
		authInfo.setMobile("13800000000");
		authInfo.setLoginTime(1000);
		authInfo.setExpireTime(expireTime);
		authInfo.setRndStr("rnd12345");
		// The AuthInfo string encrypted with the private key; the client is expected to recover it
		// with the public key and compare it with the token's fields.
		byte[] sig = new RsaEncrypter(keys.getPrivate().getEncoded()).encrypt(authInfo.toString()
				.getBytes());
		// The tests expect field 1 to pick the key file auth-pub-v<n>.der, so "1" matches the file
		// written by pubkeyDir.
		return "rnd12345|1|1|" + expireTime + "|" + Base64.getEncoder().encodeToString(sig);
	}

	static String replacePart(String token, int index, String value) {
		// The pipe is escaped because split takes a regex; Base64 output has no '|', so the
		// signature stays field 4.
		String[] parts = token.split("\\|");
		parts[index] = value;
		return String.join("|", parts);
	}

	static Properties props(File dir) {
		Properties props = new Properties();
		props.setProperty(AuthClient.KEY_PUBKEY_DIR, dir.getPath());
		return props;
	}

	AuthClient client() throws IOException {
		return new AuthClient(props(pubkeyDir(tmp)));
	}

	/**
	 * fail throws an AssertionError, which this catch does not take, so a token that authenticates
	 * fails the test.
	 */
	static void assertError(int errorCode, AuthClient ac, String token) {
		try {
			ac.authenticate(token);
			fail("No error for " + token);
		} catch (AuthErrorException e) {
			assertEquals(token, errorCode, e.getErrorCode());
		}
	}

	@Test
	public void validTokenGivesSignedAuthInfo() throws Exception {
		AuthInfo authInfo = client().authenticate(token(KEYS, "alice", EXPIRE));
		assertEquals("alice|13800000000|1000|" + EXPIRE + "|rnd12345", authInfo.toString());
	}

	@Test
	public void authInfoLongerThanOneRsaBlock() throws Exception {
		String uid = "";
		// In UTF-8 each '张' is three bytes, so the uid alone is 150 bytes, more than the 128-byte
		// modulus of a 1024-bit key.
		for (int i = 0; i < 50; i++) {
			uid += "张";
		}
		assertEquals(uid, client().authenticate(token(KEYS, uid, EXPIRE)).getUid());
	}

	@Test
	public void concurrentRequestsShareOneClient() throws Exception {
		// Four threads make 500 calls each, 2000 in all, on one client, and the test expects no
		// AuthErrorException.
		final AuthClient ac = client();
		final String token = token(KEYS, "alice", EXPIRE);
		final AtomicInteger failures = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread() {
				public void run() {
					for (int j = 0; j < 500; j++) {
						try {
							ac.authenticate(token);
						} catch (AuthErrorException e) {
							failures.incrementAndGet();
						}
					}
				}
			};
			threads[i].start();
		}
		for (int i = 0; i < threads.length; i++) {
			threads[i].join();
		}
		assertEquals(0, failures.get());
	}

	@Test
	public void authClient14AuthenticatesTheSameToken() throws Exception {
		AuthClient ac = new AuthClient14(props(pubkeyDir(tmp)));
		assertEquals("张三", ac.authenticate(token(KEYS, "张三", EXPIRE)).getUid());
	}

	@Test
	public void malformedTokenIsBad() throws Exception {
		AuthClient ac = client();
		String token = token(KEYS, "alice", EXPIRE);
		// Null, a token without a signature, non-numeric fields 1 and 2, and a non-numeric expire
		// time are all malformed.
		assertError(AuthErrorCode.BAD_AUTH_TOKEN, ac, null);
		assertError(AuthErrorCode.BAD_AUTH_TOKEN, ac, "rnd12345|1|1|" + EXPIRE);
		assertError(AuthErrorCode.BAD_AUTH_TOKEN, ac, replacePart(token, 1, "v1"));
		assertError(AuthErrorCode.BAD_AUTH_TOKEN, ac, replacePart(token, 2, "v1"));
		assertError(AuthErrorCode.BAD_AUTH_TOKEN, ac, replacePart(token, 3, "never"));
	}

	@Test
	public void pubkeyErrors() throws Exception {
		try {
			new AuthClient(props(new File(tmp.getRoot(), "none")));
			fail();
		} catch (AuthErrorException e) {
			assertEquals(AuthErrorCode.INVALID_PUBKEY_DIRECTORY, e.getErrorCode());
		}
		File dir = pubkeyDir(tmp);
		// Version 2 has no key file and version 3 has a file that is not a key, so the two give
		// different codes.
		Files.write(new File(dir, "auth-pub-v3.der").toPath(), "not a key".getBytes());
		AuthClient ac = new AuthClient(props(dir));
		String token = token(KEYS, "alice", EXPIRE);
		assertError(AuthErrorCode.INVALID_PUBKEY_FILE, ac, replacePart(token, 1, "2"));
		assertError(AuthErrorCode.READ_PUBKEY_ERROR, ac, replacePart(token, 1, "3"));
	}

	@Test
	public void signatureErrors() throws Exception {
		AuthClient ac = client();
		// '*' is outside the Base64 alphabet; the next token is well-formed but signed with a key
		// the client lacks.
		assertError(AuthErrorCode.VERIFY_SIG_ERROR, ac, replacePart(token(KEYS, "alice", EXPIRE), 4,
				"not*base64"));
		assertError(AuthErrorCode.VERIFY_SIG_ERROR, ac, token(newKeyPair(), "alice", EXPIRE));
	}

	@Test
	public void tokenNotMatchingSignedAuthInfoIsInvalid() throws Exception {
		AuthClient ac = client();
		String token = token(KEYS, "alice", EXPIRE);
		// The signature is genuine, but a changed random string or an expire time 1 ms later no
		// longer matches the signed AuthInfo.
		assertError(AuthErrorCode.INVALID_AUTHINFO, ac, replacePart(token, 0, "other123"));
		assertError(AuthErrorCode.INVALID_AUTHINFO, ac, replacePart(token, 3, "" + (EXPIRE + 1)));
	}

	@Test
	public void expiredTokenIsRefused() throws Exception {
		assertError(AuthErrorCode.EXPIRED_TOKEN, client(), token(KEYS, "alice",
				System.currentTimeMillis() - 1));
	}
}
