package com.ai.ipu.server.service;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class UploadFileServiceTest {
	/**
	 * Mixing multi-byte UTF-8 characters with ASCII means every comparison checks the exact bytes.
	 */
	static final byte[] BYTES = "安装包 content".getBytes(StandardCharsets.UTF_8);

	@Autowired
	UploadFileService service;

	@BeforeAll
	static void startStandIns() throws Exception {
		stubs.StubServers.start();
	}

	String upload() throws Exception {
		return service.uploadFile(new MockMultipartFile("file", "app 1.apk", null, BYTES));
	}

	@Test
	void uploadStoresUnderNewName() throws Exception {
		String name = upload();
		// Two uploads of the same file must get different stored names, and both must keep the
		// .apk extension.
		assertTrue(name.endsWith(".apk") && !name.equals(upload()));
		assertArrayEquals(BYTES, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/sftp-root/upload", name)));
		assertThrows(Exception.class, () -> service.uploadFile(null));
		// The password is swapped by reflection to force a login failure and is restored in
		// finally, because the Spring context is shared with the other tests.
		Object password = ReflectionTestUtils.getField(service, "sftpPassword");
		ReflectionTestUtils.setField(service, "sftpPassword", "wrong");
		try {
			assertThrows(Exception.class, this::upload);
		} finally {
			ReflectionTestUtils.setField(service, "sftpPassword", password);
		}
	}

	@Test
	void downloadFileReturnsBytes() throws Exception {
		String name = upload();
		assertArrayEquals(BYTES, service.downloadFile(name).getFile());
		// A missing file still returns an object that carries the requested name, with a null
		// body.
		assertEquals("missing.apk", service.downloadFile("missing.apk").getFileName());
		assertNull(service.downloadFile("missing.apk").getFile());
	}

	@Test
	void downloadWritesResponse() throws Exception {
		String name = upload();
		MockHttpServletResponse response = new MockHttpServletResponse();
		service.download(name, response);
		assertArrayEquals(BYTES, response.getContentAsByteArray());
		assertEquals("attachment; filename=" + URLEncoder.encode(name, "UTF-8"), response.getHeader("Content-Disposition"));
	}

	@Test
	void getFileStreamReadsBytes() throws Exception {
		assertArrayEquals(BYTES, service.getFileStream(upload()).readAllBytes());
		assertNull(service.getFileStream("missing.apk"));
		// A path that leads out of the folder gives null here rather than an exception.
		assertNull(service.getFileStream("../x"));
	}

	@Test
	void namesLeavingTheDirectoryAreRejected() {
		// For each of these names downloadFile returns a null body and download throws
		// IllegalArgumentException; the name also serves as the assertion message.
		for (String name : new String[] {"../x", "/etc/passwd", "\\x", "a\\..\\b", "a/../b", null}) {
			assertNull(service.downloadFile(name).getFile());
			assertThrows(IllegalArgumentException.class, () -> service.download(name, new MockHttpServletResponse()), name);
		}
		// The name "a..b" has no separator, so it gets past the name check and fails only as a
		// missing file.
		RuntimeException missing = assertThrows(RuntimeException.class, () -> service.download("a..b", new MockHttpServletResponse()));
		assertFalse(missing instanceof IllegalArgumentException);
	}
}
