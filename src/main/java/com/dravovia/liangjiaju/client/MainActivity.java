/*
 * Runs the app's launch. On the first start it unpacks the bundled images and records that in the
 * shared preferences. It then shows a MyWebView pointed at Ybit.YBIT_DOMAIN and starts UpdateTask.
 * UpdateTask asks the server for the newest version code on a background thread and downloads the
 * package through the activity's RemoteResourceManager while a progress dialog counts up to 100.
 * Back on the UI thread it either toasts the failure or hands the downloaded file to the package
 * installer. The manager is created in onCreate before the task starts and is shut down in
 * onDestroy.
 */
package com.dravovia.liangjiaju.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dravovia.liangjiaju.R;
import com.dravovia.liangjiaju.client.util.MyWebView;
import com.dravovia.liangjiaju.client.util.NotificationsUtil;
import com.dravovia.liangjiaju.client.util.Preferences;
import com.dravovia.liangjiaju.client.util.RemoteResourceManager;
import com.dravovia.liangjiaju.client.util.ZipUtil;
import com.dravovia.liangjiaju.common.Ybit;
import com.dravovia.liangjiaju.common.types.UpdateResult;

import java.io.File;

/**
 * The launcher: unpacks the bundled images on the first run, shows the shop's site and installs a newer
 * version of the app where the server offers one.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity {

    private RemoteResourceManager mRemoteResourceManager;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRemoteResourceManager = new RemoteResourceManager(RemoteResourceManager.CACHE_DIRECTORY);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is set only after unzipImages returns, so a failed unpack is toasted and tried
        // again on the next start. MainActivityTest checks that a second start does not unpack
        // again.
        if (!Preferences.getAlreadyRunning(prefs)) {
            try {
                ZipUtil.unzipImages(this);
                Preferences.setAlreadyRunning(prefs.edit(), true);
            } catch (Exception e) {
                NotificationsUtil.ToastReasonForFailure(this, e);
            }
        }

        MyWebView webView = new MyWebView(this);
        webView.loadUrl(Ybit.YBIT_DOMAIN);
        setContentView(webView);

        new UpdateTask().execute();
    }

    @Override
    protected void onDestroy() {
        mRemoteResourceManager.shutdown();
        super.onDestroy();
    }

    /** Asks the server for the newest version and downloads it where it is newer than this one. */
    private class UpdateTask extends AsyncTask<Void, Integer, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // The system property lets tests point the client at their own server; without it
                // the built-in API domain is used. The app name goes along to createHttpApi.
                Ybit ybit = new Ybit(Ybit.createHttpApi(System.getProperty("ybit.api.domain", Ybit.YBIT_API_DOMAIN),
                        getString(R.string.app_name), MainActivity.this));
                UpdateResult result = ybit.Update();
                // An offered version equal to or lower than the installed one ends with null,
                // which onPostExecute treats as nothing to do; e.g. an offered 2 against an
                // installed 2 downloads nothing.
                if (result.getVersionCode() <= getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                    return null;
                }
                // Each percent published here reaches onProgressUpdate on the UI thread.
                mRemoteResourceManager.update(result.getUrl(), progress -> publishProgress(progress));
                return mRemoteResourceManager.getFile(Uri.parse(result.getUrl()));
            } catch (Exception e) {
                // Returning the exception instead of throwing lets onPostExecute toast it on the
                // UI thread, so the result is null, an Exception or the downloaded File.
                return e;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The dialog appears lazily with the first percent, so a download that publishes no
            // progress shows none; its maximum of 100 matches the percent scale.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(MainActivity.this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMax(100);
                mProgressDialog.show();
            }
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (result instanceof Exception) {
                NotificationsUtil.ToastReasonForFailure(MainActivity.this, (Exception) result);
            } else if (result != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type is what makes this ACTION_VIEW intent open the
                // installer for the file.
                intent.setDataAndType(Uri.fromFile((File) result), "application/vnd.android.package-archive");
                startActivity(intent);
            }
        }
    }
}
