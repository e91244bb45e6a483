/*
 * Checks that AuthInfo's pipe-joined form, uid|mobile|loginTime|expireTime|rndStr, survives a
 * round trip through fromString, and that fromString returns null for bad input.
 */
package com.zentezo.community.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AuthInfoTest {

	@Test
	public void stringRoundTrip() {
		AuthInfo authInfo = new AuthInfo();
		authInfo.setUid("u1");
		authInfo.setMobile("13800000000");
		authInfo.setLoginTime(1000);
		authInfo.setExpireTime(2000);
		authInfo.setRndStr("abc");
		String str = "u1|13800000000|1000|2000|abc";
		assertEquals(str, authInfo.toString());
		AuthInfo back = AuthInfo.fromString(str, AuthInfo.FORMAT_VERSION);
		assertEquals(str, back.toString());
	}

	@Test
	public void malformedStringGivesNull() {
		// Expected to be null: only four fields, then a non-numeric login time, then a non-numeric
		// expire time.
		assertNull(AuthInfo.fromString("u1|13800000000|1000|2000", 1));
		assertNull(AuthInfo.fromString("u1|13800000000|x|2000|abc", 1));
		assertNull(AuthInfo.fromString("u1|13800000000|1000|x|abc", 1));
	}
}
