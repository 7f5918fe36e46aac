/*
 * Shows a group's avatar and lets the group host replace it with a camera photo or an album image.
 * Either source is cropped square into a cache file. The crop result starts UpdateAvatarTask,
 * which uploads the file, asks the server to set it as the group picture, and on success saves the
 * new path to the local group record, shows it and finishes the activity. Only the host gets the
 * header button that opens the picker menu. The task shows and cancels the progress dialog through
 * showDialog and cancelDialog.
 */
package com.calderel.telvivel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvivo.chat.comment.R;
import com.calderel.telvivel.comment.ChatConstants;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.crop.Crop;
import com.calderel.telvivel.crop.CropUtil;
import com.calderel.telvivel.entity.ChatGroupUpdateInfo;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.fileoption.VideoNetManager;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.telvivel.widget.BottomPopWindow;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

public class ChatAvatarShowActivity extends BaseActivity {

    private static final int REQUEST_ALBUM_AVATAR = 1;
    private static final int REQUEST_TAKEPHOTO_AVATAR = 2;
    ImageView iv_avatar;
    private ImChatGroup groupinfo;
    private BottomPopWindow bottomPopWindow;
    private final String localTempImgFileName = "TempImg.jpg";
    private final String cropImgFileName = "cropImg.jpg";
    private Dialog mProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.telvivel_activity_avatarshow);
        initView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        setTitle("修改头像");
        // Required extra: the next lines read groupinfo.potrait without a null check.
        groupinfo = (ImChatGroup) getIntent().getSerializableExtra("groupinfo");
        // Defaults to false, which hides the header button, so only a caller passing true can
        // change the avatar.
        boolean ishost = getIntent().getBooleanExtra("ishost", false);
        if (ishost) {
            setRight1Drawable(R.drawable.telvivel_title_more);
        } else {
            baseLayout.ll_header_right.setVisibility(View.GONE);
        }
        iv_avatar = (ImageView) findViewById(R.id.siv_avatar);
        showAvatar(this, groupinfo.potrait, R.drawable.telvivel_show_group_avatar, iv_avatar);
    }

    @Override
    protected void handleHeaderEventRight1(View view) {
        super.handleHeaderEventRight1(view);
        showBottomDialog();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and crops end here with no further action.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKEPHOTO_AVATAR:
                // The camera writes to the EXTRA_OUTPUT file set in showBottomDialog, so the same
                // path is rebuilt here and the returned intent is not read; both paths must stay
                // identical.
                beginCrop(Uri.fromFile(createFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solvivo_imsdk/cache/pic_cache", "TempImg.jpg")));
                break;
            case REQUEST_ALBUM_AVATAR:
                Uri albumUri = data.getData();
                if (albumUri != null) {
                    beginCrop(albumUri);
                }
                break;
            default:
                // 裁剪完成的回调
                if (requestCode == 6709) {
                    Uri uri = Crop.getOutput(data);
                    File file = CropUtil.getFromMediaUri(this, null, uri);
                    if (file != null && file.exists()) {
                        new UpdateAvatarTask(this).execute(file);
                    }
                }
                break;
        }
    }


    /**
     * Holds the activity only weakly so a running upload does not keep it alive; every step
     * re-reads the reference and does nothing if the activity is gone.
     */
    private static class UpdateAvatarTask extends AsyncTask<File, Void, String> {
        WeakReference<ChatAvatarShowActivity> reference;

        UpdateAvatarTask(ChatAvatarShowActivity activity) {
            this.reference = new WeakReference<ChatAvatarShowActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ChatAvatarShowActivity activity = reference.get();
            if (activity != null) {
                activity.showDialog("正在上传…");
            }
        }

        @Override
        protected String doInBackground(File... params) {
            ChatAvatarShowActivity activity = reference.get();
            if (activity != null) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    // The device id is sent as the upload identifier; when it is empty, a fresh
                    // random UUID is used for each upload.
                    String telephonyImei = telephonyManager.getDeviceId();
                    if (TelviVelStringUtils.isNullOrEmpty(telephonyImei)) {
                        telephonyImei = UUID.randomUUID().toString();
                    }
                    String filePath = VideoNetManager.uploadFile(params[0], telephonyImei, ChatConstants.UPLOAD_PIC_VOICE);
                    // An empty remote path means the upload failed, so the server is not asked to
                    // change the picture.
                    if (!TelviVelStringUtils.isNullOrEmpty(filePath)) {
                        HashMap<String, String> paramesGroupUpadate = new HashMap<String, String>();
                        paramesGroupUpadate.put("command", "setGroupPic");
                        paramesGroupUpadate.put("pic", filePath);
                        paramesGroupUpadate.put("groupid", activity.groupinfo.serverid);
                        paramesGroupUpadate.put("username", ChatInit.getImusername());
                        ChatGroupUpdateInfo groupUpdate = ChatHttpApi.getGroupUpdate(paramesGroupUpadate);
                        // Only ret_code 1 updates the local record and returns the path; any other
                        // outcome returns null, which shows "修改失败".
                        if (groupUpdate != null && groupUpdate.ret_code == 1) {
                            // Changes the activity's own groupinfo object from the background
                            // thread before saving it locally.
                            activity.groupinfo.potrait = filePath;
                            ImDbManager imDbManager = new ImDbManager(activity);
                            imDbManager.updateChatGroup(activity.groupinfo);
                            return filePath;
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ChatAvatarShowActivity activity = reference.get();
            if (activity != null) {
                activity.cancelDialog();
                if (!TelviVelStringUtils.isNullOrEmpty(s)) {
                    // The new image is requested just before finish(), so the visible result is
                    // mainly the toast.
                    activity.showAvatar(activity, s, R.drawable.telvivel_newicon_group_default, activity.iv_avatar);
                    activity.toast("修改成功");
                    activity.finish();
                } else {
                    activity.toast("修改失败");
                }
            }
        }
    }


    private void showAvatar(Context context, String potrait, int resId, ImageView iv_avator) {
        // The placeholder drawable shows until Glide loads the image, and also when loading fails.
        Glide.with(context).load(potrait).placeholder(resId).into(iv_avator);
    }

    private void showBottomDialog() {
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                // The popup closes before any branch runs; the third button matches neither id, so
                // it only closes the popup.
                bottomPopWindow.dismiss();
                if (v.getId() == R.id.btn_take_video) {
                    Intent uploadIntentPIC = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    uploadIntentPIC.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(createFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solvivo_imsdk/cache/pic_cache", "TempImg.jpg")));
                    ChatAvatarShowActivity.this.startActivityForResult(uploadIntentPIC, REQUEST_TAKEPHOTO_AVATAR);
                } else if (v.getId() == R.id.btn_pick_video) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    ChatAvatarShowActivity.this.startActivityForResult(intent, REQUEST_ALBUM_AVATAR);
                }
            }
        };
        bottomPopWindow = new BottomPopWindow(this, itemsOnClick, "拍照", "从相册选择", "取消");
        bottomPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Only the directory is created, with the mkdirs result ignored; the returned File is just a
     * path, to be written by the camera or the cropper.
     */
    private File createFile(String path, String filename) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(path, filename);
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same cropImg.jpg, overwriting the previous result, and asSquare
        // forces a 1:1 crop.
        Uri destination = Uri.fromFile(createFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solvivo_imsdk/cache/pic_cache", "cropImg.jpg"));
        Crop.of(source, destination).asSquare().start(this);
    }

    private void toast(final String text) {
        // Posting to the UI thread lets this be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TelviVelUtils.showToast(mContext, text);
            }
        });
    }

    private void showDialog(String process) {
        // When a dialog is already showing, nothing happens; otherwise a new one is created, with
        // the message text only when it is non-empty.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
        } else {
            if (!TelviVelStringUtils.isNullOrEmpty(process)) {
                if (!isFinishing()) {
                    mProcessDialog = TelviVelUtils.showProcessDialog(mContext, process);
                }
            } else {
                if (!isFinishing()) {
                    mProcessDialog = TelviVelUtils.showProcessDialog(mContext);
                }
            }
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mProcessDialog.cancel();
                }
            });
        }


    }

    private void cancelDialog() {
        // Acts only when a dialog is showing, so extra calls, or calls before any dialog exists,
        // do nothing.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.cancel();
        }
    }
}
