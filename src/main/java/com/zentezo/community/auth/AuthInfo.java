/*
 * Holds one user's authentication record (uid, mobile, login and expire times, random string) and
 * converts it to and from a '|'-separated text of five fields. toString writes the fields in a
 * fixed order and fromString reads them back in that same order, so the two must change together.
 * AuthClient builds an AuthInfo from decrypted token text through fromString.
 */
package com.zentezo.community.auth;

import org.apache.log4j.Logger;

/**
 * 认证信息
 * 
 */
public class AuthInfo {

	static final Logger logger = Logger.getLogger(AuthInfo.class);

	/**
	 * 认证信息结构版本
	 */
	public static int FORMAT_VERSION = 1;

	/**
	 * 用户的唯一标识
	 */
	String uid;
	/**
	 * 手机号码
	 */
	String mobile;
	/**
	 * 登录时间
	 */
	long loginTime;
	/**
	 * 过期时间
	 */
	long expireTime;
	/**
	 * 随机串
	 */
	String rndStr;

	/**
	 * 获取用户的唯一标识
	 * 
	 * @return用户的唯一标识
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * 设置用户的唯一标识
	 * @param uid用户的唯一标识
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return 手机号码
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * 设置手机号码
	 *
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * 登录时间
	 * @return登录时间
	 */
	public long getLoginTime() {
		return loginTime;
	}

	/**
	 * 设置登录时间
	 *
	 */
	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	/**
	 * 过期时间 
	 *  @return 过期时间 
	 */
	public long getExpireTime() {
		return expireTime;
	}

	/**
	 * 设置过期时间 
	 *
	 */
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * @return 随机字串
	 */
	public String getRndStr() {
		return rndStr;
	}

	/**
	 * 设置随机字串
	 *
	 */
	public void setRndStr(String rndStr) {
		this.rndStr = rndStr;
	}

	/**
	 * 根据版本号获取字符串形式的认证信息
	 * @param version 认证信息版本号
	 * @return基于版本号的字符串
	 */
	public String toString(int version) {
		// The version is not consulted; every version gets the same text as toString().
		return this.toString();
	}

	/**
	 * 转换为字符串形式
	 *@return 字符串形式的认证信息
	 */
	public String toString() {
		// Field order is uid, mobile, loginTime, expireTime, rndStr; for example uid u1, mobile
		// m1, times 1000 and 2000 and rndStr r1 give u1|m1|1000|2000|r1, and a null field is
		// written as the text null.
		StringBuffer sb = new StringBuffer();
		sb.append(uid).append('|');
		sb.append(mobile).append('|');
		sb.append(loginTime).append('|');
		sb.append(expireTime).append('|');
		sb.append(rndStr);

		return sb.toString();
	}

	/**
	 * 根据字串值设置认证信息
	 * @param authInfoStr 字串
	 * @param authInfoVersion  认证信息版本号
	 * @return 转换好的认证信息
	 */
	public static AuthInfo fromString(String authInfoStr, int authInfoVersion) {
		String[] parts = authInfoStr.split("\\|");
		// Anything other than five parts yields null; String.split drops trailing empty fields, so
		// u1|m1|1000|2000| gives four parts and is rejected.
		if (parts.length != 5) {
			// Invalid authInfo string
			return null;
		}

		String uid = parts[0];
		String mobile = parts[1];
		long loginTime = 0, expireTime = 0;
		try {
			// A non-numeric time is logged and yields null rather than an exception, as does a bad
			// expire time below.
			loginTime = Long.parseLong(parts[2]);
		} catch (Exception e) {
			logger.error("Parse auth info string error", e);
			return null;
		}
		try {
			expireTime = Long.parseLong(parts[3]);
		} catch (Exception e) {
			logger.error("Parse auth info string error", e);
			return null;
		}
		String rndStr = parts[4];

		AuthInfo authInfo = new AuthInfo();
		authInfo.setUid(uid);
		authInfo.setMobile(mobile);
		authInfo.setLoginTime(loginTime);
		authInfo.setExpireTime(expireTime);
		authInfo.setRndStr(rndStr);

		return authInfo;
	}
}
