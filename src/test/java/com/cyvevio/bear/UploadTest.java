/*
 * Drives the upload flows through the UI: a sign-in triggered by an upload tap, a file picked
 * through the system picker, publishing, and running the service the app starts; then it checks
 * the list, the notification and the stored bytes. pick answers the app's ACTION_GET_CONTENT
 * request with a file Uri, after checking that the requested type accepts the file. runService
 * builds the service from the very intent the app sent, and notificationTitle reads the title from
 * the notification's inflated custom view. The last tests check that both upload service classes
 * stop themselves when restarted with a null intent, and that the enrolment form refuses to
 * publish until every field and a file are given.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvevio.bear.activity.EnrollActivity;
import com.cyvevio.bear.activity.IndexActivity;
import com.cyvevio.bear.activity.LoginActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.upload.MyUploadActivity;
import com.cyvevio.bear.upload.UploadActivity;
import com.cyvevio.bear.upload.UploadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.DataInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UploadTest extends AppTestBase {

    /** Answers the app's file picker with a small real file made in the app's files dir. */
    void pick(Activity screen, byte[] data, String name) throws Exception {
        // The file is written into the activity's own files dir, so the file Uri given back below
        // points to real bytes that the upload can send.
        File f = new File(screen.getFilesDir(), name);
        Files.write(f.toPath(), data);
        click(screen, R.id.peu_iv_add);
        // Takes the intent the app launched for a result; the test fails if the app asked for
        // anything but ACTION_GET_CONTENT.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        // a picker lists the file only if the asked type, and any extra MIME types given, take it
        String type = name.endsWith(".png") ? "image/png" : "video/mp4";
        assertTrue(ClipDescription.compareMimeTypes(type, asked.getType()));
        String[] only = asked.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
        // A null EXTRA_MIME_TYPES means no extra filter; a given list passes if any one entry
        // accepts the type.
        assertTrue(only == null || Arrays.stream(only).anyMatch(t -> ClipDescription.compareMimeTypes(type, t)));
        // Returning RESULT_OK with the Uri as data mimics the picker handing back the chosen file.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String notificationTitle(Context c) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 1; when there is none, the method returns null
        // instead of failing.
        Notification n = shadowOf(nm).getNotification(1);
        // The title sits in a custom RemoteViews layout, so the layout is inflated with apply and
        // the title is read from nu_tv_title rather than from the notification's extras.
        return n == null ? null : ((TextView) n.contentView.apply(c, null).findViewById(R.id.nu_tv_title)).getText().toString();
    }

    /** Runs the service the app started, as the system would. */
    <T extends Service> T runService(Class<T> type) throws Exception {
        // Robolectric records started services instead of running them; checking the class of the
        // next recorded intent makes sure the test runs the service the app asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the recorded intent with flags 0 and start id 1, as a first
        // start would.
        return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
    }

    @Test
    public void uploadListsTheNewClip() throws Exception {
        MainPageActivity home = launch();
        // The first tap, made before sign-in, is expected to open LoginActivity; the second tap,
        // after signIn, reaches the upload list.
        click(home, R.id.am_btn_upload);
        next(LoginActivity.class);
        signIn("13800001601");
        click(home, R.id.am_btn_upload);
        MyUploadActivity list = next(MyUploadActivity.class);
        click(list, R.id.aul_btn_upload);
        UploadActivity upload = next(UploadActivity.class);
        // 3000 bytes, all set to 7, give a payload whose copy on the server can be compared byte
        // for byte below.
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 7);
        pick(upload, data, "my_clip.mp4");
        type(upload, R.id.peu_et_title, "My Clip");
        type(upload, R.id.peu_et_detail, "Made at home");
        click(upload, R.id.peu_btn_publish);
        // The test waits for the screen to finish before runService looks for the started service.
        waitFor(upload::isFinishing);
        runService(UploadService.class);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.aul_rcv_main);
        // The list screen stayed open underneath, so it must refresh itself to exactly one row
        // once the upload completes.
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals("My Clip", ((TextView) rv.getChildAt(0).findViewById(R.id.imu_tv_title)).getText().toString());
        assertEquals("100%", notificationTitle(app));
        byte[] stored = new byte[data.length];
        // Reads back what the server stored under the picked name; readFully followed by read()
        // returning -1 proves that the stored file is exactly 3000 bytes, neither shorter nor
        // longer.
        try (DataInputStream in = new DataInputStream(new URL("http://api.cubclips.example/files/my_clip.mp4").openStream())) {
            in.readFully(stored);
            assertEquals(-1, in.read());
        }
        assertTrue(Arrays.equals(data, stored));
    }

    @Test
    public void competitionEntryIsListed() throws Exception {
        MainPageActivity home = launch();
        // The signup button is tapped only once it has become visible.
        waitFor(() -> home.findViewById(R.id.am_btn_signup).getVisibility() == View.VISIBLE);
        click(home, R.id.am_btn_signup);
        next(LoginActivity.class);
        signIn("13800001701");
        click(home, R.id.am_btn_signup);
        EnrollActivity enrol = next(EnrollActivity.class);
        type(enrol, R.id.peu_et_title, "My Painting");
        type(enrol, R.id.peu_et_detail, "A red kite");
        type(enrol, R.id.peu_et_phone, "13800001701");
        type(enrol, R.id.peu_et_name, "Mia");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40x30 PNG is encoded, so the picked file is a valid image rather than arbitrary
        // bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        pick(enrol, png.toByteArray(), "painting.png");
        click(enrol, R.id.peu_btn_publish);
        waitFor(enrol::isFinishing);
        runService(UploadService.class);
        // No screen shows this upload finishing, so the test waits on the notification title
        // instead.
        waitFor(() -> "100%".equals(notificationTitle(app)));
        ((AdapterView<?>) home.findViewById(R.id.main_gallery)).performItemClick(null, 3, 3);
        // The gallery tap at position 3 above is expected to open IndexActivity, whose header grid
        // lists the entries; only its first item is checked.
        GridView entries = (GridView) next(IndexActivity.class).findViewById(R.id.abi_gv_head);
        waitFor(() -> entries.getAdapter().getCount() > 0);
        DVideo entry = (DVideo) entries.getAdapter().getItem(0);
        assertEquals("My Painting", entry.getName());
        assertTrue(entry.isImg());
    }

    @Test
    public void uploadServicesRestartedWithoutAnIntentStop() {
        for (Class<? extends Service> type : Arrays.asList(UploadService.class,
                com.cyvevio.bear.service.UploadService.class)) {
            // The service is created without an intent so that onStartCommand can be handed null,
            // as the system does when it restarts a sticky service it killed.
            Service service = Robolectric.buildService(type).create().get();
            service.onStartCommand(null, 0, 1);
            // Each of the two classes must call stopSelf on a null intent rather than fail or keep
            // running.
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
    }

    @Test
    public void enrolRefusesMissingFields() throws Exception {
        launch();
        signIn("13800001702");
        EnrollActivity enrol = open(EnrollActivity.class);
        // each refusal names the first missing field; filling it moves on to the next
        String[] refusals = {"请编辑标题", "请编辑简介", "请编辑手机号", "请编辑姓名", "请选则上传文件"};
        int[] fields = {R.id.peu_et_title, R.id.peu_et_detail, R.id.peu_et_phone, R.id.peu_et_name};
        // There are five refusals but four fields, so the last round has no field to fill and
        // checks the missing-file message with every text field set.
        for (int i = 0; i < refusals.length; i++) {
            click(enrol, R.id.peu_btn_publish);
            assertEquals(refusals[i], toast());
            if (i < fields.length) type(enrol, fields[i], "x");
        }
        // No refused publish may have started the upload service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
