/*
 * Lists and edits scheduled jobs stored in the "contact" data source and works out when a job last
 * fired. modifyTaskCron validates the task, asks the task's own job server to reschedule it over
 * HTTP, clears the Redis hash named after the job, and only then saves the new cron and interval.
 * getLastTriggerTime reads that same hash (fields "before", "after", "cron") and rebuilds it from
 * the stored cron when it is absent or stale. Clearing it during modification means the next read
 * picks up the new schedule.
 */
package com.ai.ipu.server.service.impl;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.database.dao.IpuDaoManager;
import com.ai.ipu.server.config.DisplayRedisUtilService;
import com.ai.ipu.server.dao.TimerTaskDao;
import com.ai.ipu.server.model.responsebean.TimerTask;
import com.ai.ipu.server.service.TimerTaskService;
import com.ai.ipu.server.util.DateUtil;
import com.ai.ipu.server.util.HttpServiceUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class TimerTaskServiceImpl implements TimerTaskService {
	private static final ILogger log = IpuLoggerFactory.createLogger(TimerTaskServiceImpl.class);
	@Autowired
	private DisplayRedisUtilService redisUtilService;
	/**
	 * Method name appended to a job server URL for rescheduling; "updateSchedule" if unset.
	 */
	@Value("${app.job.method.update:updateSchedule}")
	private String updateMethod;
	private TimerTaskDao timerTaskDao = IpuDaoManager.takeDao(TimerTaskDao.class, "contact");

	TimerTaskServiceImpl() throws Exception { }

	@Override
	public List<TimerTask> getAllTaskList() {
		// Null filters fetch every task. Each task gets a display form of its cron.
		List<TimerTask> list = timerTaskDao.getTimerTaskList(null, null);
		if(CollectionUtils.isEmpty(list)){
			return list;
		}
		for(TimerTask timerTask : list){
			timerTask.setJobCronFormat(formatJobCron(timerTask.getJobCron()));
		}
		return list;
	}

	/**
	 * 格式化jobCron，处理页面展示
	 * @param jobCron
	 * @return
	 */
	private String formatJobCron(String jobCron) {
		String formatCron = null;
		// Only six fixed cron strings get a readable label. For example, "0 0/15 * * * ?" becomes
		// the 15-minute label with the expression in brackets, and any other cron is returned
		// unchanged. A null cron makes a string switch throw NullPointerException.
		switch (jobCron) {
		case "0 0/5 * * * ?":
			formatCron = "每5分钟一次(0 0/5 * * * ?)";
			break;
		case "0 0/10 * * * ?":
			formatCron = "每10分钟一次(0 0/10 * * * ?)";
			break;
		case "0 0/15 * * * ?":
			formatCron = "每15分钟一次(0 0/15 * * * ?)";
			break;
		case "0 0/20 * * * ?":
			formatCron = "每20分钟一次(0 0/20 * * * ?)";
			break;
		case "0 0/30 * * * ?":
			formatCron = "每30分钟一次(0 0/30 * * * ?)";
			break;
		case "0 0 0/1 * * ?":
			formatCron = "每1小时一次(0 0 0/1 * * ?)";
			break;
		default:
			formatCron = jobCron;
			break;
		}
		return formatCron;
	}

	@Override
	public TimerTask getOneTask(Long jobId) {
		List<TimerTask> list = timerTaskDao.getTimerTaskList(jobId, null);
		if(CollectionUtils.isEmpty(list)||list.get(0)==null){
			return null;
		}
		return list.get(0);
	}


	@Override
	public int modifyTaskCron(Long jobId, String jobCron, long distance) {
		try {
			//1 获取原任务信息
			TimerTask task = getOneTask(jobId);
			if(task == null){
				log.error("修改轮询时间失败，任务不存在，jobId = " + jobId);
				return 0;
			}
			if (StringUtils.isAnyEmpty(task.getJobBean(), task.getJobMethod(), task.getJobServerUrl(), jobCron)) {
				log.error("修改轮询时间失败，任务信息不完整： " + JSON.toJSONString(task));
				return 0;
			}
			//2 调用job服务，修改任务轮询时间
			String resp = executeUpdateSchedule(task, jobCron);
			// The job server must answer exactly "success".
			if(!"success".equals(resp)){
				log.error("修改轮询时间失败，调用job服务失败： " + JSON.toJSONString(task));
				return 0;
			}
			//3 删除redis缓存数据（jobName）
			log.debug("修改轮询时间成功：jobId = " + jobId + "，jobCron = " + jobCron);
			// Removes the cached trigger times, so getLastTriggerTime recomputes them from the new
			// cron.
			redisUtilService.delete(task.getJobName());

			//4 修改任务轮询时间
			JSONObject jobParam;
			if (StringUtils.isEmpty(task.getJobParam())) {
				jobParam = new JSONObject(1);
			} else {
				jobParam = JSONObject.parseObject(task.getJobParam());
			}
			// distance is saved as "length" in the job's JSON parameters. Any existing parameters
			// are kept, and an empty one starts a new object.
			jobParam.put("length", distance);
			
			return timerTaskDao.modifyTaskCron(jobId, jobCron, jobParam);
		} catch (Exception e) {
			log.error("修改定时任务的轮询时间异常：" + e.getMessage());
			return 0;
		}
	}

	/**
	 * 调用job服务，修改轮询时间 接口
	 *
	 * @param task
	 * @param jobCron
	 * @return
	 */
	private String executeUpdateSchedule(TimerTask task, String jobCron) throws Exception {
		Map<String, String> updateMap = new HashMap<>(3);
		updateMap.put("targetBean", task.getJobBean());
		updateMap.put("targetMethod", task.getJobMethod());
		updateMap.put("cronExpression", jobCron);
		// Plain concatenation: a base of "srv/" with the default method gives
		// "srv/updateSchedule", so the base must end with any separator it needs.
		String url = task.getJobServerUrl() + updateMethod;
		log.debug("调用job服务，修改轮询时间：" + url);
		return HttpServiceUtil.sendPost(url, updateMap, Charset.forName("UTF-8"));
	}

	//获取目标接口数据上次获取时间
	@Override
	public long getLastTriggerTime(String jobName) {
		// Returns 0 for an empty job name, a missing task or an empty cron.
		if (StringUtils.isEmpty(jobName)){
			return 0;
		}
		//优先从redis缓存中获取
		String nextTimeString = redisUtilService.getElementValue(jobName, "after");
		// The cached "before" time is trusted only while the cached "after" time is still ahead of
		// now. With after=1000 and now=900, the cache is used; at now=1100 the times are
		// recomputed.
		if (nextTimeString != null && Long.parseLong(nextTimeString) > System.currentTimeMillis()){  //下次执行时间>当前时间，说明本轮还没执行
			String lastTimeString = redisUtilService.getElementValue(jobName, "before");
			if (lastTimeString != null){
				return Long.parseLong(lastTimeString);
			}
		}
		//缓存里没有，从数据库获取cron表达式
		List<TimerTask> list = timerTaskDao.getTimerTaskList(null, jobName);
		if(CollectionUtils.isEmpty(list)||list.get(0)==null){
			return 0;
		}
		TimerTask timerTask = list.get(0);
		if (StringUtils.isEmpty(timerTask.getJobCron())){
			return 0;
		}
		String cronExpression = timerTask.getJobCron();
		//根据cron表达式 和 当前时间 来计算前一个触发的时间 和 后一个触发的时间
		long lastTriggerTime = DateUtil.getCronLastTriggerTime(cronExpression);
		long nextTriggerTime = DateUtil.getCronNextTriggerTime(cronExpression);
		//缓存数据到redis,之后直接从缓存取数据
		redisUtilService.putMapElement(jobName, "before", Long.toString(lastTriggerTime));
		redisUtilService.putMapElement(jobName, "after", Long.toString(nextTriggerTime));
		redisUtilService.putMapElement(jobName, "cron", cronExpression);
		return lastTriggerTime;
	}
}
