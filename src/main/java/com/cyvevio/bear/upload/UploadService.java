/*
 * Uploads one local file to Qiniu cloud storage from a started foreground service and reports
 * progress in a custom notification and over EventBus. ActionStart puts token, path and name into
 * the intent; onStartCommand copies them into fields and hands them to uploadQN. onCreate builds
 * the notification and calls startForeground before any start command arrives, so the RemoteViews
 * fields and the manager already exist when Qiniu's progress and completion handlers update them.
 * Each progress step and a successful completion post DDEvent 14 with an UploadFile, and the
 * completion handler stops the service.
 */
package com.cyvevio.bear.upload;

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
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class UploadService extends Service {
    private Context mContext = this;

    /**
     * Starts the service with no extras, so onStartCommand reads null token, path and name and
     * passes them on to uploadQN.
     */
    public static void ActionStart(Context context) {
        Intent it = new Intent(context, UploadService.class);
        context.startService(it);
    }

    /**
     * The extra keys must match the ones read in onStartCommand.
     */
    public static void ActionStart(Context context, String token, String path, String name) {
        Intent it = new Intent(context, UploadService.class);
        it.putExtra("token", token);
        it.putExtra("path", path);
        it.putExtra("name", name);
        context.startService(it);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding yields no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept in a field because the Qiniu handlers call manager.notify to push each change of
        // the shared RemoteViews.
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createNotification();


    }

    private static final int ID = 101;
    private String token;
    private String path;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system after the process was killed brings no intent and so no upload.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Each start overwrites these fields and begins a new upload with its own UploadManager,
        // so two starts run two uploads that write into the same notification views.
        token = intent.getStringExtra("token");
        path = intent.getStringExtra("path");
        name = intent.getStringExtra("name");
        uploadQN(token, path, name);
        return super.onStartCommand(intent, flags, startId);
    }

    NotificationManager manager;
    Notification notification;
    RemoteViews contentView;
    RemoteViews expandedView;
    private String name;

    /**
     * Tapping the notification brings IndexActivity up as single top. Both the normal and the
     * expanded layout start with the title text and an empty bar out of 100.
     */
    private void createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Intent nIntent = new Intent(this, IndexActivity.class);
        nIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setTicker("文件上传");

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(false);
        notification = builder.build();
        contentView = new RemoteViews(getPackageName(), R.layout.n_upload);
        contentView.setTextViewText(R.id.nu_tv_title, "文件上传");
        contentView.setProgressBar(R.id.nu_pb, 0, 100, false);
        // Setting contentView directly makes the notification show the n_upload layout instead of
        // the builder's standard one.
        notification.contentView = contentView;
        // bigContentView exists only from API 16, so the expanded layout is built there and
        // nowhere else.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            expandedView = new RemoteViews(getPackageName(), R.layout.n_upload_expanded);
            notification.bigContentView = expandedView;
            expandedView.setTextViewText(R.id.nu_tv_title, "文件上传");
            expandedView.setProgressBar(R.id.nu_pb, 0, 100, false);
        }
        // Id 1 here matches the id passed to manager.notify later, so each update replaces this
        // foreground notification.
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests an upload token for key name from the server, sending the app's session token and
     * user id, then uploads the file with it through uploadQN. Network errors, a null reply or a
     * nonzero Code show a short toast (the server's Msg when present) and nothing is uploaded.
     */
    private void uploadFile(final String path, final String name, String title, String detail) {

        Ion.with(this, "https://api.upload.example/Video/GetUpToken")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Key", name)
                .setBodyParameter("Title", title)
                .setBodyParameter("Des", detail)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else {
                    if (result.isJsonNull()) {
                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    } else {
                        int code = result.get("Code").getAsInt();
                        if (code != 0) {
                            if (!result.has("Msg")) {
                                DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            } else {
                                DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                            }
                        } else {
                            // Code 0 means success, and Result carries the Qiniu upload token.
                            String token = result.get("Result").getAsString();
                            uploadQN(token, path, name);
                        }
                    }
                }
            }
        });

    }

    /**
     * Uploads the file at path to Qiniu under the key name using the given token. Progress and
     * completion both update the notification; progress and a successful completion post event 14
     * carrying an UploadFile.
     */
    private void uploadQN(final String token, final String path, final String name) {
        // Each call gets its own UploadManager, so uploads do not share state apart from the
        // notification fields.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(path, name, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                        // On failure the bar is still shown full, and only the title text tells
                        // the outcome.
                        String done = info.isOK() ? "100%" : "上传失败";
                        contentView.setTextViewText(R.id.nu_tv_title, done);
                        contentView.setProgressBar(R.id.nu_pb, 100, 100, false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // Reads back the same view object that createNotification attached, so
                            // the edits land on the expanded layout.
                            expandedView = notification.bigContentView;
                            expandedView.setTextViewText(R.id.nu_tv_title, "文件上传:" + key + "__" + done);
                            expandedView.setProgressBar(R.id.nu_pb, 100, 100, false);
                        }
                        manager.notify(1, notification);
                        // 14: file upload event, finished only when the storage took the file
                        if (info.isOK())
                            EventBus.getDefault().post(new DDEvent(14, new UploadFile(path, token, 100.0)));
                        // stopSelf with no start id ends the service even if a later start has
                        // begun another upload.
                        stopSelf();
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        Log.i("qiniu", key + ": " + percent);
                        // percent is a fraction from 0 to 1: 0.4567 gives title "45.67%" and bar
                        // 45, since the int cast truncates.
                        String pstr = new DecimalFormat("#.00").format(percent * 100);
                        contentView.setTextViewText(R.id.nu_tv_title, pstr + "%");
                        contentView.setProgressBar(R.id.nu_pb, 100, (int) (percent * 100), false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            expandedView = notification.bigContentView;
                            expandedView.setTextViewText(R.id.nu_tv_title, "文件上传:" + key + "__" + pstr + "%");
                            expandedView.setProgressBar(R.id.nu_pb, 100, (int) (percent * 100), false);
                        }
                        manager.notify(1, notification);

                        // Progress events carry the raw fraction, such as 0.4567, while the
                        // completion event above carries 100.0.
                        EventBus.getDefault().post(new DDEvent(14, new UploadFile(path, token, percent)));
                    }

                }, null)
        );
    }

    /**
     * Inner class, so each instance also holds a reference to the service; it carries the file
     * path, upload token and progress value posted with event 14.
     */
    public class UploadFile {

        double percent;
        String path;
        String token;

        public UploadFile(String path, String token, double percent) {
            this.path = path;
            this.token = token;
            this.percent = percent;
        }


        public String getPath() {
            return path;
        }

        public String getToken() {
            return token;
        }

        public double getPercent() {
            return percent;
        }
    }

}
