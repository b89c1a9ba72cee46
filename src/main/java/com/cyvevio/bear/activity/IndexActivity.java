/*
 * Shows one section of the app: a looping gallery of activity notices on top and a grid of either
 * albums or videos below, chosen by the page type passed in through the "index" extra. onCreate
 * builds the views, then sends POST requests through Ion whose callbacks append parsed JSON items
 * to the lists the adapters share and refresh them. For the child section it also runs a video
 * upload flow: a popup collects title and description, a system picker supplies the file, the
 * server returns an upload token, and UploadService does the transfer. The fields mVideoPath,
 * mVideoName, mIvVideo and popUpload carry state between the popup, onActivityResult and the
 * upload callback.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevio.bear.R;
import com.cyvevio.bear.adapter.IndexAdapter;
import com.cyvevio.bear.bean.Album;
import com.cyvevio.bear.bean.DActivity;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.service.UploadService;
import com.cyvevio.bear.view.GalleryFlow;
import com.cyvevio.d5.ViewHolder.CommonAdapter;
import com.cyvevio.d5.ViewHolder.ViewHolder;
import com.cyvevio.d5.util.Checking;
import com.cyvevio.d5.util.DT;
import com.cyvevio.d5.util.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.qiniu.android.storage.UploadManager;
import com.way.util.L;

import java.util.ArrayList;

public class IndexActivity extends BaseActivity {

    Button btnBack, btnUpload;

    GalleryFlow mGalleryFlow;
    GridView gvMain;
    ImageView ivParents, ivBaby;
    public static boolean isCanScroll;
    /**
     * Each show method assigns a new PopupWindow here, so dismiss() in the callbacks closes
     * whichever popup was opened most recently.
     */
    PopupWindow popSearch, popUpload;
    /**
     * Shares listActivity with the gallery; created in onCreate before initView so the gallery
     * gets a non-null adapter.
     */
    private IndexAdapter mAdapter;
    /**
     * Set in initView for every page type; it stays the grid's adapter for the teacher and child
     * sections only.
     */
    CommonAdapter<Album> adpterAlbum;
    /**
     * Stays null unless initView4Recommend ran, so reqRecommend, reqSignUpActivity and the
     * detail-result branch of onActivityResult rely on that method having been called first.
     */
    CommonAdapter<DVideo> adpterVideo;

    String url;
    /**
     * Page type from the launching intent; also handed on to AlbumDetailActivity when an album is
     * opened.
     */
    private int index = 0;
    /**
     * Filled by reqActivity and read by the gallery through mAdapter.
     */
    ArrayList<DActivity> listActivity = new ArrayList<>();

    ArrayList<Album> listAlbum = new ArrayList<>();
    /**
     * Backs adpterVideo; filled by reqRecommend or reqSignUpActivity and updated in place when a
     * detail screen returns an edited item.
     */
    ArrayList<DVideo> listVideo = new ArrayList<>();
    ArrayList<DVideo> listRecommend = new ArrayList<>();


    Boolean isRight = false;
    /**
     * Request code for the system video picker; it differs from mRequestCode (900) so
     * onActivityResult can tell the two results apart.
     */
    private static final int PICK_VIDEO = 1;
    /**
     * Both start empty, and the publish button refuses to upload while mVideoPath is blank.
     */
    private String mVideoPath = "", mVideoName = "";
    /**
     * Point at views inside the edit-upload popup and are reassigned each time that popup is
     * built.
     */
    ImageView mIvVideo;
    TextView mTvProgress;


    /**
     * The index should be one of the MainPageActivity TYPE_ values; any other value loads only the
     * activity gallery.
     */
    public static void actionStart(Context c, int index) {
        Intent i = new Intent(c, IndexActivity.class);
        i.putExtra("index", index);
        c.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_index);
        mAdapter = new IndexAdapter(this, listActivity);
        // initView sets the album adapter on the grid, so it must run before initView4Recommend,
        // which replaces that adapter with the video one.
        initView();
        index = getIntent().getIntExtra("index", 0);
        // Each branch picks which list the grid shows and which endpoint fills it; only the child
        // section shows the upload button.
        switch (index) {
            case MainPageActivity.TYPE_RECOMMEND:
                initView4Recommend();
                reqRecommend();
                break;
            case MainPageActivity.TYPE_TEACHER:
                // Both paths post to the same base address and return album groups, which req
                // appends to listAlbum.
                req("Video/GetTeacherVideoGroupList");
                break;
            case MainPageActivity.TYPE_CHILD:
                req("Video/FlowFriendGroupList");
                btnUpload.setVisibility(View.VISIBLE);
                break;
            case MainPageActivity.TYPE_SIGN_UP:
                initView4Recommend();
                reqSignUpActivity();
                break;
        }
        // The notice gallery is loaded for every page type, independent of the switch above.
        reqActivity();
    }


    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnUpload = (Button) findViewById(R.id.ai_btn_upload);
        // Hidden by default; onCreate shows it only for the child section.
        btnUpload.setVisibility(View.GONE);
        btnUpload.setOnClickListener(this);


        mGalleryFlow = (GalleryFlow) findViewById(R.id.main_gallery);
        mGalleryFlow.setMaxRotationAngle(2);
        mGalleryFlow.setmMaxTranslation(36);
        // The adapter must be attached before setSelection, because the selection position is
        // resolved against it.
        mGalleryFlow.setAdapter(mAdapter);
        // start in the middle so the gallery can be scrolled in both directions
        mGalleryFlow.setSelection(Integer.MAX_VALUE / 2);
        mGalleryFlow.setSpacing(10);
        mGalleryFlow.setFadingEdgeLength(0);
        mGalleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!listActivity.isEmpty()) {
                    // Gallery positions are reduced modulo the list size, so with 3 notices the
                    // starting position 1073741823 maps to item 0 and 1073741824 to item 1. The
                    // isEmpty check avoids a division by zero before reqActivity has returned.
                    DActivity a = listActivity.get(position % listActivity.size());
                    NoticeActivity.actionStart(mContext, a.getContent());
                }
            }
        });

        gvMain = (GridView) findViewById(R.id.abi_gv_head);

        // The album adapter is assigned to the field in the same expression so that req can later
        // call notifyDataSetChanged on it.
        gvMain.setAdapter(adpterAlbum = new CommonAdapter<Album>(this, listAlbum, R.layout.item_album) {
            @Override
            public void convert(ViewHolder helper, final Album item) {
                helper.setText(R.id.ia_tv_name, item.getName());
                helper.setImageByUrl(R.id.ia_img, item.getImg_url());
                // The listener is reattached on every bind, so a recycled row always opens the
                // album it currently shows.
                RelativeLayout main = (RelativeLayout) helper.getConvertView().findViewById(R.id.ia_rl_main);
                main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the page type along with the album so the detail screen knows
                        // which section it was opened from.
                        AlbumDetailActivity.actionStart(IndexActivity.this, item, IndexActivity.this.index);

                    }
                });
            }
        });
    }


    private void initView4Recommend() {
        // Reuses the album row layout but binds DVideo fields, showing the icon URL instead of the
        // album image.
        gvMain.setAdapter(adpterVideo = new CommonAdapter<DVideo>(this, listVideo, R.layout.item_album) {
            @Override
            public void convert(final ViewHolder helper, final DVideo item) {
                RelativeLayout main = (RelativeLayout) helper.getConvertView().findViewById(R.id.ia_rl_main);
                helper.setText(R.id.ia_tv_name, item.getName());
                helper.setImageByUrl(R.id.ia_img, item.getIcon_url());
                CheckBox box = (CheckBox) helper.getConvertView().findViewById(R.id.ia_cb_check);
                main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Images and cartoons open different detail screens; both receive the row
                        // position and mRequestCode so the edited item can be written back in
                        // onActivityResult.
                        if (item.isImg()) {
                            ImgDetailActivity.actionStart(IndexActivity.this, item, helper.getPosition(),mRequestCode);
                        } else {
                            CartoonDetailActivity.actionStart(IndexActivity.this, item, helper.getPosition(),mRequestCode);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handling runs first; only the back and upload buttons are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ai_btn_upload:
                // The upload button goes straight to the edit popup, where title, description and
                // file are collected.
                showEditUploadPop();
                break;
        }
    }

    /**
     * Request code for the image and cartoon detail screens; checked in onActivityResult to
     * replace an edited item in listVideo.
     */
    int mRequestCode = 900;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker result is used only on RESULT_OK; a cancelled pick leaves mVideoPath as it
        // was.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The content URI is resolved to a file path because both the thumbnail and
            // UploadService work with a path, and the file name becomes the upload key.
            mVideoPath = FileUtils.getPath(mContext, uri);
            mVideoName = FileUtils.getFileNameFromUrl(mVideoPath);
            L.e(mVideoName + "______" + mVideoPath);
            // mIvVideo belongs to the edit popup that launched the picker, so that popup must have
            // been built before this result arrives.
            mIvVideo.setImageBitmap(ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Images.Thumbnails.MINI_KIND));
            mIvVideo.setVisibility(View.VISIBLE);
        }
        // This branch runs independently of the picker branch and does not check resultCode, only
        // that an intent came back.
        if (requestCode == mRequestCode && data != null) {
            DVideo video = (DVideo) data.getSerializableExtra("data");
            // A returned index of -1, or a missing one, means there is nothing to replace.
            int index = data.getIntExtra("index", -1);
            if (index != -1) {
                // Writes the returned item back at the position passed by initView4Recommend, then
                // redraws the grid with it.
                listVideo.set(index, video);
                adpterVideo.notifyDataSetChanged();
            }
        }
    }


    private void showUploadPop() {
        View pop = LayoutInflater.from(this).inflate(R.layout.pop_upload, null);
        popUpload = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popUpload.setTouchable(true);
        popUpload.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popUpload.showAtLocation((View) this.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

        ImageView ivPhoto = (ImageView) pop.findViewById(R.id.pu_iv_photo);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditUploadPop();
            }
        });

        ImageView ivPic = (ImageView) pop.findViewById(R.id.pu_iv_pic);
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditUploadPop();
            }
        });

        ImageView ivVideo = (ImageView) pop.findViewById(R.id.pu_iv_video);
        ivVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpload.dismiss();
                showEditUploadPop();
            }
        });
    }

    private void showEditUploadPop() {
        View pop = LayoutInflater.from(this).inflate(R.layout.pop_edit_upload, null);
        // A focusable full-screen popup takes all input until it is dismissed by cancel or by a
        // successful token request.
        popUpload = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popUpload.setTouchable(true);
        popUpload.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popUpload.showAtLocation((View) this.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);


        final EditText etTittle = (EditText) pop.findViewById(R.id.peu_et_title);
        // Both text fields use the app-wide typeface from DDApp.
        etTittle.setTypeface(DDApp.getInstance().getTypeFace());

        final EditText etDetail = (EditText) pop.findViewById(R.id.peu_et_detail);
        etDetail.setTypeface(DDApp.getInstance().getTypeFace());


        // Kept in fields so onActivityResult can put the picked video's thumbnail into this popup.
        mIvVideo = (ImageView) pop.findViewById(R.id.peu_iv_video);
        mTvProgress = (TextView) pop.findViewById(R.id.peu_tv_progress);

        Button btnCancel = (Button) pop.findViewById(R.id.peu_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpload.dismiss();
            }
        });

        Button btnOk = (Button) pop.findViewById(R.id.peu_btn_publish);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = etTittle.getText().toString();
                String detail = etDetail.getText().toString();
                // Validation runs in order title, description, file, and stops at the first blank
                // one with a toast; only when all three are present does uploadFile run.
                if (Checking.isNullorBlank(title)) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑视频标题");
                    return;
                }
                if (Checking.isNullorBlank(detail)) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑视频简介");
                    return;
                }
                // mVideoPath holds the last file picked while this activity lives, not just one
                // picked in the current popup.
                if (Checking.isNullorBlank(mVideoPath)) {
                    DT.showShort(mContext.getApplicationContext(), "请选则上传文件");
                    return;
                }
                // The popup stays open here; it is dismissed only after the server returns an
                // upload token.
                uploadFile(title, detail);
            }
        });

        ImageView ivAdd = (ImageView) pop.findViewById(R.id.peu_iv_add);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, PICK_VIDEO);
            }
        });
    }

    private void uploadFile(final String title, final String detail) {
        // Sends the file name as Key along with the title, description and user id, and asks the
        // server for a one-time upload token.
        Ion.with(this, "https://api.service.example/Video/GetUpToken")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Key", mVideoName)
                .setBodyParameter("Title", title)
                .setBodyParameter("Des", detail)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                                 @Override
                                 public void onCompleted(Exception e, JsonObject result) {
                                     // Every error path, including a request exception or a
                                     // non-zero Code, shows a toast and leaves the popup open so
                                     // the user can retry.
                                     if (e != null) {
                                         DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                     } else if (result.isJsonNull()) {
                                         DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                     } else if (result.get("Code").getAsInt() != 0) {
                                         if (!result.has("Msg")) {
                                             DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                         } else {
                                             DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                         }
                                     } else {
                                         // On success Result holds the upload token as a plain
                                         // string.
                                         String token = result.get("Result").getAsString();
                                         UploadManager uploadManager = new UploadManager();
                                         // The popup is closed and a toast points the user to the
                                         // notification area for progress.
                                         popUpload.dismiss();
                                         DT.showShort(mContext.getApplicationContext(), "开始后台上传是视频，通知栏可查看进度。");
                                         // The transfer runs in UploadService with the token,
                                         // local path and key, so it continues after this activity
                                         // is left.
                                         UploadService.ActionStart(mContext, token, mVideoPath, mVideoName);

                                     }
                                 }
                             }

                );
    }

    private void showCheckUploadPop() {
        View pop = LayoutInflater.from(this).inflate(R.layout.pop_edit_upload, null);
        popUpload = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popUpload.setTouchable(true);
        popUpload.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popUpload.showAtLocation((View) this.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);


        Button btnOk = (Button) pop.findViewById(R.id.peu_btn_publish);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void popupSearch() {
        View pop = LayoutInflater.from(this).inflate(R.layout.pop_search, null);
        popSearch = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popSearch.setTouchable(true);
        popSearch.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popSearch.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popSearch.showAtLocation((View) this.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

    }

    private void req(String url) {
        // The url argument is a relative endpoint appended to the base address; the request
        // carries the user's token and id.
        Ion.with(this, "https://api.service.example/" + url)
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                                 @Override
                                 public void onCompleted(Exception e, JsonObject result) {
                                     if (e != null) {
                                         DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                     } else if (result.isJsonNull()) {
                                         DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                     } else if (result.get("Code").getAsInt() != 0) {
                                         if (!result.has("Msg")) {
                                             DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                         } else {
                                             DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                         }
                                     } else {
                                         // Items are appended to listAlbum without clearing it
                                         // first; each JSON object is parsed by the Album
                                         // constructor.
                                         JsonArray array = result.get("Result").getAsJsonArray();
                                         int n = array.size();
                                         for (int i = 0; i < n; i++) {
                                             listAlbum.add(new Album(array.get(i).getAsJsonObject()));
                                         }
                                         // Refreshes the grid only on success; on failure
                                         // listAlbum is left as it was.
                                         adpterAlbum.notifyDataSetChanged();
                                     }
                                 }
                             }
                );
    }

    private void reqActivity() {
        // This request sends only Type "0" and no user token, unlike the section requests.
        Ion.with(this, "http://api.service.example/Activity/List")
                .setBodyParameter("Type", "0")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                                 @Override
                                 public void onCompleted(Exception e, JsonObject result) {
                                     if (e != null) {
                                         DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                     } else if (result.isJsonNull()) {
                                         DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                     } else if (result.get("Code").getAsInt() != 0) {
                                         if (!result.has("Msg")) {
                                             DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                         } else {
                                             DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                         }
                                     } else {
                                         JsonArray array = result.get("Result").getAsJsonArray();
                                         int n = array.size();
                                         for (int i = 0; i < n; i++) {
                                             listActivity.add(new DActivity(array.get(i).getAsJsonObject()));
                                         }
                                         // mAdapter reads listActivity directly, so this refresh
                                         // is what makes the gallery show the loaded notices.
                                         mAdapter.notifyDataSetChanged();

                                     }
                                 }
                             }

                );
    }

    private void reqRecommend() {
        // Loads the daily recommended videos; onCreate calls initView4Recommend first, which this
        // callback needs because it uses adpterVideo.
        Ion.with(this, "https://api.service.example/Video/DayRecommend")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                                 @Override
                                 public void onCompleted(Exception e, JsonObject result) {
                                     if (e != null) {
                                         DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                     } else if (result.isJsonNull()) {
                                         DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                     } else if (result.get("Code").getAsInt() != 0) {
                                         if (!result.has("Msg")) {
                                             DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                         } else {
                                             DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                         }
                                     } else {
                                         // Result is read as a JSON array; an empty array adds
                                         // nothing and the grid stays empty.
                                         JsonArray array = result.get("Result").getAsJsonArray();
                                         int n = array.size();
                                         for (int i = 0; i < n; i++) {
                                             listVideo.add(new DVideo(array.get(i).getAsJsonObject()));
                                         }
                                         // listVideo is shared with adpterVideo, so this refresh
                                         // shows the appended videos in the grid.
                                         adpterVideo.notifyDataSetChanged();
                                     }
                                 }
                             }
                );
    }


    private void reqSignUpActivity() {
        // Same flow as reqRecommend with a different endpoint, so the sign-up section shows its
        // competition videos in the same video grid.
        Ion.with(this, "https://api.service.example/PaintingCompetition/VideoList")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                                 @Override
                                 public void onCompleted(Exception e, JsonObject result) {
                                     if (e != null) {
                                         DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                     } else if (result.isJsonNull()) {
                                         DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                     } else if (result.get("Code").getAsInt() != 0) {
                                         if (!result.has("Msg")) {
                                             DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                         } else {
                                             DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                         }
                                     } else {
                                         JsonArray array = result.get("Result").getAsJsonArray();
                                         int n = array.size();
                                         for (int i = 0; i < n; i++) {
                                             // Appends to the same listVideo used by the recommend
                                             // section; onCreate calls only one of the two for a
                                             // given page type.
                                             listVideo.add(new DVideo(array.get(i).getAsJsonObject()));
                                         }
                                         // Refreshes the video grid once after the whole array has
                                         // been appended, not once per item.
                                         adpterVideo.notifyDataSetChanged();
                                     }
                                 }
                             }
                );
    }

}
