/*
 * Wraps a Spring StringRedisTemplate for two kinds of Redis data: plain string values, which are
 * read, deleted or written with an expiry in seconds, and single fields inside a hash, which are
 * read, written or removed one at a time.
 */
package com.ai.ipu.server.config;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/** Redis读写：字符串值与hash（map）元素 */
@Service
public class DisplayRedisUtilService {
	@Autowired
	private StringRedisTemplate redisTemplate;

	public String get(String key) {
		return redisTemplate.opsForValue().get(key);
	}

	public void delete(String key) {
		redisTemplate.delete(key);
	}

	/** 保存值，seconds 秒后过期 */
	public void put(String key, String value, long seconds) {
		redisTemplate.opsForValue().set(key, value, seconds, TimeUnit.SECONDS);
	}

	public String getElementValue(String map, String field) {
		// The cast holds because a StringRedisTemplate stores hash values as strings; a missing
		// field gives null.
		return (String) redisTemplate.opsForHash().get(map, field);
	}

	public void putMapElement(String map, String field, String value) {
		redisTemplate.opsForHash().put(map, field, value);
	}

	public void delMapElement(String map, String field) {
		redisTemplate.opsForHash().delete(map, field);
	}
}
