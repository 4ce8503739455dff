/*
 * Moves files to and from a remote host over SFTP with JSch, logging in by password. Each public
 * call opens its own session and channel through connect and disconnects the session in finally,
 * so nothing stays open between calls. Uploads walk into the target directory, creating missing
 * levels; downloads read the whole file into memory.
 */
package com.ai.ipu.server.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.web.multipart.MultipartFile;

public class SftpFileUploader {
	/** 上传文件到远程目录，目录不存在时逐级创建 */
	public static void uploadSftp(String host, int port, String username, String password, String fileName,
			MultipartFile file, String remoteDirectory) throws Exception {
		ChannelSftp sftp = connect(host, port, username, password);
		try (InputStream in = file.getInputStream()) {
			// An absolute path starts from the root; a relative one is resolved from the session's
			// starting directory.
			if (remoteDirectory.startsWith("/")) {
				sftp.cd("/");
			}
			for (String dir : remoteDirectory.split("/")) {
				// Leading, doubled or trailing slashes produce empty segments that must be
				// skipped, e.g. "/a//b" splits into "", "a", "", "b".
				if (dir.isEmpty()) {
					continue;
				}
				try {
					sftp.cd(dir);
				} catch (SftpException e) {
					sftp.mkdir(dir);
					sftp.cd(dir);
				}
			}
			sftp.put(in, fileName);
		} finally {
			sftp.getSession().disconnect();
		}
	}

	public static byte[] downloadFile(String host, int port, String username, String password, String remoteDirectory,
			String fileName) throws JSchException, IOException {
		ChannelSftp sftp = connect(host, port, username, password);
		try (InputStream in = sftp.get(remoteDirectory + "/" + fileName)) {
			return in.readAllBytes();
		} catch (SftpException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			sftp.getSession().disconnect();
		}
	}

	public static InputStream getFileStream(String host, int port, String username, String password,
			String remoteDirectory, String fileName) throws JSchException, IOException {
		return new ByteArrayInputStream(downloadFile(host, port, username, password, remoteDirectory, fileName));
	}

	private static ChannelSftp connect(String host, int port, String username, String password) throws JSchException {
		Session session = new JSch().getSession(username, host, port);
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect();
		ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
		sftp.connect();
		return sftp;
	}
}
