/*
 * Looks up one user_info row by id with a plain JdbcTemplate, mapping columns to UserInfo
 * properties.
 */
package com.ai.ipu.server.service.impl;

import com.ai.ipu.server.model.responsebean.UserInfo;
import com.ai.ipu.server.service.LoginService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class LoginServiceImpl implements LoginService {
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public UserInfo getUserInfoById(String userId, String param) {
		// Querying a list rather than a single object turns an unknown id into null instead of an
		// exception; with several matches the first one wins.
		List<UserInfo> list = jdbcTemplate.query("select * from user_info where user_id = ?",
				new BeanPropertyRowMapper<>(UserInfo.class), userId);
		return list.isEmpty() ? null : list.get(0);
	}
}
