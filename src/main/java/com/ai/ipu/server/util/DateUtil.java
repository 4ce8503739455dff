/*
 * Formats dates as text, and finds the previous and next firing times of Quartz-style cron
 * expressions as epoch milliseconds, measured from the current moment.
 */
package com.ai.ipu.server.util;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Optional;

public class DateUtil {
	/**
	 * One parser for the Quartz dialect, whose fields begin with seconds, is shared by both cron
	 * methods.
	 */
	private static final CronParser QUARTZ_PARSER = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));

	/** 日期（或毫秒数）格式化为 yyyy-MM-dd HH:mm:ss，null 返回 null */
	public static String formatObjectToDate(Object date) {
		// A new formatter is made per call so that no SimpleDateFormat, which is not thread-safe,
		// is shared between threads.
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** cron表达式上一次触发的时间（毫秒） */
	public static long getCronLastTriggerTime(String cron) {
		return toMillis(executionTime(cron).lastExecution(ZonedDateTime.now()));
	}

	/** cron表达式下一次触发的时间（毫秒） */
	public static long getCronNextTriggerTime(String cron) {
		return toMillis(executionTime(cron).nextExecution(ZonedDateTime.now()));
	}

	private static ExecutionTime executionTime(String cron) {
		return ExecutionTime.forCron(QUARTZ_PARSER.parse(cron));
	}

	private static long toMillis(Optional<ZonedDateTime> time) {
		// An empty result, for a cron with no earlier or later firing, makes get throw
		// NoSuchElementException.
		return time.get().toInstant().toEpochMilli();
	}
}
