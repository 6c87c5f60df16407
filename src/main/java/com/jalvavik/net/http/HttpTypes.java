/*
 * Groups the client-type and request-method enums; POST_JSON also reports "POST" from getMethod(),
 * so only the constant itself tells it apart from POST.
 */
package com.jalvavik.net.http;

public interface HttpTypes {
	/**
	 * 客户端类型
	 */
	public enum ClientType {
		DEFAULT, HTTP_URL, HTTP_CLIENT
	}

	/**
	 * 请求方式
	 */
	public enum HttpMethod {
		POST("POST"), GET("GET"), POST_JSON("POST");

		HttpMethod(String method) {
			this.method = method;
		}

		private String method;

		public String getMethod() {
			return method;
		}
	}

}
