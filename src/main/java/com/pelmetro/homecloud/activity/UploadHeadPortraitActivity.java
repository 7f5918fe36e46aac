package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.Gson;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.EditPhotoInfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传头像: 我的资料页(MineInfoActivity)以请求码 100 打开它; 上传成功后置好会话的 PassportAvartar
 * 并返回 RESULT_OK, 资料页再从会话里读新头像。
 */
public class UploadHeadPortraitActivity extends BaseActivity {

    private File tempFile;
    private String imagePath;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.hc_upload_head_portrait);
        setTitle("上传头像");
        findViewById(R.id.tv_head_portrait_camera).setOnClickListener(this);
        findViewById(R.id.tv_head_portrait_album).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_head_portrait_camera:
                // 照相获取图片
                tempFile = AlbumAndComera.getTempPath();
                if (tempFile == null) {
                    Utils.toast(mContext, "sd卡不可用");
                } else {
                    Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    startActivityForResult(cameraintent, 101);
                }
                break;
            case R.id.tv_head_portrait_album:
                startActivityForResult(IntentUtils.createAlbumIntent(), 102);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == 101) {
            path = AlbumAndComera.ImagePathResult(data, tempFile);
        } else if (requestCode == 102) {
            path = AlbumAndComera.getAlbumPath(mContext, data);
        }
        if (StringUtils.isNullOrEmpty(path)) {
            Utils.toast(mContext, "未获取到图片");
            return;
        }
        String compressed = AlbumAndComera.compressBitmap(new File(path));
        imagePath = StringUtils.isNullOrEmpty(compressed) ? path : compressed;
        new UploadImgAsy().execute();
    }

    /**
     * 上传图片并取回图片地址, 成功后交给 ChangePersonImg
     */
    class UploadImgAsy extends AsyncTask<Void, Void, ArrayList<String>> {
        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = Utils.showProcessDialog(mContext, "正在上传...");
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> urlsList = new ArrayList<String>();
            urlsList.add(imagePath);
            return HttpApi.uploadFiles(urlsList, "pic");
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            mDialog.dismiss();
            if (result == null || result.size() <= 0 || result.get(0).equals("")) {
                Utils.toast(mContext, "上传头像失败，请稍后再试!");
                return;
            }
            url = result.get(0);
            new ChangePersonImg().execute();
        }
    }

    /**
     * 把上传后的地址存为头像({"avatar": url}), 成功后置会话头像并返回
     */
    class ChangePersonImg extends AsyncTask<Void, Void, EditPhotoInfo> {
        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = Utils.showProcessDialog(mContext, "修改头像...");
        }

        @Override
        protected EditPhotoInfo doInBackground(Void... params) {
            EditPhotoInfo result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("avatar", url);
                String json = new Gson().toJson(map);
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("test", "0");
                Map<String, String> header = Apn.getHeads();
                header.put("sfut", mApp.getUserInfo().getSfutCookie());
                header.put("sfyt", mApp.getUserInfo().getSfyt());
                result = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "customer/updateCustomerAvatar",
                        true, maps, header, json, EditPhotoInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(EditPhotoInfo result) {
            mDialog.dismiss();
            if (result == null) {
                Utils.toast(mContext, "网络连接异常，请稍后再试");
            } else if ("1".equals(result.code)) {
                mApp.getUserInfo().PassportAvartar = url;
                setResult(RESULT_OK);
                finish();
            } else {
                Utils.toast(mContext, result.message);
            }
        }
    }
}
