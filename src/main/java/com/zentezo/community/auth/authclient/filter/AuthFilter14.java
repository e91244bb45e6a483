/*
 * Same filter but it builds an AuthClient14, so BouncyCastle is registered and leading 0x00, 0x01
 * and 0xFF bytes are removed after decryption.
 */
package com.zentezo.community.auth.authclient.filter;

import com.zentezo.community.auth.authclient.AuthClient14;

import java.util.Properties;

/**
 * AuthFilter 是用来控制访问权限。<br>
 * 
 */
public class AuthFilter14 extends AuthFilter {

	/**
	 * 初始化身份验证客户端。<br>
	 * 
	 */
	protected void initAuthClient(Properties props) {
		ac = new AuthClient14(props);
	}
}
