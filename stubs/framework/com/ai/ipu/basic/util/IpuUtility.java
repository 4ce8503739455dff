// Stand-in for the IPU framework's utility class: only error(String), which throws.
package com.ai.ipu.basic.util;

public class IpuUtility {
	public static void error(String msg) {
		throw new RuntimeException(msg);
	}
}
