/*
 * Servlet filter that lets a request through only if its URI matches an exclude pattern or its
 * .auth cookie holds a token that AuthClient accepts; otherwise it redirects to the configured
 * redirectUrl. init reads pubkeyDir, redirectUrl, excludeCount and exclude0 up to exclude(n-1)
 * from the filter config, and builds the client through initAuthClient so subclasses can swap it.
 * On success the AuthInfo is stored as the request attribute authInfo for later filters and
 * servlets.
 */
package com.zentezo.community.auth.authclient.filter;

import com.zentezo.community.auth.AuthInfo;
import com.zentezo.community.auth.authclient.AuthClient;
import com.zentezo.community.auth.authclient.AuthErrorException;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * AuthFilter用于控制访问权限。<br>
 * 
 * @see AuthClient
 */
public class AuthFilter implements Filter {

	static final Logger logger = Logger.getLogger(AuthFilter.class);

	/**
	 * 认证标识
	 */
	static final String AUTH_COOKIE_NAME = ".auth";

	/**
	 * 认证公钥目录
	 */
	static final String PARAM_NAME_KEYS_DIRECTORY = "pubkeyDir";
	/**
	 * 重定向地址
	 */
	static final String PARAM_NAME_REDIRECT_URL = "redirectUrl";
	/**
	 * 排除请求地址的数量
	 */
	static final String PARAM_NAME_EXCLUDE_COUNT = "excludeCount";
	/**
	 * 排斥请求地址的参数前缀
	 */
	static final String PARAM_NAME_EXCLUDE_PREFIX = "exclude";

	FilterConfig fc;
	AuthClient ac;
	String redirectUrl;
	List excludePatternList;

	public void init(FilterConfig fc) throws ServletException {
		this.fc = fc;
		Properties props = new Properties();
		props.setProperty(AuthClient.KEY_PUBKEY_DIR,
				fc.getInitParameter(PARAM_NAME_KEYS_DIRECTORY));
		initAuthClient(props);
		redirectUrl = fc.getInitParameter(PARAM_NAME_REDIRECT_URL);
		int excludeCount = 0;
		try {
			// A missing or non-numeric excludeCount leaves the count at 0, so no URIs are
			// excluded.
			excludeCount = Integer.parseInt(fc.getInitParameter(PARAM_NAME_EXCLUDE_COUNT));
		} catch (Exception e) {
			// Ignore
		}
		excludePatternList = new ArrayList();
		for (int i = 0; i < excludeCount; i++) {
			String exclude = fc.getInitParameter(PARAM_NAME_EXCLUDE_PREFIX + i);
			// With excludeCount 2 the parameters exclude0 and exclude1 are read; a missing one
			// makes Pattern.compile throw NullPointerException and init fails.
			Pattern p = Pattern.compile(exclude);
			logger.warn("Add pattern into exclude list : " + p.toString());
			excludePatternList.add(p);
		}
	}

	/*
	 * 初始化认证客户端
	 */
	protected void initAuthClient(Properties props) {
		ac = new AuthClient(props);
	}

	/**
	 * 销毁filter
	 */
	public void destroy() {
		this.fc = null;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		// 判断url是否需要过滤
		HttpServletRequest req = (HttpServletRequest) request;

		String uri = req.getRequestURI();
		logger.debug("Auth for URI : " + uri);
		Iterator it = excludePatternList.iterator();
		while (it.hasNext()) {
			Pattern p = (Pattern) it.next();
			Matcher m = p.matcher(uri);
			// find matches anywhere in the URI, so the pattern \.css$ excludes /a/b.css; the first
			// matching pattern ends the check.
			if (m.find()) {
				logger.info("Exclude uri " + uri + " with pattern " + p.toString());
				chain.doFilter(req, response);
				return;
			}
		}

		// 获取认证信息
		String token = null;
		Cookie[] cookies = req.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				Cookie cookie = cookies[i];
				if (AUTH_COOKIE_NAME.equals(cookie.getName())) {
					// If several .auth cookies are sent the last one wins; URL decoding turns %7C
					// back into the '|' separator that authenticate splits on.
					token = URLDecoder.decode(cookie.getValue(), "UTF-8");
				}
			}
		}
		boolean pass = false;
		logger.debug("token present:" + (token != null));
		if (token != null) {
			try {
				AuthInfo authInfo = ac.authenticate(token);
				req.setAttribute("authInfo", authInfo);
				pass = true;
			} catch (AuthErrorException e) {
				// Only AuthErrorException is caught here; the request then falls through to the
				// redirect.
				logger.error("Auth failed.", e);
			}
		}
		if (!pass) {
			((HttpServletResponse) response).sendRedirect(redirectUrl);
			return;
		}

		// 继续其他filter
		chain.doFilter(req, response);
	}
}
