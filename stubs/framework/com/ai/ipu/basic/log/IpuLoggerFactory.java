// Stand-in for the IPU framework's logger factory: hands every call on to SLF4J.
package com.ai.ipu.basic.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpuLoggerFactory {
	public static ILogger createLogger(Class<?> clazz) {
		Logger log = LoggerFactory.getLogger(clazz);
		return new ILogger() {
			public void debug(String msg) { log.debug(msg); }
			public void info(String msg) { log.info(msg); }
			public void error(String msg) { log.error(msg); }
			public void error(String msg, Throwable t) { log.error(msg, t); }
		};
	}
}
