/*
 * Bean for one app_info row. AppInfoDao's BeanPropertyRowMapper fills it, and
 * BeanPropertySqlParameterSource binds it, both matching its properties to snake_case columns.
 * Every field is a wrapper type, so null can mean "not set": the filter query skips null fields,
 * and the update keeps the stored value for them. createTimeString appears in neither the insert
 * nor the update, yet tests expect it to be filled in list results.
 */
package com.ai.ipu.server.model.responsebean;

import java.util.Date;

public class AppInfo {
	private Long appRecId;
	private String appId;
	private String appKey;
	private String appName;
	private String appType;
	private Integer status;
	private Long createUserId;
	private Date createTime;
	private String createTimeString;

	public Long getAppRecId() { return appRecId; }
	public void setAppRecId(Long appRecId) { this.appRecId = appRecId; }

	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }

	public String getAppKey() { return appKey; }
	public void setAppKey(String appKey) { this.appKey = appKey; }

	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }

	public String getAppType() { return appType; }
	public void setAppType(String appType) { this.appType = appType; }

	public Integer getStatus() { return status; }
	public void setStatus(Integer status) { this.status = status; }

	public Long getCreateUserId() { return createUserId; }
	public void setCreateUserId(Long createUserId) { this.createUserId = createUserId; }

	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }

	public String getCreateTimeString() { return createTimeString; }
	public void setCreateTimeString(String createTimeString) { this.createTimeString = createTimeString; }
}
