/*
 * Pairs a file name with the file's full contents, held in memory as bytes.
 */
package com.ai.ipu.server.model.responsebean;

public class FileInfo {
	private String fileName;
	private byte[] file;

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }

	public byte[] getFile() { return file; }
	public void setFile(byte[] file) { this.file = file; }
}
