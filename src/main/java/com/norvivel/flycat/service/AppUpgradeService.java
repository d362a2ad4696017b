/*
 * Started service that downloads an update package from the downloadUrl extra on a worker thread,
 * writes it to flycat.apk and reports progress in one notification. The worker posts the final
 * steps to the main looper. On success it clears the notification, opens the installer and stops;
 * on failure it deletes the partial file, shows a toast and stops. mDownloading turns further
 * start requests into no-ops while this instance lives.
 */
package com.norvivel.flycat.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.norvivel.core.util.Logger;
import com.norvivel.flycat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本下载服务：后台下载 downloadUrl 指向的安装包，通知栏显示进度，下载完成后打开安装界面并结束自身。
 */
public class AppUpgradeService extends Service {
	private static final int NOTIFY_ID = 1001;
	private static final String CHANNEL_ID = "app_upgrade";
	private NotificationManager mNotificationManager;
	/**
	 * Bound to the main looper so the toast, the installer launch and stopSelf run on the main
	 * thread rather than the download thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDownloading;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// From API 26 a notification must belong to an existing channel; low importance keeps the
		// frequent progress updates quiet.
		if (Build.VERSION.SDK_INT >= 26) {
			mNotificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent == null ? null : intent.getStringExtra("downloadUrl");
		// Checked before the URL, so a repeated start during a download is ignored even when it
		// carries a different URL.
		if (mDownloading) {
			return START_NOT_STICKY;
		}
		if (url == null || url.length() == 0) {
			stopSelf();
			return START_NOT_STICKY;
		}
		mDownloading = true;
		// Posted at once, so the notification appears before the first bytes arrive.
		notifyProgress(0, "正在下载...", true);
		new Thread("AppUpgradeService") {
			@Override
			public void run() {
				download(url);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void download(String url) {
		File dir = getExternalFilesDir(null);
		// Falls back to the internal cache directory when external storage is unavailable; the
		// fixed name means each download overwrites the previous file.
		final File apk = new File(dir == null ? getCacheDir() : dir, "flycat.apk");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength returns -1 when the server sends no length, which selects the
			// size-based progress branch below.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n, last = -1;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// 长度未知时每 64KB 更新一次
					int step = total > 0 ? (int) (done * 100 / total) : (int) (done >> 16);
					if (step != last) {
						last = step;
						notifyProgress(total > 0 ? step : 0, total > 0 ? "已下载 " + step + "%" : "已下载 " + done / 1024 + "KB", true);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			// Reached only after the whole stream was written; with ongoing false the user can
			// dismiss the notification.
			notifyProgress(100, "下载完成", false);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mNotificationManager.cancel(NOTIFY_ID);
					install(apk);
					stopSelf();
				}
			});
		} catch (IOException e) {
			Logger.e("AppUpgradeService download " + url, e);
			// Removes the partial file; the failure notification stays, no longer ongoing, after
			// the service stops.
			apk.delete();
			notifyProgress(0, "下载失败", false);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AppUpgradeService.this, "新版本下载失败", Toast.LENGTH_SHORT).show();
					stopSelf();
				}
			});
		} finally {
			// Runs on both paths, after the main-thread task has been posted.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Rebuilds the RemoteViews and the notification on every call under the same NOTIFY_ID, so the
	 * existing notification is replaced rather than stacked; setOnlyAlertOnce prevents a fresh
	 * alert on each update.
	 */
	private void notifyProgress(int percent, String text, boolean ongoing) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.app_upgrade_notification);
		views.setProgressBar(R.id.app_upgrade_progressbar, 100, percent, false);
		views.setTextViewText(R.id.app_upgrade_progresstext, text);
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		builder.setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
				.setContent(views).setOngoing(ongoing).setOnlyAlertOnce(true).setTicker(text);
		mNotificationManager.notify(NOTIFY_ID, builder.build());
	}

	/** 打开系统安装界面 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because a Service has no activity task of its own to start the installer in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 允许把 file:// 地址交给安装器
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		startActivity(intent);
	}
}
