/*
 * Declares listing and fetching timer tasks, changing a task's cron, and reading its last firing
 * time.
 */
package com.ai.ipu.server.service;

import com.ai.ipu.server.model.responsebean.TimerTask;

import java.util.List;

public interface TimerTaskService {
	List<TimerTask> getAllTaskList();

	TimerTask getOneTask(Long jobId);

	int modifyTaskCron(Long jobId, String jobCron, long distance);

	long getLastTriggerTime(String jobName);
}
