/*
 * Lets the user fill in a title, a description, a phone number and a name, pick one video or
 * image, and then start a background upload of that file. Tapping the add image opens the system
 * picker. Its result sets mVideoPath and mVideoName and shows a thumbnail. Tapping publish checks
 * all five inputs, then asks the server for an upload token carrying the form values. On success
 * the token, path and name go to UploadService and the screen closes. The picker result must
 * arrive before publish can pass, because the same two fields feed both the check and the request.
 */
package com.cyvevio.bear.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvevio.bear.R;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.bear.upload.UploadService;
import com.cyvevio.d5.util.DL;
import com.cyvevio.d5.util.DT;
import com.cyvevio.d5.util.FileUtils;
import com.cyvevio.d5.util.MediaFile;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class EnrollActivity extends BaseActivity {

    /**
     * Starts the screen with no extras; nothing is passed in or read back.
     */
    public static void actionStart(Context c) {
        Intent i = new Intent(c, EnrollActivity.class);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_edit_upload_4_signup);
        // Runs after setContentView because initView looks up its views in that layout.
        initView();
    }

    @Override
    protected void initView() {
        // Each of the four inputs gets the app-wide typeface from DDApp.
        final EditText etTittle = (EditText) findViewById(R.id.peu_et_title);
        etTittle.setTypeface(DDApp.getInstance().getTypeFace());

        final EditText etDetail = (EditText) findViewById(R.id.peu_et_detail);
        etDetail.setTypeface(DDApp.getInstance().getTypeFace());

        final EditText etPhone = (EditText) findViewById(R.id.peu_et_phone);
        etPhone.setTypeface(DDApp.getInstance().getTypeFace());

        final EditText etName = (EditText) findViewById(R.id.peu_et_name);
        etName.setTypeface(DDApp.getInstance().getTypeFace());

        // Kept as a field because onActivityResult fills this preview after a file is picked.
        mIvVideo = (ImageView) findViewById(R.id.peu_iv_video);

        Button btnCancel = (Button) findViewById(R.id.peu_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                // Closes without keeping the typed text or the picked file.
                mContext.finish();
            }
        });

        Button btnOk = (Button) findViewById(R.id.peu_btn_publish);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                String name = etName.getText().toString();
                String phone = etPhone.getText().toString();
                String title = etTittle.getText().toString();
                String detail = etDetail.getText().toString();

                // Checks run in the order title, detail, phone, name, file. The first empty one
                // shows a toast and returns, so each tap reports at most one missing input.
                // TextUtils.isEmpty treats only null or zero-length text as empty, so text of only
                // spaces passes.
                if (TextUtils.isEmpty(title)) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑标题");
                    return;
                }
                if (TextUtils.isEmpty(detail)) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑简介");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑手机号");
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑姓名");
                    return;
                }
                if (TextUtils.isEmpty(mVideoPath)) {
                    DT.showShort(mContext.getApplicationContext(), "请选则上传文件");
                    return;
                }

                // Values go out exactly as typed, with no trimming.
                getUploadToken(name, phone, title, detail);
            }
        });

        ImageView ivAdd = (ImageView) findViewById(R.id.peu_iv_add);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chosen item comes back in onActivityResult under PICK_VIDEO.
                startActivityForResult(intent, PICK_VIDEO);

            }
        });
    }

    private void getUploadToken(String name, String phone, String title, String detail) {
        Builders.Any.B b = Ion.with(this, "https://api.bearcub.example/Video/GetUpToken");
        // FileType "1" is added only when the path is not recognised as a video, so video requests
        // leave that parameter out.
        if (!MediaFile.isVideoFileType(mVideoPath))
            b.setBodyParameter("FileType", "1");
        // Key is the file name taken from the picked path, and the same name is later handed to
        // UploadService.
        b.setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Key", mVideoName)
                .setBodyParameter("Name", name)
                .setBodyParameter("Phone", phone)
                .setBodyParameter("Title", title)
                .setBodyParameter("Des", detail)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("Type", "1")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Failures are handled in a fixed order: a transport exception, then a JSON null
                // body, then a non-zero Code. A non-zero Code shows the server's Msg if it is
                // present, otherwise the generic network error.
                if (e != null) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    return;
                }
                if (result.isJsonNull()) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    return;
                }
                if (result.get("Code").getAsInt() != 0) {
                    if (!result.has("Msg"))
                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    else
                        DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                    return;
                }

                // On Code 0, Result carries the upload token string.
                String token = result.get("Result").getAsString();
                DT.showShort(mContext.getApplicationContext(), "开始后台上传，通知栏可查看进度。");
                // The upload runs in the service, which is why the activity can finish at once
                // afterwards.
                UploadService.ActionStart(mContext, token, mVideoPath, mVideoName);
                mContext.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onEvent(DDEvent event) {
        super.onEvent(event);
        switch (event.getEvent()) {
            // For event code 14 the payload is an UploadService.UploadFile, and its percent and
            // path are only logged.
            case 14:
                UploadService.UploadFile f = (UploadService.UploadFile) event.getData();
                DL.d(f.getPercent() + "___" + f.getPath());
                break;
        }
    }

    ImageView mIvVideo;


    private static final int PICK_VIDEO = 1;

    /**
     * An empty string means no file has been picked yet, and the check on publish relies on that.
     */
    private String mVideoPath = "";
    private String mVideoName = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == PICK_VIDEO) && (resultCode == Activity.RESULT_OK)) {
            Uri uri = data.getData();
            // Resolves a filesystem path from the content URI the picker returned. The name is
            // then taken from that path.
            mVideoPath = FileUtils.getPhotoPathFromContentUri(mContext, uri);

            mVideoName = FileUtils.getFileNameFromUrl(mVideoPath);
            // Videos get a system MINI_KIND frame thumbnail, and other files get an image
            // thumbnail at 183 by 183.
            if (MediaFile.isVideoFileType(mVideoPath)) {
                Bitmap bitmap2 = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                mIvVideo.setImageBitmap(bitmap2);
            } else {
                Bitmap bitmap2 = FileUtils.getImageThumbnail(mVideoPath, 183, 183);
                mIvVideo.setImageBitmap(bitmap2);
            }
            // The preview stays hidden until a file has been picked.
            mIvVideo.setVisibility(View.VISIBLE);
        }
    }
}
