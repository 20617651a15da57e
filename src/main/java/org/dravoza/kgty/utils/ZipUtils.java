/*
 * Writes the given files into one zip file, with each entry named by the file name alone, so
 * directory structure is dropped.
 */
package org.dravoza.kgty.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把文件平放进一个 zip，条目以文件名命名
 */
public class ZipUtils {

	public static void zipFiles(List<File> files, File zipFile) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		byte[] buffer = new byte[5 * 1024];
		for (File f : files) {
			// Two files with the same name in different folders give the same entry name, and
			// ZipOutputStream throws on a duplicate entry.
			zos.putNextEntry(new ZipEntry(f.getName()));
			FileInputStream in = new FileInputStream(f);
			int len;
			while ((len = in.read(buffer)) != -1) {
				zos.write(buffer, 0, len);
			}
			in.close();
			zos.closeEntry();
		}
		zos.close();
	}
}
