/*
 * Queries and updates rows of the timer_task table through named-parameter JDBC, mapping rows to
 * TimerTask beans by column name.
 */
package com.ai.ipu.server.dao;

import com.ai.ipu.server.model.responsebean.TimerTask;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class TimerTaskDao {
	private final NamedParameterJdbcTemplate jdbc;

	public TimerTaskDao(DataSource dataSource) {
		jdbc = new NamedParameterJdbcTemplate(dataSource);
	}

	/** 按任务id、任务名查询，为null的条件不过滤 */
	public List<TimerTask> getTimerTaskList(Long jobId, String jobName) {
		String sql = "select * from timer_task where 1 = 1";
		// A condition is appended only for a non-null argument, so passing null for both lists
		// every task, ordered by job id.
		if (jobId != null) {
			sql += " and job_id = :jobId";
		}
		if (jobName != null) {
			sql += " and job_name = :jobName";
		}
		return jdbc.query(sql + " order by job_id", new MapSqlParameterSource("jobId", jobId).addValue("jobName", jobName),
				new BeanPropertyRowMapper<>(TimerTask.class));
	}

	public int modifyTaskCron(Long jobId, String jobCron, JSONObject jobParam) {
		return jdbc.update("update timer_task set job_cron = :jobCron, job_param = :jobParam where job_id = :jobId",
				new MapSqlParameterSource("jobId", jobId).addValue("jobCron", jobCron).addValue("jobParam", jobParam.toJSONString()));
	}
}
