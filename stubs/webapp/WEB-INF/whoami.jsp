<%-- 替身（stand-in）页面：显示过滤器放行后的请求属性 authInfo，即当前登录的用户 --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<p>authInfo: <%= request.getAttribute("authInfo") %></p>
