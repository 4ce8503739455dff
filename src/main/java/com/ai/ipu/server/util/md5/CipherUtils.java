/*
 * Hashes text with Spring's DigestUtils; callers uppercase the result when building signatures.
 */
package com.ai.ipu.server.util.md5;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class CipherUtils {
	/** 文本UTF-8字节的MD5，十六进制小写 */
	public static String MD5Encode(String text) {
		return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
	}
}
