/*
 * Fetches bytes from a URL with a timeout, and can save them as a uniquely named file in a given
 * folder.
 */
package com.lv2000.rep2excel.A;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Downloads images over HTTP.
 */
public class F {

	/**
	 * Downloads url into a new file with that suffix in folder and returns the file's path.
	 */
	public static String A(String url, int timeout, String suffix, String folder) throws IOException {
		// The bytes are read before the file is made, so a failed download leaves no file.
		// createTempFile adds a unique number, so saving the same URL twice gives two files. The
		// folder must already exist.
		byte[] data = A(url, timeout);
		File file = File.createTempFile("image", "." + suffix, new File(folder));
		FileUtils.writeByteArrayToFile(file, data);
		return file.getPath();
	}

	/**
	 * The bytes at url; a failed download throws.
	 */
	public static byte[] A(String url, int timeout) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		// Each timeout bounds the connect and each single read, not the whole download. A timeout
		// of 0 means no limit.
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		try (InputStream in = connection.getInputStream()) {
			return IOUtils.toByteArray(in);
		}
	}
}
