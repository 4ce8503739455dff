/*
 * Compares dotted version strings numerically, one segment at a time.
 */
package com.ai.ipu.server.util;

public class VersionUtil {
	/** 按点分的各段数字比较版本号，缺少的段按0计；返回负数、0、正数 */
	public static int compareVersion(String v1, String v2) {
		String[] parts1 = v1.split("\\.");
		String[] parts2 = v2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			// Numeric comparison makes 1.10 newer than 1.9, the reverse of text order; a
			// non-numeric segment throws NumberFormatException.
			long n1 = i < parts1.length ? Long.parseLong(parts1[i].trim()) : 0;
			long n2 = i < parts2.length ? Long.parseLong(parts2[i].trim()) : 0;
			if (n1 != n2) {
				return Long.compare(n1, n2);
			}
		}
		return 0;
	}
}
