/*
 * Declares application management operations: signature check, lookup, insert and edit, status
 * change, version queries, and deletion gated by a verification code requested beforehand. Tests
 * pin results such as 1, 0 or -1 for checks, -1 for duplicates and null for missing records.
 */
package com.ai.ipu.server.service;

import com.ai.ipu.server.model.responsebean.AppInfo;
import com.ai.ipu.server.model.responsebean.AppVersionInfo;

import java.util.List;

public interface AppInfoService {
	int checkAppInfo(AppInfo appInfo, String nonceStr, String checkCode);

	int checkAppIdExist(String appId);

	List<AppInfo> getAppInfoList(AppInfo appInfoRequest);

	AppInfo getAppInfoByAppRecId(Long appRecId);

	AppInfo getAppInfoByAppId(String appId);

	Long insertAppInfo(AppInfo appInfo);

	int modifyAppInfo(AppInfo appInfo);

	int deleteApp(Long appRecId, String verifyCode, String accessToken);

	int changeAppStatus(Long appRecId, Integer appStatus);

	List<AppVersionInfo> getAppVersionList(Integer appRecId);

	AppVersionInfo getAppIdAndVersion(Long appRecId, Long appVersionId);

	boolean applyVerifyCodeForDeleteApp(Long appRecId, String accessToken);
}
