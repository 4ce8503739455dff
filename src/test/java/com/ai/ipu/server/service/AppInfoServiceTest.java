/*
 * Integration tests for AppInfoService against the application's database and Redis, with helper
 * servers started once before all tests. Each test runs as user 7 through a mock session and
 * creates its own apps with random names, so tests do not collide. They pin the numeric results of
 * checks, the duplicate rules on insert and edit, the delete flow through a six-digit Redis code,
 * cache removal on status change, version ordering, and the version and MD5 helpers.
 */
package com.ai.ipu.server.service;

import com.ai.ipu.server.model.responsebean.AppInfo;
import com.ai.ipu.server.model.responsebean.AppVersionInfo;
import com.ai.ipu.server.util.VersionUtil;
import com.ai.ipu.server.util.md5.CipherUtils;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class AppInfoServiceTest {
	@Autowired
	AppInfoService service;
	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	StringRedisTemplate redis;

	@BeforeAll
	static void startStandIns() throws Exception {
		stubs.StubServers.start();
	}

	@BeforeEach
	void loggedIn() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("userId", "7");
		// Binding the request to the thread lets the service read userId 7 from the session, which
		// insert stores as createUserId.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		// merge keeps two fixed users whatever earlier runs left: user 7 has a mobile number and
		// user 8 has none, which the code-request test relies on.
		jdbc.update("merge into user_info key (user_id) values (7, '张三', '13800000000'), (8, '李四', null)");
	}

	AppInfo app(String appId) {
		AppInfo app = new AppInfo();
		app.setAppId(appId);
		return app;
	}

	AppInfo newApp() {
		String name = UUID.randomUUID().toString();
		AppInfo app = app("id-" + name);
		app.setAppKey("key");
		app.setAppName(name);
		app.setAppType("type-" + name);
		// The generated record id is kept so later calls can address the row.
		app.setAppRecId(service.insertAppInfo(app));
		return app;
	}

	@Test
	void checkAppInfoVerifiesSignAndStatus() {
		AppInfo app = newApp();
		// The sign is the uppercase MD5 of appId, nonce and key. A different nonce must give -1,
		// an unknown appId 0, and a disabled app with a correct sign -1 as well.
		String sign = CipherUtils.MD5Encode(app.getAppId() + "nonce" + "key").toUpperCase();
		assertEquals(1, service.checkAppInfo(app(app.getAppId()), "nonce", sign));
		assertEquals(-1, service.checkAppInfo(app(app.getAppId()), "other", sign));
		assertEquals(0, service.checkAppInfo(app("unknown"), "nonce", sign));
		service.changeAppStatus(app.getAppRecId(), 0);
		assertEquals(-1, service.checkAppInfo(app(app.getAppId()), "nonce", sign));
	}

	@Test
	void checkAppIdExistCounts() {
		assertEquals(1, service.checkAppIdExist(newApp().getAppId()));
		assertEquals(0, service.checkAppIdExist("unknown"));
	}

	@Test
	void lookUpApps() {
		AppInfo app = newApp();
		newApp();
		AppInfo filter = app(null);
		filter.setAppName(app.getAppName());
		List<AppInfo> list = service.getAppInfoList(filter);
		assertEquals(1, list.size());
		assertNotNull(list.get(0).getCreateTimeString());
		assertEquals(app.getAppName(), service.getAppInfoByAppId(app.getAppId()).getAppName());
		assertEquals(app.getAppId(), service.getAppInfoByAppRecId(app.getAppRecId()).getAppId());
		assertNull(service.getAppInfoByAppId("unknown"));
	}

	@Test
	void insertStoresCreatorAndRejectsDuplicates() {
		AppInfo stored = service.getAppInfoByAppRecId(newApp().getAppRecId());
		// Insert must fill in the creator from the session, status 1 and a creation time, though
		// newApp set none of them.
		assertEquals(7L, stored.getCreateUserId());
		assertEquals(1, stored.getStatus());
		assertNotNull(stored.getCreateTime());
		AppInfo sameType = app("x");
		sameType.setAppType(stored.getAppType());
		// A clash on type alone is refused with -1, while an app with only an appId set must
		// throw.
		assertEquals(-1L, service.insertAppInfo(sameType));
		assertThrows(RuntimeException.class, () -> service.insertAppInfo(app("x")));
	}

	@Test
	void modifyStoresChangesAndRejectsDuplicates() {
		AppInfo app = newApp();
		// Saving unchanged values must give 1, so an app never clashes with itself; taking another
		// app's name then gives -1.
		assertEquals(1, service.modifyAppInfo(app));
		app.setAppKey("new key");
		app.setAppName("renamed " + app.getAppName());
		assertEquals(1, service.modifyAppInfo(app));
		assertEquals("new key", service.getAppInfoByAppRecId(app.getAppRecId()).getAppKey());
		app.setAppName(newApp().getAppName());
		assertEquals(-1, service.modifyAppInfo(app));
	}

	@Test
	void applyCodeThenDeleteApp() {
		Long recId = newApp().getAppRecId();
		assertTrue(service.applyVerifyCodeForDeleteApp(recId, "token"));
		// The code is kept in Redis under delete_app:token: plus the record id, as six digits with
		// more than 590 seconds left to live.
		String key = "delete_app:token:" + recId;
		String code = redis.opsForValue().get(key);
		assertTrue(code.matches("\\d{6}"));
		assertTrue(redis.getExpire(key) > 590);
		// A wrong code throws without using up the code. The right one sets status 0 rather than
		// removing the row and deletes the code, so reusing it throws.
		assertThrows(RuntimeException.class, () -> service.deleteApp(recId, code + "0", "token"));
		assertEquals(1, service.deleteApp(recId, code, "token"));
		assertEquals(0, service.getAppInfoByAppRecId(recId).getStatus());
		assertNull(redis.opsForValue().get(key));
		assertThrows(RuntimeException.class, () -> service.deleteApp(recId, code, "token"));
	}

	@Test
	void applyCodeFailsWithoutMobileOrGateway() {
		Long recId = newApp().getAppRecId();
		// The message endpoint field is pointed at a closed port so sending fails and false is
		// returned, then restored for the later cases.
		Object url = ReflectionTestUtils.getField(service, "sendMessageService");
		ReflectionTestUtils.setField(service, "sendMessageService", "http://localhost:1/closed");
		assertFalse(service.applyVerifyCodeForDeleteApp(recId, "token"));
		ReflectionTestUtils.setField(service, "sendMessageService", url);
		// User 8 has no mobile number, so a code request for an app created by that user throws,
		// as does one for an unknown record.
		jdbc.update("update app_info set create_user_id = 8 where app_rec_id = ?", recId);
		assertThrows(RuntimeException.class, () -> service.applyVerifyCodeForDeleteApp(recId, "token"));
		assertThrows(RuntimeException.class, () -> service.applyVerifyCodeForDeleteApp(-1L, "token"));
	}

	@Test
	void changeAppStatusClearsCache() {
		AppInfo app = newApp();
		String recId = app.getAppRecId().toString();
		// Seeds both Redis hashes, appId by record id and a value by appId; a status change must
		// remove both fields.
		redis.opsForHash().put("app:info:appid", recId, app.getAppId());
		redis.opsForHash().put("app:info:type", app.getAppId(), "t");
		assertEquals(1, service.changeAppStatus(app.getAppRecId(), 0));
		assertEquals(0, service.getAppInfoByAppRecId(app.getAppRecId()).getStatus());
		assertFalse(redis.opsForHash().hasKey("app:info:appid", recId));
		assertFalse(redis.opsForHash().hasKey("app:info:type", app.getAppId()));
		assertEquals(0, service.changeAppStatus(-1L, 0));
	}

	@Test
	void versionsOfAnApp() {
		Long recId = newApp().getAppRecId();
		// Text order of these names differs from numeric segment order, and the expected list
		// follows the numeric order.
		jdbc.update("insert into app_version (app_rec_id, version_name) values (?, '1.10'), (?, '1.2'), (?, '1.9.1')", recId, recId, recId);
		List<AppVersionInfo> versions = service.getAppVersionList(recId.intValue());
		assertEquals(List.of("1.2", "1.9.1", "1.10"), versions.stream().map(AppVersionInfo::getVersionName).collect(Collectors.toList()));
		assertTrue(service.getAppVersionList(-1).isEmpty());

		// Lookup by record and version id returns the version with its app's appId; an unmatched
		// version id gives null.
		AppVersionInfo version = service.getAppIdAndVersion(recId, versions.get(0).getAppVersionId());
		assertEquals("1.2", version.getVersionName());
		assertEquals(service.getAppInfoByAppRecId(recId).getAppId(), version.getAppId());
		assertNull(service.getAppIdAndVersion(recId, -1L));
	}

	@Test
	void versionAndSignRules() {
		assertTrue(VersionUtil.compareVersion("2.0", "1.99.9") > 0);
		// A missing segment counts as 0, so 1.0 equals 1; the digests pin lowercase hex and UTF-8
		// bytes for non-ASCII text.
		assertEquals(0, VersionUtil.compareVersion("1.0", "1"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CipherUtils.MD5Encode("abc"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", CipherUtils.MD5Encode("中文"));
	}
}
