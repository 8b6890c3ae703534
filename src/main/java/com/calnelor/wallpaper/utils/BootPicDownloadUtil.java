/*
 * Downloads one image with a blocking Apache HttpClient GET on the calling thread and streams the
 * body into a .jpg file in the boot picture directory. A new client is built per call and its
 * connection manager is shut down in every outcome.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;

import com.calnelor.wallpaper.constant.MyDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BootPicDownloadUtil {

	/**
	 * The file is written only on HTTP 200 with a body, as MyDirectory.BOOT_PIC + fileName +
	 * ".jpg". Any exception removes a partly written file and returns silently.
	 */
	public static void downloadImage(Context context, String url,
			String fileName) {
		HttpClient httpClient = new DefaultHttpClient();
		InputStream is  = null;

		try {
			HttpGet httpGet = new HttpGet(url);

			HttpResponse httpResp = httpClient.execute(httpGet);

			// Any other status writes nothing and leaves an earlier file of that name untouched.
			if (HttpStatus.SC_OK == httpResp.getStatusLine().getStatusCode()) {
				HttpEntity entity = null;
				entity = httpResp.getEntity();

				if (entity != null) {
					File localFile = new File(MyDirectory.BOOT_PIC
							+ fileName + ".jpg");
					FileOutputStream out = new FileOutputStream(localFile);
					is = entity.getContent();
					// Copies in 2048-byte chunks until read returns -1 at end of stream.
					byte[] temp = new byte[2048];
					int len = 0;
					while (true) {
						len = is.read(temp);
						if (len == -1)
							break;
						out.write(temp, 0, len);
					}
					is.close();

					out.flush();
					out.close();

				}
				if (entity != null)
					entity.consumeContent();
			}

		} catch (Exception e) {
			new File(MyDirectory.BOOT_PIC + fileName + ".jpg").delete();
			return;
		} finally {
			// Runs after success and after the catch's return alike, releasing the client's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}

	}

}
