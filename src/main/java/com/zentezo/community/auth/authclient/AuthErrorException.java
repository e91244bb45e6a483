/*
 * Unchecked exception carrying an AuthErrorCode value with an optional message and cause; toString
 * prefixes the code, for example ErrorCode:90001, a newline, then the standard exception text.
 */
package com.zentezo.community.auth.authclient;

/**
 * 认证错误异常
 * 
 * 
 */
public class AuthErrorException extends RuntimeException {
	private static final long serialVersionUID = -8407449933751113406L;
	int errorCode;

	public AuthErrorException(int errorCode) {
		this(errorCode, null, null);
	}

	public AuthErrorException(int errorCode, String msg) {
		this(errorCode, msg, null);
	}

	public AuthErrorException(int errorCode, String msg, Throwable t) {
		super(msg, t);
		this.errorCode = errorCode;
	}

	/**
	 * 获取错误代码
	 * 
	 * @return 错误代码，请参见 AuthErrorCode
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	public String toString() {
		return "ErrorCode:" + this.errorCode + "\n" + super.toString();
	}
}
