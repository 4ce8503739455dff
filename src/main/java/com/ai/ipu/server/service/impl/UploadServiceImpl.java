/*
 * Stores and retrieves files on an SFTP server, with connection settings injected from
 * configuration. An upload derives a remote name with FileUploadUtil and pushes the multipart
 * content into the configured directory. The three read paths each pass the name through
 * checkFileName before asking SftpFileUploader for the file as bytes, as a servlet response body,
 * or as an InputStream. Every call passes the same host, port, credentials and directory fields,
 * and this class holds no connection of its own between calls.
 */
package com.ai.ipu.server.service.impl;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.server.model.responsebean.FileInfo;
import com.ai.ipu.server.service.UploadFileService;
import com.ai.ipu.server.util.FileUploadUtil;
import com.ai.ipu.server.util.SftpFileUploader;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.FastByteArrayOutputStream;
import org.springframework.web.multipart.MultipartFile;

@Service
public class UploadServiceImpl implements UploadFileService {

    private static final ILogger logger = IpuLoggerFactory.createLogger(UploadServiceImpl.class);

    /**
     * Each placeholder below falls back to the literal "Empty" when its property is unset.
     */
    @Value("${file_folder:Empty}")
    private String ossFolder;

    @Value("${file_url:Empty}")
    private String fileUrl;

    @Value("${file_servers:Empty}")
    private String fileServers;

    @Value("${sftp.host:Empty}")
    private String sftpRemoteHost;

    @Value("${sftp.port:Empty}")
    private int sftpPort;

    @Value("${sftp.username:Empty}")
    private String sftpUsername;

    @Value("${sftp.password:Empty}")
    private String sftpPassword;

    @Value("${sftp.remote.directory:Empty}")
    private String sftpRemoteDirectory;


    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        if (file == null) {
            throw new Exception("参数不能为空");
        }
        // 上传新文件
        String fileName = FileUploadUtil.getFileName(file);
        String filePath = ossFolder + "/" + fileName;
        String fileUrl = "";
        try {
            SftpFileUploader.uploadSftp(sftpRemoteHost,sftpPort,sftpUsername,sftpPassword,fileName,file,sftpRemoteDirectory);
            // The URL is built but not returned; the caller gets only the generated fileName.
            fileUrl = getImageUrl(fileName);
        } catch (Exception e) {
            // The failure is logged and then rethrown unchanged, so the caller still sees the
            // original exception.
            logger.error("文件上传失败" + e.getMessage());
            throw e;
        }
        return fileName;
    }

    @Override
    public FileInfo downloadFile(String fileName) {

        FileInfo fileInfo = new FileInfo();
        byte[] fileBytes = null;
        try {
            // 下载文件资源
            fileInfo.setFileName(fileName);

            // The name is recorded before validation, so a rejected or failed download returns a
            // FileInfo with the name set and a null file, after only a log entry.
            checkFileName(fileName);
            fileBytes = SftpFileUploader.downloadFile(sftpRemoteHost,sftpPort,sftpUsername,sftpPassword,sftpRemoteDirectory,fileName);
            fileInfo.setFile(fileBytes);
        } catch (Exception e) {
            logger.error("文件下载失败" + e.getMessage());

        }
        return fileInfo;
    }

    @Override
    public void download(String fileName, HttpServletResponse response) {
        byte[] barray = new byte[1024];
        byte[] fileBytes = null;
        try (FastByteArrayOutputStream buffer = new FastByteArrayOutputStream()) {
            FileInfo fileInfo = new FileInfo();
            try {
                // 下载文件资源
                fileInfo.setFileName(fileName);
                checkFileName(fileName);
                fileBytes = SftpFileUploader.downloadFile(sftpRemoteHost,sftpPort,sftpUsername,sftpPassword,sftpRemoteDirectory,fileName);
                response.setCharacterEncoding("utf-8");
                // URL-encoding the name turns spaces into "+" and non-ASCII characters into %XX
                // sequences in the header value.
                response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
                try (ServletOutputStream out = response.getOutputStream()) {
                    out.write(fileBytes);
                    out.flush();
                }
            } catch (JSchException | IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public InputStream getFileStream(String fileName) {

        // Any failure is logged and null is returned, so callers have to check the stream for
        // null.
        InputStream is = null;
        try {
            checkFileName(fileName);
            is = SftpFileUploader.getFileStream(sftpRemoteHost,sftpPort,sftpUsername,sftpPassword,sftpRemoteDirectory,fileName);
        } catch (Exception e) {
            logger.error("文件上传失败" + e.getMessage());
        }
        return is;
    }

    /**
     * 校验文件名位于远程目录内
     */
    private static void checkFileName(String fileName) {
        // Rejects null and absolute names that begin with either separator.
        if (fileName == null || fileName.startsWith("/") || fileName.startsWith("\\")) {
            throw new IllegalArgumentException("非法文件名");
        }
        // Splitting on both "/" and "\" catches mixed forms such as "a\..\b" (parts "a", "..",
        // "b"), while "a..b" passes because only a whole ".." segment is refused.
        for (String part : fileName.split("[/\\\\]")) {
            if ("..".equals(part)) {
                throw new IllegalArgumentException("非法文件名");
            }
        }
    }

    /**
     * 获取图片的URL
     */
    private String getImageUrl(String apkFileName) {
        return this.fileServers + (this.fileUrl.replace("/**", "") + "/" + apkFileName);
    }
}
