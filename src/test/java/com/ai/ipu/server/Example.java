// Example caller of the services (see README); needs redis-server and the stand-ins running.
package com.ai.ipu.server;

import com.ai.ipu.server.model.responsebean.AppInfo;
import com.ai.ipu.server.service.AppInfoService;
import com.ai.ipu.server.service.UploadFileService;
import com.ai.ipu.server.util.md5.CipherUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Runs the whole application once, drives the app and file services by hand, and prints each
 * result.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// try-with-resources closes the context and its beans when the run ends or fails.
		try (ConfigurableApplicationContext context = SpringApplication.run(Application.class, args)) {
			MockHttpServletRequest request = new MockHttpServletRequest();
			// The tests expect insert to record the creator from the session's userId attribute,
			// so a mock request carrying it is bound to the current thread before any service
			// call.
			request.getSession().setAttribute("userId", "1");
			RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));

			AppInfoService apps = context.getBean(AppInfoService.class);
			for (String name : new String[] {"demo-a", "demo-b"}) {
				AppInfo app = new AppInfo();
				app.setAppId(name + "-id");
				app.setAppKey(name + "-key");
				app.setAppName(name);
				app.setAppType(name + "-type");
				System.out.println("registered " + name + ", record id " + apps.insertAppInfo(app));
			}
			// An empty AppInfo sets no filter field, so every stored app is listed.
			for (AppInfo app : apps.getAppInfoList(new AppInfo())) {
				System.out.println("app " + app.getAppRecId() + ": " + app.getAppName() + ", created " + app.getCreateTimeString());
			}
			// The signature is the uppercase MD5 of appId, nonce and appKey joined together, the
			// form checkAppInfo accepts, and a match prints 1.
			String sign = CipherUtils.MD5Encode("demo-a-id" + "nonce" + "demo-a-key").toUpperCase();
			System.out.println("signature check of demo-a: " + apps.checkAppInfo(apps.getAppInfoByAppId("demo-a-id"), "nonce", sign));

			UploadFileService files = context.getBean(UploadFileService.class);
			// The returned name is the stored one, which downloadFile needs in order to fetch the
			// bytes back.
			String fileName = files.uploadFile(new MockMultipartFile("file", "hello.txt", "text/plain", "hello".getBytes(UTF_8)));
			System.out.println("uploaded as " + fileName);
			System.out.println("downloaded: " + new String(files.downloadFile(fileName).getFile(), UTF_8));
		}
	}
}
