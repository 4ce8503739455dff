/*
 * Manages registered apps in the "contact" data source: listing, lookups, duplicate-checked
 * creation and edits, status changes, and signature checks of callers against an app's key.
 * Deleting an app is a two-step flow. applyVerifyCodeForDeleteApp stores a random numeric code in
 * Redis under a key built from the access token and record id, then texts it to the app creator
 * over an HTTP message service. deleteApp then checks and consumes that code and marks the app
 * inactive (status 0) rather than removing the row. changeAppStatus also evicts the app's entries
 * from four Redis hashes before saving the new status.
 */
package com.ai.ipu.server.service.impl;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.database.dao.IpuDaoManager;
import com.ai.ipu.restful.web.ServletManager;
import com.ai.ipu.server.config.DisplayRedisUtilService;
import com.ai.ipu.server.dao.AppInfoDao;
import com.ai.ipu.server.model.responsebean.AppInfo;
import com.ai.ipu.server.model.responsebean.AppVersionInfo;
import com.ai.ipu.server.model.responsebean.UserInfo;
import com.ai.ipu.server.service.AppInfoService;
import com.ai.ipu.server.service.LoginService;
import com.ai.ipu.server.util.DateUtil;
import com.ai.ipu.server.util.HttpServiceUtil;
import com.ai.ipu.server.util.VersionUtil;
import com.ai.ipu.server.util.md5.CipherUtils;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSession;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AppInfoServiceImpl implements AppInfoService {
	
	private static final ILogger logger = IpuLoggerFactory.createLogger(AppInfoServiceImpl.class);
	
	@Autowired
	private LoginService loginService;

	@Autowired
    private DisplayRedisUtilService redisUtilService;

	/**
	 * URL that executeSendMessage posts SMS requests to; null when the property is unset.
	 */
	@Value("${send.message.service:#{null}}")
	private String sendMessageService;

	@Value("${delete.app.template.id:#{null}}")
	private String sendTemplateId;

	/**
	 * Number of digits in the delete-app code; 6 if the property is unset.
	 */
	@Value("${delete.app.verification.length:6}")
	private int verifyCodeLength;
	
	private AppInfoDao appInfoDao;
	
	AppInfoServiceImpl() throws Exception {
		// The DAO is obtained once per instance, so a failure here fails construction of the bean.
		appInfoDao = IpuDaoManager.takeDao(AppInfoDao.class, "contact");
	}

	@Override
	public int checkAppInfo(AppInfo appInfo, String nonceStr, String checkCode) {
		List<AppInfo> list = this.getAppInfoList(appInfo);
		if (list.size() == 0) {
			return 0;
		}
		AppInfo info = list.get(0);
		String code = info.getAppId() + nonceStr + info.getAppKey();
		code = CipherUtils.MD5Encode(code).toUpperCase();
		if (code.equals(checkCode) && info.getStatus() == 1) {
			return 1;
		}
		return -1;
	}

	@Override
	public int checkAppIdExist(String appId) {
		AppInfo appInfo = new AppInfo();
		appInfo.setAppId(appId);
		List<AppInfo> list = this.getAppInfoList(appInfo);
		return list.size();
	}

	/**
	 * 校验应用名称或类型是否重复
	 * 名称和类型必有一个非空
	 * @param appName
	 * @param appType
	 * @param excludeRecId 新增或修改时不排除本身，此项为null；修改时需要排除本身，此项为修改应用的记录id
	 * @return 存在返回 true，不存在返回 false
	 */
	private boolean checkAppExist(String appName, String appType, Long excludeRecId) {
		if (StringUtils.isEmpty(appName)&&StringUtils.isEmpty(appType)) {
			logger.error("校验应用是否存在异常：应用名称或类型为空");
			IpuUtility.error("应用名称或类型不能为空");
		}
		List<AppInfo> list = appInfoDao.checkAppExist(appName, appType, excludeRecId);
		// A list holding only a null element counts as no match.
		return CollectionUtils.isNotEmpty(list) && list.get(0) != null;
	}

	@Override
	public List<AppInfo> getAppInfoList(AppInfo appInfoRequest) {
		List<AppInfo> list = appInfoDao.getAppInfoList(appInfoRequest);
		if(CollectionUtils.isEmpty(list)){
			return list;
		}
		for (AppInfo appInfo : list) {
			try {
				appInfo.setCreateTimeString(DateUtil.formatObjectToDate(appInfo.getCreateTime()));
			} catch (Exception e) {
				logger.error("时间转换错误", e);
			}
		}
		return list;
	}

	@Override
	public AppInfo getAppInfoByAppRecId(Long appRecId) {
		return appInfoDao.getAppInfoByAppRecId(appRecId);
	}

	@Override
	public AppInfo getAppInfoByAppId(String appId) {
		if (StringUtils.isEmpty(appId)) {
			return null;
		}
		AppInfo appInfoRequest = new AppInfo();
		appInfoRequest.setAppId(appId);
		List<AppInfo> list = appInfoDao.getAppInfoList(appInfoRequest);
		// Returns null for an empty id or no match. Otherwise the first row is returned, unlike
		// getAppInfoByAppRecId, which queries by record id.
		return CollectionUtils.isEmpty(list) ? null : list.get(0);
	}

	@Override
	public Long insertAppInfo(AppInfo appInfo) {
		// A null exclude id means every existing app counts, so any app with the same name or type
		// blocks the insert and -1 is returned.
		if (this.checkAppExist(appInfo.getAppName(), appInfo.getAppType(), null)) {
			logger.error("应用重复");
			return -1L;
		}
		HttpSession httpSession = ServletManager.getSession();
		String userId = (String) httpSession.getAttribute("userId");
		// The creator is the "userId" string held in the current HTTP session, converted to Long.
		appInfo.setCreateUserId(TypeUtils.castToLong(userId));
		Date date = new Date();
		appInfo.setCreateTime(date);
		String createTimeString = DateUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss.SSS");
		appInfo.setCreateTimeString(createTimeString);
		// New apps always start active (status 1).
		appInfo.setStatus(1);

		return appInfoDao.insertAppInfo(appInfo);
	}

	@Override
	public int modifyAppInfo(AppInfo appInfo) {
		// Passing the app's own record id excludes it, so saving an app under its current name or
		// type is not a duplicate.
		if (this.checkAppExist(appInfo.getAppName(), appInfo.getAppType(), appInfo.getAppRecId())) {
			logger.error("应用重复");
			return -1;
		}
		return appInfoDao.modifyAppInfo(appInfo);
	}

	@Override
	public int deleteApp(Long appRecId, String verifyCode, String accessToken) {
		// 1 校验验证码正确性
		String cacheKey = "delete_app:" + accessToken + ":" + appRecId;
		String cacheVerifyCode = redisUtilService.get(cacheKey);
		if (StringUtils.isEmpty(cacheVerifyCode)) {
			IpuUtility.error("验证码已失效，请重新获取");
		}
		if (!cacheVerifyCode.equals(verifyCode)) {
			IpuUtility.error("验证码不正确，请重新获取");
		}
		//2 验证码成功后删除缓存的验证码
		redisUtilService.delete(cacheKey);
		//3 删除应用（设置无效）
		AppInfo appInfo = appInfoDao.getAppInfoByAppRecId(appRecId);
		if (appInfo == null) {
			IpuUtility.error("应用不存在或已失效");
		}
		// Deletion is a soft delete: the row is kept with status 0.
		appInfo.setStatus(0);
		return appInfoDao.modifyAppInfo(appInfo);
	}
	
	@Override
	public int changeAppStatus(Long appRecId, Integer appStatus){
		AppInfo appInfo = new AppInfo();
		appInfo.setAppRecId(appRecId);
		
		// Looks the app up by record id and returns 0 when nothing matches.
		List<AppInfo> list = this.getAppInfoList(appInfo);
		if (list.size() == 0) {
			return 0;
		}
		AppInfo app = list.get(0);
		try{
			String appRecIdString = String.valueOf(appRecId);
			// Evicts the app from four Redis hashes. Two of them are keyed by record id and two by
			// app id, so cached lookups reload with the new status.
			redisUtilService.delMapElement("app:info:appid", appRecIdString);
			redisUtilService.delMapElement("app:info:recordid", app.getAppId());
			redisUtilService.delMapElement("app:info:typeid", appRecIdString);
			redisUtilService.delMapElement("app:info:type", app.getAppId());
		}catch(Exception e){
		}
		
		app.setStatus(appStatus);
		return appInfoDao.modifyAppInfo(app);
	}

	@Override
	public List<AppVersionInfo> getAppVersionList(Integer appRecId) {
		List<AppVersionInfo> list = appInfoDao.getAppVersionList(appRecId);
		// An empty result, or one holding only a null row, yields a new empty list instead of
		// null.
		if(CollectionUtils.isEmpty(list)||list.get(0)==null){
			return new ArrayList<AppVersionInfo>();
		}
		// Orders versions by comparing versionName strings with VersionUtil.compareVersion.
		return list.stream().sorted((v1, v2) -> VersionUtil.compareVersion(v1.getVersionName(), v2.getVersionName())).collect(Collectors.toList());
	}
	

	@Override
	public AppVersionInfo getAppIdAndVersion(Long appRecId, Long appVersionId) {
		// Returns only the first row, or null when there is none.
		List<AppVersionInfo> list = appInfoDao.getAppIdAndVersion(appRecId, appVersionId);
		if(CollectionUtils.isEmpty(list)||list.get(0)==null){
			return null;
		}
		return list.get(0);
	}

	@Override
	public boolean applyVerifyCodeForDeleteApp(Long appRecId, String accessToken) {
		// 1 校验应用是否存在
		AppInfo appInfo = appInfoDao.getAppInfoByAppRecId(appRecId);
		// An app with an empty name is treated as missing.
		if (appInfo == null || StringUtils.isEmpty(appInfo.getAppName())) {
			IpuUtility.error("应用不存在或已失效");
		}
		// 2 根据应用创建人，获取用户信息
		UserInfo createUserInfo = loginService.getUserInfoById(TypeUtils.castToString(appInfo.getCreateUserId()), null);
		if (createUserInfo == null || StringUtils.isEmpty(createUserInfo.getUserMobile())) {
			IpuUtility.error("应用的创建人不存在或手机号为空");
		}
		// 3 生成验证码，保存到redis，有效期X分钟
		String verifyCode = generateVerificationCode(verifyCodeLength);
		String cacheKey = "delete_app:" + accessToken + ":" + appRecId;
		// The code is stored with an expiry argument of 600. deleteApp reports an expired code
		// when this key is gone.
		redisUtilService.put(cacheKey, verifyCode, 600L);
		// 4 发送短信
		return executeSendMessage(createUserInfo.getUserMobile(), createUserInfo.getUserName(), appInfo.getAppName(), verifyCode);
	}

	/**
	 * 生成指定长度的数字随机码
	 * @param length
	 * @return
	 */
	private static String generateVerificationCode(int length) {
		String characters = "0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        // Each position is drawn independently from the ten digits, so leading zeros are possible
        // and the result must be kept as a string. A length of 0 gives "".
        for (int i = 0; i < length; i++) {
        	int index = random.nextInt(characters.length());  // 随机选择索引
            code.append(characters.charAt(index));  // 提取字符
        }
        return code.toString();
    }

	private boolean executeSendMessage(String phoneNumber, String userName, String appName, String verifyCode) {
		//短信内容map	{"text_userName": "张三", "text_appName": "应用A", "text_code": "0189"}
		Map<String, String> infoMap = new HashMap<>();
		infoMap.put("text_userName", userName);
		infoMap.put("text_appName", appName);
		infoMap.put("text_code", verifyCode);
		logger.info("发送短信： phoneNumber = " + phoneNumber + "， templateId = " + sendTemplateId);

		Map<String, Object> data = new HashMap<>(3);
		data.put("phoneNumber", phoneNumber);
		data.put("templateId", sendTemplateId);
		data.put("infoMap", infoMap);

		try {
			logger.debug("sendMessageService Url = " + sendMessageService);
			String resultStr = HttpServiceUtil.sendPostRequest(sendMessageService, data, Charset.forName("UTF-8"));
			logger.debug("发送短信接口响应：" + resultStr);
			JSONObject resultJsonObject = JSONObject.parseObject(resultStr);
			if(resultJsonObject == null) {
				data.put("responseMgs", "response is null");
				logger.error("短信发送失败：  response is null");
				return false;
			}
			String responseMgs = resultJsonObject.getString("msg");
			data.put("responseMgs", responseMgs);
			String resultCode = resultJsonObject.getString("code");
			if(!"0".equals(resultCode) && !"0000".equals(resultCode)) {
				logger.error("短信发送失败：" + responseMgs);
				return false;
			}
		} catch (Exception e) {
			data.put("responseMgs", "sendMessage failure");
			logger.error("短信发送异常：" + e.getMessage());
			e.printStackTrace();
			return false;
		}
		logger.info("短信发送成功");
		return true;
	}
}
