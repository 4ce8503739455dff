/*
 * Sends POST requests with Java's HttpClient and returns the response body as a string. The body
 * is either JSON serialized from a map or URL-encoded form fields, and both paths share one
 * private sender.
 */
package com.ai.ipu.server.util;

import com.alibaba.fastjson.JSON;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.stream.Collectors;

public class HttpServiceUtil {
	/** 以JSON请求体POST，返回响应内容 */
	public static String sendPostRequest(String url, Map<String, Object> data, Charset charset) throws Exception {
		return post(url, "application/json;charset=" + charset.name(), JSON.toJSONString(data), charset);
	}

	/** 以表单POST，返回响应内容 */
	public static String sendPost(String url, Map<String, String> params, Charset charset) throws Exception {
		String form = params.entrySet().stream()
				.map(e -> URLEncoder.encode(e.getKey(), charset) + "=" + URLEncoder.encode(e.getValue(), charset))
				.collect(Collectors.joining("&"));
		return post(url, "application/x-www-form-urlencoded;charset=" + charset.name(), form, charset);
	}

	private static String post(String url, String contentType, String body, Charset charset) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofString(body, charset)).build();
		// A new client is built for each call, and the body is returned for any status code.
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString(charset)).body();
	}
}
