/*
 * Bean for one user_info row, mapped by column name in LoginServiceImpl; tests allow userMobile to
 * be null for a user with no phone number.
 */
package com.ai.ipu.server.model.responsebean;

public class UserInfo {
	private Long userId;
	private String userName;
	private String userMobile;

	public Long getUserId() { return userId; }
	public void setUserId(Long userId) { this.userId = userId; }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public String getUserMobile() { return userMobile; }
	public void setUserMobile(String userMobile) { this.userMobile = userMobile; }
}
