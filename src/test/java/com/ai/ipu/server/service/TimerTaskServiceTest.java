/*
 * Integration tests for TimerTaskService against the application's database and Redis, with helper
 * servers started once. Each task is inserted directly with a random name, a fixed method and
 * server URL, and a JSON param, then read back for its generated id. The tests cover cron labels
 * in listings, single lookups, cron changes that merge a length into the params and clear the
 * task's Redis hash, caching of the last firing time, and the DateUtil cron helpers.
 */
package com.ai.ipu.server.service;

import com.ai.ipu.server.model.responsebean.TimerTask;
import com.ai.ipu.server.util.DateUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class TimerTaskServiceTest {
	@Autowired
	TimerTaskService service;
	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	StringRedisTemplate redis;

	@BeforeAll
	static void startStandIns() throws Exception {
		stubs.StubServers.start();
	}

	TimerTask newTask(String cron, String bean) {
		String name = "job-" + UUID.randomUUID();
		jdbc.update("insert into timer_task (job_name, job_cron, job_bean, job_method, job_server_url, job_param)"
				+ " values (?, ?, ?, 'run', 'http://localhost:18082/job/', '{\"city\":\"nj\"}')", name, cron, bean);
		return jdbc.queryForObject("select * from timer_task where job_name = ?", new BeanPropertyRowMapper<>(TimerTask.class), name);
	}

	@Test
	void listLabelsKnownCrons() {
		// Only a cron the service knows gets a label with the cron in parentheses; "0 0 12 * * ?"
		// comes back unchanged.
		Long labelled = newTask("0 0/5 * * * ?", "b").getJobId();
		Long plain = newTask("0 0 12 * * ?", "b").getJobId();
		Map<Long, String> formats = service.getAllTaskList().stream()
				.collect(Collectors.toMap(TimerTask::getJobId, TimerTask::getJobCronFormat));
		assertEquals("每5分钟一次(0 0/5 * * * ?)", formats.get(labelled));
		assertEquals("0 0 12 * * ?", formats.get(plain));
	}

	@Test
	void getOneTask() {
		TimerTask task = newTask("0 0/5 * * * ?", "b");
		assertEquals(task.getJobName(), service.getOneTask(task.getJobId()).getJobName());
		assertNull(service.getOneTask(-1L));
	}

	@Test
	void modifyTaskCronThroughJobService() {
		TimerTask task = newTask("0 0/5 * * * ?", "b");
		// A planted field lets the test see the cron change delete the task's whole Redis hash.
		redis.opsForHash().put(task.getJobName(), "before", "1");
		// A distance of 10 is stored in job_param as "length", next to the existing city. An
		// invalid cron, an unknown id or a task with no bean each return 0, and the invalid cron
		// leaves the stored one as it was.
		assertEquals(1, service.modifyTaskCron(task.getJobId(), "0 0/10 * * * ?", 10));
		TimerTask stored = service.getOneTask(task.getJobId());
		assertEquals("0 0/10 * * * ?", stored.getJobCron());
		JSONObject param = JSONObject.parseObject(stored.getJobParam());
		assertEquals("nj", param.getString("city"));
		assertEquals(10, param.getIntValue("length"));
		assertFalse(redis.hasKey(task.getJobName()));

		assertEquals(0, service.modifyTaskCron(task.getJobId(), "not a cron", 10));
		assertEquals(0, service.modifyTaskCron(-1L, "0 0/10 * * * ?", 10));
		assertEquals(0, service.modifyTaskCron(newTask("0 0/5 * * * ?", null).getJobId(), "0 0/10 * * * ?", 10));
		assertEquals("0 0/10 * * * ?", service.getOneTask(task.getJobId()).getJobCron());
	}

	@Test
	void lastTriggerTimeIsCachedUntilNextFiring() {
		String name = newTask("0 0/5 * * * ?", "b").getJobName();
		assertEquals(DateUtil.getCronLastTriggerTime("0 0/5 * * * ?"), service.getLastTriggerTime(name));
		assertEquals("0 0/5 * * * ?", redis.opsForHash().get(name, "cron"));
		// While the cached after time lies ahead, the planted before value 42 is returned as it
		// is; setting after to 1000 ms, long past, forces a fresh value from the cron.
		redis.opsForHash().put(name, "before", "42");
		assertEquals(42, service.getLastTriggerTime(name));
		redis.opsForHash().put(name, "after", "1000");
		assertEquals(DateUtil.getCronLastTriggerTime("0 0/5 * * * ?"), service.getLastTriggerTime(name));
		// An empty or unknown job name yields 0.
		assertEquals(0, service.getLastTriggerTime(""));
		assertEquals(0, service.getLastTriggerTime("unknown"));
	}

	@Test
	void cronFiringsAroundNow() {
		long now = System.currentTimeMillis();
		long last = DateUtil.getCronLastTriggerTime("0 0/5 * * * ?");
		long next = DateUtil.getCronNextTriggerTime("0 0/5 * * * ?");
		// For a five-minute cron, the last firing is at or before now and the next is after it;
		// both fall on five-minute boundaries of epoch time, 300000 ms apart.
		assertTrue(last <= now && now < next);
		assertEquals(0, last % 300000);
		assertEquals(300000, next - last);
	}
}
