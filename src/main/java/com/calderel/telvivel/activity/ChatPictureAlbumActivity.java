/*
 * Shows the images of one chat conversation as a swipeable full-screen album, opened on the
 * message passed in the intent. onCreate reads that message and starts QueryImgTask, which loads
 * the conversation's image messages off the main thread. The task then hands the list to
 * AlbumPagerAdapter and selects the page whose id matches the opened message. The page listener
 * and the task both keep currentpage and the "n/total" counter current. The save, forward and
 * cancel popup acts on the message at currentpage in mImgPathList.
 */
package com.calderel.telvivel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.calderel.telvivel.utils.SavePicTask;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.telvivel.widget.ForumViewPager;
import com.solvivo.telvivel.widget.ImageViewAttacher;
import com.solvivo.telvivel.widget.LazyZoomImageView;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatPictureAlbumActivity extends Activity {

    /**
     * Per-position caches, allocated by AlbumPagerAdapter's constructor to the list size, so each
     * page's layout is inflated once and reused after destroyItem.
     */
    private LazyZoomImageView[] imageViews;
    private RelativeLayout[] views;
    private ProgressBar[] pbs;
    private ForumViewPager vp_album;
    private TextView tv_count;
    BitmapFactory.Options options = new BitmapFactory.Options();
    private TelviVel mChat;
    private Context mContext;
    private ChatDbManager chatDbManager;
    private List<TelviVel> mList = new ArrayList<TelviVel>();
    /**
     * Total page count shown in the counter; it stays 0 until QueryImgTask delivers a non-empty
     * list.
     */
    int mPages = 0;
    /**
     * Id of the message that opened the album, used to pick the starting page once the list
     * arrives.
     */
    private long currentId;
    /**
     * Index of the visible page, written by the page listener and by QueryImgTask; the save and
     * forward actions read it and first check that it is inside mImgPathList.
     */
    private int currentpage;
    private ImageView mOpPicImageView;
    private LinearLayout mOpPicLayout;
    /**
     * Messages backing the pager; it is null until loading finishes and is set back to null when
     * nothing is found.
     */
    private List<TelviVel> mImgPathList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telvivel_picture_album);
        mContext = getApplicationContext();
        // The caller must put a TelviVel under "chat"; without it the next line throws because
        // mChat is null.
        mChat = (TelviVel) getIntent().getSerializableExtra("chat");
        currentId = mChat._id;
        initView();
    }

    private void initView() {
        vp_album = (ForumViewPager) findViewById(R.id.vp_album);
        tv_count = (TextView) findViewById(R.id.tv_chat_pic_count);
        vp_album.addOnPageChangeListener(listener);
        mOpPicImageView = (ImageView) findViewById(R.id.iv_chat_op_pic_menu);
        mOpPicLayout = (LinearLayout) findViewById(R.id.ll_chat_op_pic_menu);
        mOpPicImageView.setClickable(true);
        // The menu icon toggles the popup: a tap while it is showing dismisses it, otherwise a new
        // one is built and shown.
        mOpPicImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opPicPopupWindow != null && opPicPopupWindow.isShowing()) {
                    opPicPopupWindow.dismiss();
                } else {
                    showPopupWindowForOpPic(v);
                }
            }
        });
        // The message's command value becomes params[0] of the query.
        new QueryImgTask().execute(mChat.command);
    }

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            currentpage = position;
            tv_count.setText(String.valueOf(position + 1) + "/" + mPages);
        }
    };

    /**
     * Holds only the most recently built popup; every call to showPopupWindowForOpPic replaces it
     * with a fresh instance.
     */
    private PopupWindow opPicPopupWindow;
    /**
     * Builds the operations popup, shows it near the bottom of the main layout and dims the
     * activity window to 70% opacity until it is dismissed.
     */
    private void showPopupWindowForOpPic(View view) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupLayoutView = inflater.inflate(R.layout.telvivel_pop_pic_operation, null);
        if (popupLayoutView != null) {
            opPicPopupWindow = new PopupWindow(popupLayoutView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            opPicPopupWindow.setTouchable(true);
            opPicPopupWindow.setOutsideTouchable(true);
            // Returning false leaves touches to the popup's normal handling, so the outside-touch
            // setting can still dismiss it.
            opPicPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });

            int popupWindowPosition[] = new int[2];
            int anchorLoc[] = new int[2];
            mOpPicLayout.getLocationOnScreen(anchorLoc);

            int anchorHeight = mOpPicLayout.getHeight();

            popupWindowPosition[0] = anchorLoc[0] + mOpPicLayout.getWidth() / 2;
            popupWindowPosition[1] = anchorLoc[1];
            // The popup is placed bottom-centred over the main layout and lifted by the menu bar's
            // height plus 15 pixels, so it sits just above the bar.
            opPicPopupWindow.showAtLocation((View) findViewById(R.id.ll_popup_chat_pic_main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchorHeight + 15);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            TextView savePicTextView = (TextView) popupLayoutView
                    .findViewById(R.id.tv_pop_pic_op_save);
            savePicTextView.setClickable(true);
            TextView forwardTextView = (TextView) popupLayoutView
                    .findViewById(R.id.tv_pop_pic_op_forward);
            forwardTextView.setClickable(true);
            TextView cancelPicTextView = (TextView) popupLayoutView
                    .findViewById(R.id.tv_pop_pic_op_cancel);
            cancelPicTextView.setClickable(true);
            savePicTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bounds check guards against a press before loading finishes or after the
                    // list was cleared.
                    if (mImgPathList != null && mImgPathList.size() > currentpage) {
                        ChatFileCacheManager manager = ChatFileCacheManager.getInstance();
                        // The saved copy gets a freshly created name inside the cache manager's
                        // save directory, and SavePicTask copies from the message's local path
                        // (dataname) to that target.
                        String imgName = manager.createImgFile();
                        String fileName = manager.getSavePicPath() + File.separator + imgName;
                        SavePicTask task = new SavePicTask(manager, ChatPictureAlbumActivity.this);
                        task.execute(mImgPathList.get(currentpage).dataname, fileName);
                    } else {
                        TelviVelUtils.showToast(ChatPictureAlbumActivity.this, "图片数据出错");
                    }
                    if (opPicPopupWindow.isShowing()) {
                        opPicPopupWindow.dismiss();
                    }
                }
            });
            forwardTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (opPicPopupWindow.isShowing()) {
                        opPicPopupWindow.dismiss();
                    }
                    // The popup is dismissed before this check, so even an invalid press still
                    // closes the menu.
                    if (mImgPathList == null || mImgPathList.size() <= currentpage) {
                        return;
                    }
                    Intent intent = new Intent(ChatPictureAlbumActivity.this, ChatTransmitActivity.class);
                    Bundle bundle = new Bundle();
                    // The forwarding screen receives the whole current message under the same
                    // "chat" key this activity reads.
                    bundle.putSerializable("chat", mImgPathList.get(currentpage));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            cancelPicTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (opPicPopupWindow.isShowing()) {
                        opPicPopupWindow.dismiss();
                    }
                }
            });
            opPicPopupWindow

                    .setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            // Restores full window opacity, undoing the dimming applied when the
                            // popup was shown, whichever button or outside touch closed it.
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    });
        }


    }

    /**
     * Loads the conversation's image messages on a background thread and then, on the main thread,
     * either fills the pager or closes the activity when the list is empty.
     */
    private class QueryImgTask extends AsyncTask<String, Void, List<TelviVel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<TelviVel> doInBackground(String... params) {
            if (chatDbManager == null) {
                // mContext is the application context, assigned in onCreate.
                chatDbManager = new ChatDbManager(mContext);
            }
            // If the message has no user key, one is derived before querying. For a message with
            // no houseid, the peer username is set first: the sender when someone else sent it,
            // otherwise the recipient. This mutates mChat from the background thread.
            if (TelviVelStringUtils.isNullOrEmpty(mChat.user_key)) {
                if (TelviVelStringUtils.isNullOrEmpty(mChat.houseid)) {
                    if (!mChat.form.equals(ChatInit.getImusername())) {
                        mChat.tousername = mChat.form;
                    } else {
                        mChat.tousername = mChat.sendto;
                    }
                }

                Command command = CommandControl.getCommandEntityByCommand(mChat);
                mChat.user_key = command.getUserkey(mChat);
            }
            // Fetches the messages matching the command and the resolved user key.
            return chatDbManager.getCommandChatMessage(params[0], mChat.user_key);
        }

        @Override
        protected void onPostExecute(List<TelviVel> result) {
            if (result != null && result.size() > 0) {
                // Every entry is scanned and the last one with a matching id wins. With no match,
                // currentpage keeps its previous value, 0 on first load. For example, 5 results
                // with the opened message at index 2 start the pager on page 2 and show "3/5".
                for (int i = 0; i < result.size(); i++) {
                    if (currentId == result.get(i)._id) {
                        currentpage = i;
                    }
                }
                mImgPathList = result;
                AlbumPagerAdapter adapter = new AlbumPagerAdapter(getApplicationContext(), result);
                vp_album.setAdapter(adapter);
                vp_album.setCurrentItem(currentpage);
                mPages = result.size();
                tv_count.setText(String.valueOf(currentpage + 1) + "/" + mPages);
            } else {
                mImgPathList = null;
                // With no images there is nothing to show, so the activity closes.
                finish();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Serves one page per message and keeps each page's layout in the activity's arrays instead of
     * recycling views.
     */
    class AlbumPagerAdapter extends PagerAdapter {

        private Context context;
        private List<TelviVel> list;

        public AlbumPagerAdapter(Context context, List<TelviVel> list) {
            this.context = context;
            this.list = list;
            // Sizes the outer activity's shared caches to this list, so creating a new adapter
            // discards all previously cached pages.
            imageViews = new LazyZoomImageView[list.size()];
            views = new RelativeLayout[list.size()];
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // suffices.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page is inflated only the first time its position is shown; later calls add the
            // cached view back after destroyItem removed it.
            if (views[position] == null) {
                views[position] = (RelativeLayout) LayoutInflater.from(context)
                        .inflate(R.layout.telvivel_picture_album_viewpager_item, null);
                imageViews[position] = (LazyZoomImageView) views[position].findViewById(R.id.lz_img);
            }
            container.addView(views[position]);
            if (list != null) {
                if (list.get(position).isComMsg.intValue() == 0) {// 自己
                    if (!TelviVelStringUtils.isNullOrEmpty(list.get(position).dataname)) {
                        ImageUtils.displayImage("file://" + list.get(position).dataname,
                                imageViews[position], R.drawable.telvivel_chat_not_load_or_upload);
                    } else if (!TelviVelStringUtils.isNullOrEmpty(list.get(position).message)) {
                        ImageUtils.displayImage(list.get(position).message,
                                imageViews[position], R.drawable.telvivel_chat_not_load_or_upload);
                    }
                } else if (1 == list.get(position).isComMsg.intValue()) {// 别人
                    if ("fail".equals(list.get(position).message)) {// 失败的消息
                        imageViews[position].setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
                    } else if (!TelviVelStringUtils.isNullOrEmpty(list.get(position).message)) {
                        ImageUtils.displayImage(list.get(position).message,
                                imageViews[position], R.drawable.telvivel_chat_not_load_or_upload);
                    } else {
                        imageViews[position].setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
                    }
                } else {
                    imageViews[position].setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
                }
            }

            // A single tap on the image closes the album.
            imageViews[position].setOnViewTapListener(new ImageViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    Log.i("", "tagclick");
                    finish();
                }
            });
            // A long press opens the same operations popup as the menu icon.
            imageViews[position].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupWindowForOpPic(v);
                    return false;
                }
            });
            return views[position];

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in the cache for reuse when the position comes
            // back.
            container.removeView(views[position]);
        }
    }

}
