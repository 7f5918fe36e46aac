/*
 * Shows one follow-up record: its title, author, status, time, text and a grid of pictures.
 * onCreate reads two int extras and requests the detail only when both are present, and the
 * response is parsed into the shared detail field. A successful parse with a non-zero issuccess
 * posts a message to detailHandler, which copies detail into the views and builds the picture
 * grid. Every other outcome shows the failure view, whose retry repeats the same request. Tapping
 * a picture opens ImagePagerActivity at that picture with the full URL list.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.entity.DocumentaryFollowDetail;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.widget.CircleImageView;
import com.pelmetro.homecloud.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class DocumentaryActivity extends BaseActivity {

    @ViewInject(id = R.id.riv_logo)
    private CircleImageView logoView;
    @ViewInject(id = R.id.tv_type)
    private TextView typeView;
    @ViewInject(id = R.id.tv_name)
    private TextView nameView;
    @ViewInject(id = R.id.tv_time)
    private TextView timeView;
    @ViewInject(id = R.id.tv_node)
    private TextView statusView;
    @ViewInject(id = R.id.tv_content)
    private TextView contentView;
    @ViewInject(id = R.id.mgv_pic)
    private MyGridView picGrid;

    /**
     * Written by the network callback and read by detailHandler. The handler is only signalled
     * after a successful parse, so it reads a non-null value here.
     */
    private DocumentaryFollowDetail detail;
    private String[] picUrls;
    /**
     * Filled from picUrls inside the handler; PicAdapter and the pager intent both read this list.
     */
    private ArrayList<String> picList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_home_documentary);
        setLeft1("返回");

        // -1 marks a missing extra. If either id is missing, no request is made and the screen
        // stays as laid out.
        int DocumentaryID = getIntent().getIntExtra("DocumentaryID", -1);
        int FollowupID = getIntent().getIntExtra("FollowupID", -1);

        if (DocumentaryID != -1 && FollowupID != -1) {
            loadDetail(DocumentaryID, FollowupID);
        }

    }

    private void loadDetail(int DocumentaryID, int FollowupID) {

        LogUtils.log("DocumentaryActivity", "DocumentaryID:" + DocumentaryID + ";FollowupID:" + FollowupID);
        HashMap<String, String> map = new HashMap<String, String>();

        // Ids are sent as decimal strings; for example, 12 becomes "12".
        map.put("DocumentaryID", DocumentaryID + "");
        map.put("FollowupID", FollowupID + "");
        httpClient.get(buildRequestUrl("4.0.0", true, "DocumentaryFollowDetail", map,true), new AjaxCallBack() {

            @Override
            public void onStart() {
                super.onStart();
                loadStart();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                DocumentaryActivity.this.loadFailure(new View.OnClickListener() {
                    // Copies of the ids kept in the listener so a retry sends the same pair. The
                    // later retry listeners read the method parameters directly to the same
                    // effect.
                    private int followupId = FollowupID;
                    private int documentaryId = DocumentaryID;

                    @Override
                    public void onClick(View v) {
                        loadDetail(documentaryId, followupId);
                    }
                });
            }

            @Override
            public void onSuccess(Object t) {
                 handleDetail((String) t);
            }

            public void handleDetail(String t) {
                // Forwards to the base callback's onSuccess, because the overriding onSuccess does
                // not call super.
                super.onSuccess(t);
                LogUtils.log("DocumentaryActivity", "t:" + t);
                if (t != null) {
                    detail = JsonParser.fromJson(t, DocumentaryFollowDetail.class);
                    if (detail != null) {
                        // issuccess 0 is a rejection from the server: its errormessage is shown as
                        // a toast, and the failure view offers the same retry as a network error.
                        if (detail.issuccess == 0) {
                            ToastUtils.showToast(context, detail.errormessage);
                            DocumentaryActivity.this.loadFailure(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadDetail(DocumentaryID, FollowupID);
                                }
                            });
                        } else {
                            // Only a signal is sent; the handler reads the parsed data from the
                            // detail field.
                            detailHandler.sendEmptyMessage(0);
                        }
                    } else {
                        DocumentaryActivity.this.loadFailure(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadDetail(DocumentaryID, FollowupID);
                            }
                        });

                    }
                } else {
                    DocumentaryActivity.this.loadFailure(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadDetail(DocumentaryID, FollowupID);
                        }
                    });

                }

            }
        }, true);

    }

   /**
    * Created in a field initializer, so it binds to the looper of the thread that constructs the
    * activity, and its messages are handled on that thread.
    */
   private Handler detailHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            setTitle(detail.followtitile);
            if (!StringUtils.isNullOrEmpty(detail.operlogourl))
                ImageLoader.getInstance().displayImage(detail.operlogourl , logoView);
            // A missing identity name falls back to a fixed label; both variants end with a
            // full-width colon.
            if (!StringUtils.isNullOrEmpty(detail.operidentityname))
                typeView.setText(detail.operidentityname + "：");
            else
                typeView.setText("无名氏：");

            // Values -1 and 1 both use the state_true background and 0 uses state_false; any other
            // value leaves the background as laid out.
            if (detail.isred == -1)
                statusView.setBackgroundResource(R.drawable.state_true);
            else if (detail.isred == 1)
                statusView.setBackgroundResource(R.drawable.state_true);
            else if (detail.isred == 0)
                statusView.setBackgroundResource(R.drawable.state_false);

            nameView.setText(detail.operrealname);
            statusView.setText(detail.followstatename);
            timeView.setText(detail.createtime);
            contentView.setText(detail.content);

            // URLs are comma separated. "u1,,u2" gives three entries, and the empty middle one
            // gets a tile but no image and no click handler in getView.
            if (!StringUtils.isNullOrEmpty(detail.pics)) {
                picUrls = detail.pics.split(",");
                for (int i = 0; i < picUrls.length; i++) {
                    picList.add(picUrls[i]);
                }
            }
            // Without any pictures no adapter is set, so the grid stays empty.
            if (picList.size() > 0) {
                PicAdapter picAdapter = new PicAdapter(DocumentaryActivity.this);
                picGrid.setAdapter(picAdapter);
            }
            // The screen is marked as loaded only after every view has been filled.
            loadSuccess();
        }

    };

    public class PicAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PicAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; getView reads picList directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PicViewHolder holder;
            if (convertView == null) {
                holder = new PicViewHolder();
                convertView = inflater.inflate(R.layout.img_item, null);
                holder.picView = (ImageView) convertView.findViewById(R.id.gv_img);
                // Each tile is a square one third of the screen width after subtracting 40 dp.
                // With a 1080-pixel screen and 40 dp converting to 120 pixels, each side is (1080
                // - 120) / 3 = 320.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (mApp.screenWidth - ToastUtils.dip2px(context, 40.0F)) / 3, (mApp.screenWidth - ToastUtils.dip2px(context, 40.0F)) / 3);
                holder.picView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
                // Recycled tiles get the same size again, so every tile ends up square whichever
                // branch built it.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (mApp.screenWidth - ToastUtils.dip2px(context, 40.0F)) / 3, (mApp.screenWidth - ToastUtils.dip2px(context, 40.0F)) / 3);
                holder.picView.setLayoutParams(params);
            }
            String picUrl = picList.get(position);
            if (!StringUtils.isNullOrEmpty(picUrl)) {
                // Thumbnails are requested at 100 by 100 through getResizedImageUrl, while the
                // pager receives the unresized URLs from picList.
                ImageLoader.getInstance().displayImage(StringUtils.getResizedImageUrl(picUrl, 100, 100, true), holder.picView);
                holder.picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(DocumentaryActivity.this, ImagePagerActivity.class);
                        // The tapped position and the whole URL list let the pager open on this
                        // picture and page through the rest.
                        intent.putExtra("position", position);
                        intent.putStringArrayListExtra("url", picList);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        public class PicViewHolder {
            ImageView picView;
        }
    }
}
