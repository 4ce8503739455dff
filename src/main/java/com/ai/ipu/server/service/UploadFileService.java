/*
 * Declares storing an uploaded file under a returned name and reading it back as bytes, as a
 * stream, or straight into an HTTP response.
 */
package com.ai.ipu.server.service;

import com.ai.ipu.server.model.responsebean.FileInfo;

import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public interface UploadFileService {
    String uploadFile(MultipartFile file) throws Exception;

    FileInfo downloadFile(String fileName);

    void download(String fileName, HttpServletResponse response);

    InputStream getFileStream(String fileName);
}
