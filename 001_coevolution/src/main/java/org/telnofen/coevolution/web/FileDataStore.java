package org.telnofen.coevolution.web;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;

import org.telnofen.coevolution.core.config.Config;

public class FileDataStore {
	protected ServletContext context = null;
	
	public FileDataStore(ServletContext context) throws IOException {
		this.context = context;
	}
	
	
	/**
	 * This only builds the path and creates nothing. Task key 42 maps to "t42" under the tempDir
	 * setting, resolved through the servlet context's real path.
	 */
	public File getTempDir(long taskKey) throws IOException {
		Config webConfig = Util.getWebConfig();
		File tempDir = new File(context.getRealPath(webConfig.getProperty("tempDir")));
		return new File(tempDir, "t" + taskKey);
	}
	
	
	/**
	 * Copies in 1 KB chunks until end of stream. The target file is closed even when the copy
	 * fails, and dataSrc is left open for the caller.
	 */
	public static void storeFile(InputStream dataSrc, File tgtFile) throws IOException {
    	BufferedInputStream bis = new BufferedInputStream(dataSrc);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tgtFile));
		try {
			byte buf[] = new byte[1024];
			int bytesRead = bis.read(buf);
			while(bytesRead != -1) {
				bos.write(buf, 0, bytesRead);
				bytesRead = bis.read(buf);
			}
		}
		finally {
			bos.close();		
		}
	}	
}
