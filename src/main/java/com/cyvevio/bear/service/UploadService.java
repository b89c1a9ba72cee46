/*
 * Runs a file upload to Qiniu storage in the background and mirrors its progress in one foreground
 * notification. A caller starts it through ActionStart with an upload token, a local file path and
 * a key name, and onStartCommand copies these into fields and hands them to uploadQN. onCreate
 * first builds the notification in createNotification. Each later progress or completion callback
 * then rewrites that notification's RemoteViews and reposts them under notification id 1. The
 * completion callback shows success or failure, fills the bar and stops the service.
 */
package com.cyvevio.bear.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.cyvevio.bear.R;
import com.cyvevio.bear.activity.IndexActivity;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class UploadService extends Service {
    private static final int ID = 101;
    private Context mContext = this;
    private String token;
    private String path;
    private String name;
    /**
     * Built once in createNotification and shared by every upload started in this service; the
     * callbacks edit its views and repost it, so it must exist before uploadQN runs.
     */
    Notification notification;
    RemoteViews contentView;
    RemoteViews expandedView;
    NotificationManager manager;

    public static void ActionStart(Context c) {
        Intent i = new Intent(c, UploadService.class);
        c.startService(i);
    }

    /**
     * Packs the three extras that onStartCommand reads back under the same keys; the token must
     * already be issued by the server for this name, as UploadActivity does before calling this.
     */
    public static void ActionStart(Context c, String token, String path, String name) {
        Intent i = new Intent(c, UploadService.class);
        i.putExtra("token", token);
        i.putExtra("path", path);
        i.putExtra("name", name);
        c.startService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service after killing it; there is
        // nothing to upload then, so this start is stopped and not rescheduled.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Each start overwrites these fields, so after two starts in a row they hold only the
        // latest request while both uploads keep running.
        token = intent.getStringExtra("token");
        path = intent.getStringExtra("path");
        name = intent.getStringExtra("name");
        uploadQN(token, path, name);
        // The default result asks the system to restart the service if it is killed, which is why
        // the null-intent branch above is needed.
        return super.onStartCommand(intent, flags, startId);
    }

    private void createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Intent i = new Intent(this, IndexActivity.class);
        // SINGLE_TOP makes a tap on the notification reuse an IndexActivity already on top instead
        // of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setTicker("文件上传");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(false);
        notification = builder.build();
        contentView = new RemoteViews(getPackageName(), R.layout.n_upload);
        contentView.setTextViewText(R.id.nu_tv_title, "文件上传");
        contentView.setProgressBar(R.id.nu_pb, 0, 100, false);
        notification.contentView = contentView;
        // bigContentView exists only from Jelly Bean on, so the expanded layout is built here, and
        // updated in the callbacks, only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            expandedView = new RemoteViews(getPackageName(), R.layout.n_upload_expanded);
            notification.bigContentView = expandedView;
            expandedView.setTextViewText(R.id.nu_tv_title, "文件上传");
            expandedView.setProgressBar(R.id.nu_pb, 0, 100, false);
        }
        // Id 1 is the same id the upload callbacks pass to notify, so their updates replace this
        // notification rather than adding new ones.
        startForeground(1, notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void uploadFile(final String path, final String name, String title, String detail) {

        Ion.with(this, "https://api.cubclips.example/Video/GetUpToken").setBodyParameter("Token", DDApp.getInstance().token).setBodyParameter("Key", name)
                .setBodyParameter("Title", title).setBodyParameter("Des", detail).setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            return;
                        }
                        if (result.isJsonNull()) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            if (result.get("Code").getAsInt() == 0) {
                                String token = result.get("Result").getAsString();
                                uploadQN(token, path, name);
                            } else {
                                if (!result.has("Msg"))
                                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                else
                                    DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                            }
                        }
                    }
                });
    }

    /**
     * Creates a fresh UploadManager per call and uploads the file at path under key name with the
     * given token; the SDK reports back through the two handlers below, which both edit the shared
     * notification.
     */
    private void uploadQN(String token, String path, String name) {
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(path, name, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                        RemoteViews contentView = notification.contentView;
                        // Success and failure both fill the bar to 100, so only the text tells
                        // them apart; a failed response leaves a full bar under the failure label.
                        String done = info.isOK() ? "100%" : "上传失败";
                        contentView.setTextViewText(R.id.nu_tv_title, done);
                        contentView.setProgressBar(R.id.nu_pb, 100, 100, false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            expandedView = notification.bigContentView;
                            expandedView.setTextViewText(R.id.nu_tv_title, "文件上传:" + key + "__" + done);
                            expandedView.setProgressBar(R.id.nu_pb, 100, 100, false);
                        }
                        // Edited RemoteViews are not redrawn until the notification is posted
                        // again under the same id.
                        manager.notify(1, notification);
                        // Ends the service once this upload completes, whether it succeeded or
                        // failed.
                        stopSelf();
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                Log.i("qiniu", key + ": " + percent);
                                // percent is a fraction from 0 to 1: for 0.4567 the text becomes
                                // "45.67" and the bar gets the truncated int 45. The "#.00"
                                // pattern drops a leading zero, so 0.005 shows as ".50".
                                DecimalFormat df = new DecimalFormat("#.00");
                                String progress = df.format(percent * 100);
                                RemoteViews contentView = notification.contentView;
                                contentView.setTextViewText(R.id.nu_tv_title, progress + "%");
                                contentView.setProgressBar(R.id.nu_pb, 100, (int) (percent * 100), false);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    expandedView = notification.bigContentView;
                                    expandedView.setTextViewText(R.id.nu_tv_title, "文件上传:" + key + "__" + progress + "%");
                                    expandedView.setProgressBar(R.id.nu_pb, 100, (int) (percent * 100), false);
                                }
                                manager.notify(1, notification);
                            }
                        }, null));
    }


}
