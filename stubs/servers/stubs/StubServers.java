// Stand-ins for the outside servers, for the tests and local runs: the SMS gateway, the job service
// and the SFTP server (Apache MINA SSHD), at the addresses in application.properties (see README).
package stubs;

import com.alibaba.fastjson.JSONObject;
import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.parser.CronParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.springframework.core.io.support.PropertiesLoaderUtils;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServers {
	private static boolean started;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-ins running: SMS gateway, job service, SFTP server; Ctrl-C stops them");
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		Properties p = PropertiesLoaderUtils.loadAllProperties("application.properties");
		URI sms = URI.create(p.getProperty("send.message.service"));
		HttpServer smsGateway = HttpServer.create(new InetSocketAddress("localhost", sms.getPort()), 0);
		smsGateway.createContext(sms.getPath(), exchange -> {
			JSONObject message = JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			System.out.println("SMS gateway: to " + message.get("phoneNumber") + ", template " + message.get("templateId")
					+ ", " + message.get("infoMap"));
			reply(exchange, StringUtils.isEmpty(message.getString("phoneNumber"))
					? "{\"code\":\"1\",\"msg\":\"phoneNumber is empty\"}" : "{\"code\":\"0\",\"msg\":\"sent\"}");
		});
		smsGateway.start();

		CronParser quartz = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));
		HttpServer jobService = HttpServer.create(new InetSocketAddress("localhost", 18082), 0);
		jobService.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
			if (!exchange.getRequestURI().getPath().endsWith("/updateSchedule")) {
				reply(exchange, "unknown method");
				return;
			}
			try {
				quartz.parse(form.get("cronExpression"));
			} catch (RuntimeException e) {
				reply(exchange, "invalid cron: " + e.getMessage());
				return;
			}
			System.out.println("job service: reschedule " + form.get("targetBean") + "." + form.get("targetMethod")
					+ " to " + form.get("cronExpression"));
			reply(exchange, "success");
		});
		jobService.start();

		SshServer sftp = SshServer.setUpDefaultServer();
		sftp.setHost("localhost");
		sftp.setPort(Integer.parseInt(p.getProperty("sftp.port")));
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sftp.setPasswordAuthenticator((user, password, session) ->
				user.equals(p.getProperty("sftp.username")) && password.equals(p.getProperty("sftp.password")));
		sftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(Files.createDirectories(Paths.get("target/sftp-root"))));
		sftp.start();
		started = true;
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
