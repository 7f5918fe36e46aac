/*
 * Shows a first-run introduction made of a four-page swipeable image pager and a four-image
 * PhotoGallery, and either one can hand the user on to MainTabActivity through jumpIntent. The
 * pager leaves on a tap on its first or last page, or on a long enough left swipe on its last
 * page. The gallery leaves on a tap on its fourth image, or through the handleLogic and runnable
 * pair that its listener drives. GalleryAdapter.getView records the last bound position in
 * endIndex, and handleLogic and runnable compare it with the item count to decide whether the end
 * has been reached. The back key is consumed, so back never closes this screen.
 */
package com.pelmetro.homecloud.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.panosdk.plugin.indoor.util.ScreenUtils;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.SplashViewPager;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.view.PhotoGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导功能介绍界面
 */
public class IntroductActivity extends BaseActivity implements PhotoGallery.IPhotoGalleryListener {
    private Button showlogin;
    private ViewPager mViewPager;
    /**
     * Holds the pager's page views in resource order; setSplahViews fills it, and every
     * SplashViewPager built there is given this same list.
     */
    private List<View> mCacheView = new ArrayList<View>();
    private BaseAdapter adapter;
    private PhotoGallery pg_introduct;
    private LinearLayout ll_introduct_index;
    /**
     * One past the position of the gallery item most recently bound in getView, so it equals the
     * adapter count (4) only when position 3 was the last one bound.
     */
    private int endIndex;
    String url;
    private String shequid;
    /**
     * Images for the ViewPager pages; the length sets the page count, and the touch listener's
     * fixed index 3 is the last of these four.
     */
    private int[] mResources = {R.drawable.splash_01, R.drawable.splash_02, R.drawable.splash_03, R.drawable.splash_04
    };

    public static final int INITFILE_END_MSG = 2;

    /**
     * Order matters here: the layout is set before any findViewById, and the pager is filled
     * before the gallery is wired to its adapter and to this activity as its listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.introduct);

        mViewPager = (ViewPager) findViewById(R.id.splash_viewpager);
        setSplahViews();

        pg_introduct = (PhotoGallery) findViewById(R.id.pg_introduct);
        ll_introduct_index = (LinearLayout) findViewById(R.id.ll_introduct_index);
        showlogin = (Button) findViewById(R.id.showlogin);
        adapter = new GalleryAdapter();

        pg_introduct.setAdapter(adapter);
        pg_introduct.setPhotoGalleryListener(this);

        pg_introduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Builds one ImageView per entry in mResources, adds it to mCacheView, then installs the pager
     * and a swipe detector that leaves from the final page.
     */
    private void setSplahViews() {
        SplashViewPager pager = null;
        for (int i = 0; i < mResources.length; i++) {
            ImageView iv = (ImageView) View.inflate(this, R.layout.item_splash_img, null);
            iv.setImageResource(mResources[i]);
            mCacheView.add(iv);
            // A new adapter is created on every pass over the same list; only the one from the
            // last pass reaches setAdapter, and by then the list holds all pages.
            pager = new SplashViewPager(mCacheView);

            // Only the first and last pages react to taps; with four images that is index 0 and
            // index 3.
            if (i == mResources.length - 1 || i == 0) {
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpIntent();
                    }
                });
            }

        }

        // pager stays null only when mResources is empty; then the pager gets no adapter and no
        // touch listener.
        if (pager != null) {
            mViewPager.setPageMargin(0);
            mViewPager.setAdapter(pager);
            mViewPager.setOnTouchListener(new View.OnTouchListener() {
                float startX;
                float endX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Recorded on touch down so the up event can measure horizontal
                            // travel.
                            startX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            endX = event.getX();
                            int width = ScreenUtils.getScreenWidth(getApplicationContext());
                            // A left swipe on page index 3 of at least a quarter of the screen
                            // width leaves. On a 1080-px screen the threshold is 270, so a move
                            // from x=900 to x=500 (400) jumps and a move from 900 to 700 (200)
                            // does not. Right swipes give a negative difference and never pass.
                            if (mViewPager.getCurrentItem() == 3 && startX - endX >= width / 4) {
                                jumpIntent();
                            }
                            break;

                        default:
                            break;
                    }
                    // Returning false lets the ViewPager still process the event for its normal
                    // paging.
                    return false;
                }
            });
        }

    }

    /**
     * 用于屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so this screen is not closed by the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds two page indicators. Each slot is a dot image with id i, and the slot whose id
     * equals curPage gets a bold white TextView showing curPage + 1, added before its dot, which
     * is hidden. A curPage outside 0–1 leaves both dots visible and shows no number.
     */
    public void setCurPage(int curPage) {
        ll_introduct_index.removeAllViews();
        for (int i = 0; i < 2; i++) {
            ImageView imgCur = new ImageView(mContext);
            imgCur.setBackgroundResource(R.drawable.index_num);
            imgCur.setId(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 10, 0);
            imgCur.setLayoutParams(layoutParams);

            // For curPage 1, slot 0 adds a visible dot, and slot 1 adds the text "2" followed by a
            // GONE dot.
            if (imgCur.getId() == curPage) {
                String sourceString = "<b><i><font color='white'>" + (i + 1) + "</font></i></b>";
                TextView textView = new TextView(this);
                imgCur.setVisibility(View.GONE);
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.drawable.index_num_select);
                // 设置加粗体
                textView.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
                textView.setTextSize(11);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0, 0, 3, 0);
                textView.setText(Html.fromHtml(sourceString));
                // 设置粗斜体
                SpannableStringBuilder ssb = new SpannableStringBuilder("" + (i + 1));
                ssb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ll_introduct_index.addView(textView);
            }
            ll_introduct_index.addView(imgCur);
        }

    }

    @Override
    public void handleAnim() {
    }

    /**
     * Called through the gallery listener. When the last gallery item was the most recently bound
     * (endIndex 4 of 4), it schedules runnable after 100 ms; otherwise it disarms ok.
     */
    @Override
    public void handleLogic() {
        if (endIndex == adapter.getCount()) {
            handler.postDelayed(runnable, 100);
        } else {
            ok = false;
        }
    }

    /**
     * Disarms ok and drops any scheduled run, so a run queued by handleLogic cannot jump
     * afterwards.
     */
    @Override
    public void cancelLogic() {
        ok = false;
        handler.removeCallbacks(runnable);
    }

    /**
     * Supplies the four welcome images to the PhotoGallery and reuses item views through a holder
     * kept in each view's tag.
     */
    public class GalleryAdapter extends BaseAdapter {

        int[] resIds = { R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3, R.drawable.welcome4 };

        @Override
        public int getCount() {
            return resIds.length;
        }

        @Override
        public Object getItem(int position) {
            return resIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int resId = resIds[position];
            HoldeView holdeView = null;
            // Inflates and tags a new item only when no recycled view is offered; a recycled view
            // already carries its holder in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.introduct_item, null);
                holdeView = new HoldeView();
                holdeView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holdeView.iv_glide = (ImageView) convertView.findViewById(R.id.iv_glide);
                convertView.setTag(holdeView);
            } else {
                holdeView = (HoldeView) convertView.getTag();
            }

            if (holdeView.iv_image != null) {

                // Only the fourth image (position 3) gets the tap-to-leave listener.
                if (position == 3) {
                    holdeView.iv_image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            jumpIntent();

                        }
                    });
                }

                holdeView.iv_image.setImageResource(resId);
            }
            holdeView.iv_glide.setVisibility(View.GONE);
            // Updated on every bind, so it reflects the latest position bound rather than the
            // highest one seen.
            endIndex = position + 1;
            return convertView;
        }

        private class HoldeView {

            ImageView iv_image = null;
            ImageView iv_glide = null;

        }

    }

    /**
     * Created on the thread that constructs the activity, so runnable runs on that thread too.
     */
    private final Handler handler = new Handler();
    /**
     * Set by runnable once the end has been reached; the run after that one leaves the screen.
     */
    private boolean ok;
    /**
     * Leaves only if an earlier run already set ok, then sets ok again from endIndex. With
     * endIndex 4, the first handleLogic posts a run that sees ok false and sets it true; a second
     * handleLogic posts again, and that run calls jumpIntent.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (ok) {
                jumpIntent();
            }
            if (endIndex == adapter.getCount()) {
                ok = true;
            } else {
                ok = false;
            }
        }
    };

    /**
     * Stores the current Apn.version under the appversion key, then opens MainTabActivity marked
     * as a new install and finishes this screen so the user cannot return to it.
     */
    private void jumpIntent() {
        new ShareUtils(mContext).setStringForShare("appversion", "appversion",
                Apn.version);
        Intent intent = new Intent();
        intent.putExtra("new_install", true);
        intent.setClass(mContext, MainTabActivity.class);
        startActivityForAnima(intent);
        finish();
    }

}
