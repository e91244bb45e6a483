package com.zentezo.community.auth.authclient;

/**
 * 验证错误代码
 * 
 */
public interface AuthErrorCode {
	
	/**
	 * 验证错误代码的开始
	 */
	int AUTH_ERROR_START = 90000;

	/**
	 * 糟糕的验证令牌
	 */
	int BAD_AUTH_TOKEN = AUTH_ERROR_START + 1;

	/**
	 * 无效的公钥目录
	 */
	int INVALID_PUBKEY_DIRECTORY = AUTH_ERROR_START + 2;

	/**
	 * 无效的公钥文件
	 */
	int INVALID_PUBKEY_FILE = AUTH_ERROR_START + 3;

	/**
	 * 读取公钥出错
	 */
	int READ_PUBKEY_ERROR = AUTH_ERROR_START + 4;

	/**
	 * 验证出错
	 */
	int VERIFY_SIG_ERROR = AUTH_ERROR_START + 5;

	/**
	 * 无效的认证信息
	 */
	int INVALID_AUTHINFO = AUTH_ERROR_START + 6;

	/**
	 * 过期的认证信息
	 */
	int EXPIRED_TOKEN = AUTH_ERROR_START + 7;
}
