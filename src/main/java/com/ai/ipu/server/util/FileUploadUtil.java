/*
 * Names uploads with a random UUID stripped of dashes (32 hex digits) plus the original extension,
 * e.g. a.png becomes that UUID followed by .png; with no extension, no dot is added.
 */
package com.ai.ipu.server.util;

import java.util.UUID;

import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

public class FileUploadUtil {
	/** 生成唯一的新文件名，保留原文件的扩展名 */
	public static String getFileName(MultipartFile file) {
		String extension = StringUtils.getFilenameExtension(file.getOriginalFilename());
		return UUID.randomUUID().toString().replace("-", "") + (extension == null ? "" : "." + extension);
	}
}
