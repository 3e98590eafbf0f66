/*
 * Finds the first reachable address in a list by probing each one in order on a background thread
 * and reporting through FastLoginCallback. checkUrls starts an AsyncTask on a cached thread pool,
 * and the callback methods are called from that worker thread, not the UI thread.
 */
package app.login.db;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executors;

import app.callback.FastLoginCallback;

public class UrlChecker {

	public static UrlChecker instance;

	public static UrlChecker getInstance() {
		if (instance == null) {
			instance = new UrlChecker();
		}
		return instance;
	}

	private UrlChecker() {
	}
	
	public void checkUrls(final Activity activity, List<String> urls, FastLoginCallback callback) {
		// A new thread pool is created on each call, so separate checks never wait behind each
		// other.
		UrlCheckTask checkTask =new UrlCheckTask(urls, callback);
		checkTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	class UrlCheckTask extends AsyncTask<String, Integer, String> {
		private FastLoginCallback callback;
		private List<String> urls;
		public UrlCheckTask(List<String> checkUrls, FastLoginCallback callback)
		{
			this.callback = callback;
			this.urls = checkUrls;
		}
		@Override
		protected void onPreExecute() { //执行前
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// 依次检查每个链接，第一个可用的链接回调成功；全部失败时回调最后一个链接
			for (int i=0;i<urls.size();i++) {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(urls.get(i));
					connection = (HttpURLConnection) url.openConnection();
					connection.setUseCaches(false);
					connection.setInstanceFollowRedirects(true);
					// Each probe can wait up to 2 s to connect and 2 s more to read, and a 200
					// reached after a redirect counts as success.
					connection.setConnectTimeout(2000);
					connection.setReadTimeout(2000);
					Log.d("GameSdkUrlCheckModel", "start connect");
					connection.connect();
					int responseCode = connection.getResponseCode();
					if (responseCode != HttpURLConnection.HTTP_OK) {
						Log.d("GameSdkUrlCheckModel", "not OK, code = " + responseCode);
						//是否最后一个链接
						if (i == (urls.size()-1)) {
							callback.onFailure(urls.get(i));
						}
					} else {
						Log.d("GameSdkUrlCheckModel", "OK, code = " + responseCode);
						callback.onSuccess(urls.get(i));
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("GameSdkUrlCheckModel", "Exception");
					//是否最后一个链接
					if (i == (urls.size()-1)) {
						callback.onFailure(urls.get(i));
					}
				} finally {
					if (connection != null) {
						// Runs on every path, including the early return after success.
						connection.disconnect();
					}
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) { //显示进度
			super.onProgressUpdate(values);

		}
		@Override
		protected void onPostExecute(String result) { //执行结束后
			super.onPostExecute(result);
		}
	}

}
