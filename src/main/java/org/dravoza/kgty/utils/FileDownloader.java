/*
 * Streams one URL to a file path in 5 KB chunks. Constant._httpflag is set true at the start and
 * checked before each chunk is written, so clearing it stops the download with false. Any
 * exception also returns false, and the connection is always disconnected.
 */
package org.dravoza.kgty.utils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.dravoza.kgty.common.Constant;

/**
 * 下载一个文件到指定路径，文件不存在时创建，存在时覆盖
 */
public class FileDownloader {

	private String url;
	private String filePath;

	public FileDownloader(String url, String filePath) {
		this.url = url;
		this.filePath = filePath;
	}

	/** 整个文件下载完成时返回 true */
	public boolean download() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) NetWorkUtils.urlConnectionFactory(url);
			conn.setRequestMethod("GET");
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(filePath);
			byte[] data = new byte[5 * 1024];
			int len;
			// Setting the flag here means a cancel that happened before this point does not count;
			// only a clear during the read loop stops it.
			Constant._httpflag = true;
			while ((len = in.read(data)) != -1) {
				// After a cancel, bytes already written stay in the file, which is closed but not
				// deleted.
				if (!Constant._httpflag) {
					// download was cancelled
					out.close();
					in.close();
					return false;
				}
				out.write(data, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
