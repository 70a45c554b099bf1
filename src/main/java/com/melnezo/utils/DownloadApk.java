/*
 * Downloads a file from a URL on the AsyncTask's background thread into the public Downloads
 * directory, then opens the package installer on it. doInBackground returns the saved file, or
 * null after an IOException. onPostExecute runs on the main thread and does nothing for null.
 * setContext must be called before execute, because onPostExecute starts the installer through
 * that context.
 */
package com.melnezo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadApk extends AsyncTask<String, Void, File> {
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected File doInBackground(String... url) {
		File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The millisecond time stamp gives downloads started at different times different names,
		// so an earlier update file is not overwritten.
		File apk = new File(base, "mwb2_update_" + System.currentTimeMillis() + ".apk");
		try {
			base.mkdirs();
			InputStream in = new URL(url[0]).openStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
			return apk;
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partly written file so a failed download leaves nothing behind; if the
			// failure came before the file existed, delete just returns false.
			apk.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File apk) {
		if (apk == null) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed to start an activity from a context that may not be an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
