<%-- 登录服务的替身（stand-in）：不是真正的登录服务，没有密码，也没有用户库。
	用 stubs/keys 中的测试私钥签名 AuthInfo，把令牌写入 .auth cookie。 --%>
<%@ page contentType="text/html; charset=UTF-8"
	import="com.zentezo.community.auth.AuthInfo,com.zentezo.community.auth.codec.RndString,com.zentezo.community.auth.crypto.RsaEncrypter,java.net.URLEncoder,java.nio.file.Files,java.nio.file.Paths,java.util.Base64" %>
<%
	request.setCharacterEncoding("UTF-8");
	String uid = request.getParameter("uid");
	if (uid == null || uid.length() == 0) {
%>
<form method="post">uid <input name="uid"> mobile <input name="mobile"> <input type="submit" value="登录"></form>
<%
	} else {
		AuthInfo authInfo = new AuthInfo();
		authInfo.setUid(uid);
		authInfo.setMobile(request.getParameter("mobile"));
		authInfo.setLoginTime(System.currentTimeMillis());
		authInfo.setExpireTime(authInfo.getLoginTime() + 3600 * 1000L);
		authInfo.setRndStr(RndString.next());
		RsaEncrypter encrypter = new RsaEncrypter(Files.readAllBytes(Paths.get("stubs/keys/auth-sec-v1.der")));
		String sig = Base64.getEncoder().encodeToString(encrypter.encrypt(authInfo.toString().getBytes()));
		String token = authInfo.getRndStr() + "|1|1|" + authInfo.getExpireTime() + "|" + sig;
		Cookie cookie = new Cookie(".auth", URLEncoder.encode(token, "UTF-8"));
		cookie.setPath("/");
		response.addCookie(cookie);
%>
<p>signed in: <%= authInfo %></p>
<p><a href="/secure/">/secure/</a> <a href="/secure14/">/secure14/</a></p>
<%
	}
%>
