/*
 * Shows the images of one chat conversation as a swipeable album, opened on the image of the
 * message passed in the intent. onCreate reads that message and caches the screen size, then
 * inflates the layout and starts a background query for the conversation's image messages. When
 * the query returns, onPostExecute finds the opened message's position, and fillDataToView hands
 * the list and that index to the flipper and sets the title. Touch events go to the flipper first
 * and to the fling detector otherwise; both the fling handler and the title rely on the shared
 * selection and listSize fields.
 */
package com.solvivo.home.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.solvivo.home.R;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.UtilsVar;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.MM_AlbumViewFlipper;

import java.util.List;

/**
 * 查看聊天中图片
 */
public class ChatPicAlbumActivity extends BaseActivity {
    /**
     * Tag for the log lines written when query results arrive.
     */
    private final String TAGS = "ChatPicAlbumActivity";
    //手势
    private GestureDetector detector;
    //图片浏览View
    private MM_AlbumViewFlipper vf_chat_pic_album;
    private ChatDbManager chatDbManager;
    /**
     * Zero-based index of the image on screen; onPostExecute sets it to the opened message's
     * position and onFling moves it by one, clamping it to 0 and listSize - 1.
     */
    private int selection = 0;
    /**
     * Stays 0 until fillDataToView runs with the query result.
     */
    private int listSize = 0;
    private Chat mChat;
    /**
     * Id of the message the activity was opened for, compared with each query result to pick the
     * starting image.
     */
    private long currentId;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        /** 注册监听事件 **/
        registerListener();
        Analytics.AnalyticsTracker.trackPage("搜房帮-2.6.2-A-消息盒子-查看聊天图片页");
    }

    private void initData() {
        // The intent must carry a Chat under "chat"; its _id picks the start image and its
        // user_key filters the query.
        mChat = (Chat)getIntent().getSerializableExtra("chat");
        currentId = mChat._id;
        // 初始化屏幕宽高信息
        if (UtilsVar.screenWidth <= 0 || UtilsVar.screenHeight <= 0) {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            UtilsVar.screenWidth = metric.widthPixels;
            UtilsVar.screenHeight = metric.heightPixels;
        }
    }

    // 初始化控件
    private void initView() {
        setView(R.layout.chat_pic_album_layout);
        baseLayout.setLeft1("返回");
        vf_chat_pic_album = (MM_AlbumViewFlipper) findViewById(R.id.vf_chat_pic_album);
        // The query runs off the main thread, and the view is filled only in onPostExecute.
        new QueryImgTask().execute("img");
    }

    // 给图片浏览View赋值
    private void fillDataToView(List<Chat> dataList) {
        vf_chat_pic_album.setValues(dataList, selection);
        listSize = dataList.size();
        // The title is one-based, so selection 2 of 10 images shows "3/10".
        setTitle(selection + 1 + "/" + listSize);
    }

    // 给控件注册事件
    private void registerListener() {
        detector = new GestureDetector(new ChatFlingGestureDetector());
    }

    // 将事件分发给手势处理类
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flipper gets the first chance at each event, and only events it does not consume
        // reach the gesture detector.
        boolean dealResult = vf_chat_pic_album.onTouchEvent(event);
        if (dealResult)
            return true;
        else {
            return detector.onTouchEvent(event);
        }
    }

    // 手势的具体划分
    private class ChatFlingGestureDetector implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        // 手势一：快速滑动（向左或者向右） ，先后触发onDown ，onFling事件
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // A leftward drag of more than 80 pixels moves to the next image; for example, a
                // start x of 300 and an end x of 200 differ by 100.
                if (e1.getX() - e2.getX() > 80) {
                    selection = selection + 1;
                    // At the last image, the increment is undone and nothing moves; with listSize
                    // 5, selection goes 4 to 5 and back to 4.
                    if (selection > listSize - 1) {
                        selection = listSize - 1;
                        return false;
                    } else {
                        vf_chat_pic_album
                                .setInAnimation(AnimationUtils.loadAnimation(
                                        mContext, R.anim.push_left_in));
                        vf_chat_pic_album
                                .setOutAnimation(AnimationUtils.loadAnimation(
                                        mContext, R.anim.push_left_out));
                        vf_chat_pic_album.showNext();
                        setTitle(selection + 1 + "/" + listSize);
                    }
                } else if (e1.getX() - e2.getX() < -80) {
                    selection = selection - 1;
                    if (selection < 0) {
                        selection = 0;
                        return false;
                    } else {
                        vf_chat_pic_album
                                .setInAnimation(AnimationUtils.loadAnimation(
                                        mContext, R.anim.push_right_in));
                        vf_chat_pic_album
                                .setOutAnimation(AnimationUtils.loadAnimation(
                                        mContext, R.anim.push_right_out));
                        vf_chat_pic_album.showPrevious();
                        setTitle(selection + 1 + "/" + listSize);
                    }
                }
            } catch (Exception e) {
            }
            // The handler reports false even after it has changed the page.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    private class QueryImgTask extends AsyncTask<String, Void, List<Chat>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Chat> doInBackground(String... params) {
            // The manager is created on first use and reused by later queries.
            if (chatDbManager == null) {
                chatDbManager = new ChatDbManager(mContext);
            }
            // params[0] is the "img" argument from initView, and results are limited to the opened
            // message's user_key.
            List<Chat> chatlist = chatDbManager.getCommandChatMessage(params[0], mChat.user_key);
            return chatlist;
        }

        @Override
        protected void onPostExecute(List<Chat> result) {
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    // If several entries share the id, the last one wins; if none match, selection
                    // keeps its previous value.
                    if (currentId==result.get(i)._id) {
                        selection = i;
                    }
                    UtilsLog.e(TAGS, "查询到的图片为：" + result.get(i).dataname);
                }
                // The flipper is filled and the title set only once the starting index is known.
                fillDataToView(result);
            } else {
                // A null or empty result closes the activity instead of showing an empty album.
                finish();
            }
            super.onPostExecute(result);
        }

    }
}
