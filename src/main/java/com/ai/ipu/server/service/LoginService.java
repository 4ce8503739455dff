/*
 * Declares a lookup of a user's details by user id.
 */
package com.ai.ipu.server.service;

import com.ai.ipu.server.model.responsebean.UserInfo;

public interface LoginService {
	UserInfo getUserInfoById(String userId, String param);
}
