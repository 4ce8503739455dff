// Stand-in for the IPU framework's logger interface: only the members this project calls.
package com.ai.ipu.basic.log;

public interface ILogger {
	void debug(String msg);

	void info(String msg);

	void error(String msg);

	void error(String msg, Throwable t);
}
