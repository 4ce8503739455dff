/*
 * Bean for one row of the version join query: the version's id and name, plus the owning app's
 * appId taken from the joined app_info table.
 */
package com.ai.ipu.server.model.responsebean;

public class AppVersionInfo {
	private Long appVersionId;
	private String appId;
	private String versionName;

	public Long getAppVersionId() { return appVersionId; }
	public void setAppVersionId(Long appVersionId) { this.appVersionId = appVersionId; }

	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }

	public String getVersionName() { return versionName; }
	public void setVersionName(String versionName) { this.versionName = versionName; }
}
