/*
 * Collects a title, a description and one picked video or image, then asks the server for an
 * upload token and hands the actual transfer to UploadService. Picking goes through the system
 * content chooser. onActivityResult resolves the chosen item to a file path and name and shows a
 * thumbnail. Publishing validates the three inputs and requests the token with the file name as
 * its key. On success it starts the service with that token, path and name, then closes this
 * screen so the upload continues in the background.
 */
package com.cyvevio.bear.upload;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvevio.bear.R;
import com.cyvevio.bear.activity.BaseActivity;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.d5.util.Checking;
import com.cyvevio.d5.util.DL;
import com.cyvevio.d5.util.DT;
import com.cyvevio.d5.util.FileUtils;
import com.cyvevio.d5.util.MediaFile;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

/**
 * 投稿上传界面
 */
public class UploadActivity extends BaseActivity {
    ImageView mIvVideo;
    private static final int PICK_VIDEO = 1;
    /**
     * Empty until a file is picked, which makes the publish check refuse to proceed; the name is
     * the key sent both to the token request and to the storage upload.
     */
    private String mVideoPath = "";
    private String mVideoName = "";

    public static void actionStart(Context c) {
        Intent i = new Intent(c, UploadActivity.class);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_edit_upload);
        initView();
    }

    @Override
    protected void initView() {
        final EditText etTittle = (EditText) findViewById(R.id.peu_et_title);
        etTittle.setTypeface(DDApp.getInstance().getTypeFace());
        final EditText etDetail = (EditText) findViewById(R.id.peu_et_detail);
        etDetail.setTypeface(DDApp.getInstance().getTypeFace());
        mIvVideo = (ImageView) findViewById(R.id.peu_iv_video);

        Button btnCancel = (Button) findViewById(R.id.peu_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        Button btnOk = (Button) findViewById(R.id.peu_btn_publish);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = etTittle.getText().toString();
                String detail = etDetail.getText().toString();

                // Checks run in the order title, description, file; the first blank one stops
                // publishing with its own prompt, so only one message shows per tap.
                if (Checking.isNullorBlank(title)) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑标题");
                    return;
                }
                if (Checking.isNullorBlank(detail)) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑简介");
                    return;
                }
                if (Checking.isNullorBlank(mVideoPath)) {
                    DT.showShort(mContext.getApplicationContext(), "请选则上传文件");
                    return;
                }

                uploadFile(title, detail);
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
                startActivityForResult(intent, PICK_VIDEO);
            }
        });

    }


    private void uploadFile(final String title, final String detail) {
        Builders.Any.B builder = Ion.with(this, "https://api.cubclips.example/Video/GetUpToken");
        // FileType 1 is sent only for non-video files; a video omits the parameter entirely.
        if (!MediaFile.isVideoFileType(mVideoPath)) {
            builder.setBodyParameter("FileType", "1");
        }
        builder.setBodyParameter("Token", DDApp.getInstance().token).setBodyParameter("Key", mVideoName)
                .setBodyParameter("Title", title).setBodyParameter("Des", detail).setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A transport error or null body shows the generic network error, and no
                        // upload starts.
                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            return;
                        }
                        if (result.isJsonNull()) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            // Code 0 means Result holds the token, which the service needs
                            // together with the same path and name; finishing here leaves the
                            // upload running without this screen, and any other code shows the
                            // server's Msg if present, else a generic network error.
                            if (result.get("Code").getAsInt() == 0) {
                                String token = result.get("Result").getAsString();

                                DT.showShort(mContext.getApplicationContext(), "开始后台上传文件，通知栏可查看进度。");
                                UploadService.ActionStart(mContext, token, mVideoPath, mVideoName);
                                mContext.finish();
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onEvent(DDEvent event) {
        super.onEvent(event);
        switch (event.getEvent()) {
            case 14:
                // Upload progress events are only logged here, as percent and path.
                UploadService.UploadFile f = (UploadService.UploadFile) event.getData();
                DL.d(f.getPercent() + "___" + f.getPath());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_VIDEO:
                // A cancelled chooser leaves the previous selection intact.
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    mVideoPath = FileUtils.getPhotoPathFromContentUri(mContext, uri);
                    mVideoName = FileUtils.getFileNameFromUrl(mVideoPath);
                    // Videos get a MINI_KIND frame thumbnail from the platform; any other file is
                    // read as an image, with 183 by 183 passed as the thumbnail size.
                    if (MediaFile.isVideoFileType(mVideoPath))
                        mIvVideo.setImageBitmap(ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Images.Thumbnails.MINI_KIND));
                    else {
                        mIvVideo.setImageBitmap(FileUtils.getImageThumbnail(mVideoPath, 183, 183));
                    }
                    mIvVideo.setVisibility(View.VISIBLE);

                }
                break;
        }
    }
}
