/*
 * Drives AuthFilter and AuthFilter14 with mocked servlet objects. init gives each filter a
 * temporary public-key directory, a /login redirect and one exclusion pattern. A request either
 * reaches the chain, with the verified AuthInfo stored under the "authInfo" attribute, or is
 * redirected to /login without reaching it.
 */
package com.zentezo.community.auth.authclient.filter;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.zentezo.community.auth.AuthInfo;
import com.zentezo.community.auth.authclient.AuthClientTest;

import java.net.URLEncoder;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;

public class AuthFilterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit builds a new test instance for each test, so these mocks and their verify counts start
	 * fresh every time.
	 */
	FilterChain chain = mock(FilterChain.class);
	HttpServletResponse response = mock(HttpServletResponse.class);

	AuthFilter init(AuthFilter filter) throws Exception {
		FilterConfig fc = mock(FilterConfig.class);
		when(fc.getInitParameter("pubkeyDir")).thenReturn(AuthClientTest.pubkeyDir(tmp).getPath());
		when(fc.getInitParameter("redirectUrl")).thenReturn("/login");
		when(fc.getInitParameter("excludeCount")).thenReturn("1");
		// /public/a.html matches this pattern, so excludedUriPassesWithoutToken passes without a
		// cookie.
		when(fc.getInitParameter("exclude0")).thenReturn("^/public/");
		filter.init(fc);
		return filter;
	}

	HttpServletRequest request(String uri, String token) throws Exception {
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getRequestURI()).thenReturn(uri);
		// With no token, getCookies stays unstubbed, and the Mockito mock returns null, so the
		// filter has to cope with a missing cookie array.
		if (token != null) {
			// The token goes URL-encoded into the .auth cookie. An unrelated cookie comes first,
			// so the filter has to find the right cookie by its name.
			when(req.getCookies()).thenReturn(new Cookie[] { new Cookie("other", "x"),
					new Cookie(".auth", URLEncoder.encode(token, "UTF-8")) });
		}
		return req;
	}

	String validToken() throws Exception {
		return AuthClientTest.token(AuthClientTest.KEYS, "alice",
				System.currentTimeMillis() + 60000);
	}

	void assertPassesAsAlice(AuthFilter filter) throws Exception {
		HttpServletRequest req = request("/secure/", validToken());
		filter.doFilter(req, response, chain);
		ArgumentCaptor<AuthInfo> authInfo = ArgumentCaptor.forClass(AuthInfo.class);
		verify(req).setAttribute(eq("authInfo"), authInfo.capture());
		assertEquals("alice", authInfo.getValue().getUid());
		verify(chain).doFilter(req, response);
		verify(response, never()).sendRedirect(anyString());
	}

	@Test
	public void excludedUriPassesWithoutToken() throws Exception {
		HttpServletRequest req = request("/public/a.html", null);
		init(new AuthFilter()).doFilter(req, response, chain);
		verify(chain).doFilter(req, response);
		verify(response, never()).sendRedirect(anyString());
	}

	@Test
	public void validCookiePassesWithAuthInfo() throws Exception {
		assertPassesAsAlice(init(new AuthFilter()));
	}

	@Test
	public void authFilter14PassesValidCookie() throws Exception {
		assertPassesAsAlice(init(new AuthFilter14()));
	}

	@Test
	public void missingOrBadCookieIsRedirected() throws Exception {
		AuthFilter filter = init(new AuthFilter());
		filter.doFilter(request("/secure/", null), response, chain);
		// Inserting '1' after '|1|1|' turns an expire time such as 1700000060000 into
		// 11700000060000, which no longer matches the signed AuthInfo.
		filter.doFilter(request("/secure/", validToken().replace("|1|1|", "|1|1|1")), response,
				chain);
		verify(response, times(2)).sendRedirect("/login");
		verify(chain, never()).doFilter(any(), any());
	}
}
