/*
 * Builds a bottom popup entirely in code: a "分享" header, one or two rows of icon-and-label share
 * tiles, and a cancel button, and reports the tapped tile's share case to an
 * OnShareItemClickListener. The constructor first runs initCommonData, which checks and trims the
 * caller's parallel arrays and picks rowCount and shareLayoutType. It then reads the screen size
 * and runs initView, which builds the layout and calls showShareLayout to create ShareObjects and
 * tiles. All of this configuration sits in static fields, so each new instance overwrites what
 * earlier ones set. The listener must be set before a tile is tapped, because tile clicks call it
 * directly.
 */
package com.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.share.util.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 分享框布局
 * 
 *
 */
public class SharePopupWindow extends PopupWindow {
	/**
	 * Filled by initView from the platform dimen "navigation_bar_height". It stays 0 when that
	 * resource is absent or before any instance has been built.
	 */
	private static int heightSoftKey = 0;

	public int getHeightSoftKey() {
		return heightSoftKey;
	}

	private Activity parentActivity;
	/**
	 * Null until setOnShareItemClickListener is called. OnclickListener uses it for every tile
	 * click.
	 */
	OnShareItemClickListener shareItemLisenter;


	/**
	 * Set by the constructor before initView runs. A tile is width/rowCount wide, and in
	 * four-per-row layouts an icon is width/(rowCount+2) square.
	 */
	private static int width;//屏幕宽
	private static int height;//屏幕高

	/**
	 * Replaced by initCommonData on most inputs. When any argument array is null, the arrays from
	 * the previous instance (or these defaults) stay in place.
	 */
	public static int[] shareCases = { 100, 101, 102, 103, 104, 105 };
	public static String[] texts;
	public static int[] resouceIds;
	/**
	 * The number of tiles to build. It starts at 6 from the default array and is reset by
	 * initCommonData to the trimmed length.
	 */
	private static int shareCount = shareCases.length;// 分享的个数，默认为自带分享case个数
	/**
	 * Rebuilt in each initView and filled in index order, so element i always matches index i of
	 * shareCases, texts and resouceIds.
	 */
	public static ArrayList<ShareObject> shareObjects;

	/**
	 * 一行显示4个样式即rowCount=4，一行显示三个样式即rowCount=3
	 */
	private static int rowCount = 4;

	public void setOnShareItemClickListener(OnShareItemClickListener listener) {
		shareItemLisenter = listener;
	}


	/**
	 * 分享框构造函数
	 * @param activity 父页面
	 * @param shareCases 
	 * @param texts 分享时显示的文字
	 * @param resouceIds 显示的分享方式图片
	 * @param rows 一行显示多少个分享方式，要求4或3
	 * @param showSelfShares 显示所有分享
	 * 例说：显示朋友圈和朋友，显示形式为3行，shareCases={101,102},texts={朋友圈，朋友},
	 * resouceIds={},rows=3,showSelfShares=false
	 */
	public SharePopupWindow(Activity activity, int[] shareCases,
			String[] texts, int[] resouceIds, int rows, boolean showSelfShares) {
		super(activity);
		parentActivity = activity;
		// Must run before initView, because the layout code reads rowCount, shareLayoutType,
		// shareCount and the arrays that this call sets.
		initCommonData(shareCases, texts, resouceIds, rows, showSelfShares);
		DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();
		// Set before initView, because the header height is height/11 and the tile and icon sizes
		// are derived from width.
		width = dm.widthPixels;
		height = dm.heightPixels;

		Log.i("widthAndHeight", width + "----" + height);
		initView();
	}

	/**
	 * One tile's share case (later used as its view id), label text and drawable resource, taken
	 * from the same index of the three parallel arrays.
	 */
	class ShareObject {
		private int shareCase;
		private String text;
		private int resouceId;
	}

	/**
	 * Read by showShareLayout. The two ALL types build tiles; the two SELF types only set
	 * rowCount.
	 */
	private static int shareLayoutType;
	/**
	 * 自带全部分享渠道，一行显示4个
	 */
	private static final int SHARE_LAYOUT_ALL_NUM_FOUR = 1;
	/**
	 * 自定义分享渠道，一行显示4个
	 */
	private static final int SHARE_LAYOUT_SELF_NUM_FOUR = 2;
	/**
	 * 自带全部分享渠道，一行显示3个
	 */
	private static final int SHARE_LAYOUT_ALL_NUM_THREE = 3;
	/**
	 * 自定义分享渠道，一行显示3个
	 */
	private static final int SHARE_LAYOUT_SELF_NUM_THREE = 4;
	
	


	/**
	 * Clicked views carry their share case as id, and every share item's id is passed to the
	 * listener before the popup is dismissed. The cancel button (id 110) only dismisses.
	 */
	class OnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.getId() == 100) {
				shareItemLisenter.onShareItemClick(v, 100);
				dismiss();
			} else if (v.getId() == 101) {
				shareItemLisenter.onShareItemClick(v, 101);
				dismiss();
			} else if (v.getId() == 102) {
				shareItemLisenter.onShareItemClick(v, 102);
				dismiss();
			} else if (v.getId() == 103) {
				shareItemLisenter.onShareItemClick(v, 103);
				dismiss();
			} else if (v.getId() == 104) {
				shareItemLisenter.onShareItemClick(v, 104);
				dismiss();
			} else if (v.getId() == 105) {
				shareItemLisenter.onShareItemClick(v, 105);
				dismiss();
			} else if (v.getId() == 106) {
				shareItemLisenter.onShareItemClick(v, 106);
				dismiss();
			} else if (v == btn_cancle) {
				dismiss();
			} else {
				// Ids outside 100–106 that are not the cancel button are forwarded as well, so
				// callers may use any share case value.
				shareItemLisenter.onShareItemClick(v, v.getId());
				dismiss();
			}
		}
	}

	/**
	 * 点击分享后回调的接口
	 */
	public interface OnShareItemClickListener {
		/**
		 * shareCase is the id of the tapped tile, which is the shareCases entry it was built from.
		 */
		public void onShareItemClick(View v, int shareCase);
	}

	/**
	 * 满足分享类型小于等于shareCount，且每个Id唯一
	 * 
	 * @param shareCases 分享的id，0<length<=8,且要与texts和resouceIds长度相等
	 * @param texts 要显示的分享方式文字内容，同上
	 * @param resouceIds 要显示的分享方式的图片内容，同上
	 * @param rows 一行显示几个分享方式，要求：shareCases(默认)>=6时，rows设置成4；shareCases(默认)<6时，rows设置成3
	 * @param showSelfShares 是否显示所有分享方式
	 */
	private void initCommonData(int[] shareCases, String[] texts,
			int[] resouceIds, int rows, boolean showSelfShares) {
		// This branch is taken when any array is null, there are more than 8 cases, or the lengths
		// differ. Equal lengths of 8 or fewer go to the else branch and are used as given.
		if (shareCases == null || shareCases.length > 8 || texts == null || shareCases.length != texts.length || resouceIds == null || shareCases.length != resouceIds.length) {
			// A null array only shows a toast. rowCount, shareLayoutType, shareCount and the
			// arrays keep their earlier static values.
			if (shareCases == null || texts == null || resouceIds == null) {
				Toast.makeText(parentActivity, "参数不允许为空，请重新设置", Toast.LENGTH_LONG).show();
				return;
			} else {
				// m becomes the shortest of the three lengths, so all three arrays are cut to a
				// matching count. For example, lengths 5, 4 and 5 give m = 4.
				int m = shareCases.length;
				int[] a = { shareCases.length, texts.length, resouceIds.length };
				for (int i = 0; i < 3; i++) {
					if (m > a[i]) {
						m = a[i];
					}
				}
				// Reached only when all three lengths exceed 8. For example, lengths 10, 9 and 12
				// give m = 9, which is cut to 8 and forced to four per row.
				if (m > 8) {
					// 如果只是输入的长度太长，则截取前面八个
					rowCount = 4;
					if (showSelfShares) {
						shareLayoutType = SHARE_LAYOUT_ALL_NUM_FOUR;
					} else {
						shareLayoutType = SHARE_LAYOUT_SELF_NUM_FOUR;
					}
					m = 8;
				} else if (m >= 7 || rows == 4) {
					rowCount = 4;
					if (showSelfShares) {
						shareLayoutType = SHARE_LAYOUT_ALL_NUM_FOUR;
					} else {
						shareLayoutType = SHARE_LAYOUT_SELF_NUM_FOUR;
					}
				} else {
					rowCount = 3;
					if (showSelfShares) {
						shareLayoutType = SHARE_LAYOUT_ALL_NUM_THREE;
					} else {
						shareLayoutType = SHARE_LAYOUT_SELF_NUM_THREE;
					}
				}
				shareCount = m;
				// copyOfRange makes new arrays holding the first m entries. Since m is the minimum
				// length, it never runs past the end of any array.
				SharePopupWindow.shareCases = splitIntArray(shareCases, m);
				SharePopupWindow.texts = splitStringArray(texts, m);
				SharePopupWindow.resouceIds = splitIntArray(resouceIds, m);

			}

		} else {
			// Same row rule as the trimming path. For example, 6 cases with rows 3 give rowCount 3
			// and two full rows.
			if (shareCases.length >= 7 || rows == 4) {
				rowCount = 4;
				if (showSelfShares) {
					shareLayoutType = SHARE_LAYOUT_ALL_NUM_FOUR;
				} else {
					shareLayoutType = SHARE_LAYOUT_SELF_NUM_FOUR;
				}
			} else {
				rowCount = 3;
				if (showSelfShares) {
					shareLayoutType = SHARE_LAYOUT_ALL_NUM_THREE;
				} else {
					shareLayoutType = SHARE_LAYOUT_SELF_NUM_THREE;
				}
			}
			shareCount = shareCases.length;
			// The caller's arrays are kept by reference here, not copied as in the trimming path.
			SharePopupWindow.shareCases = shareCases;
			SharePopupWindow.texts = texts;
			SharePopupWindow.resouceIds = resouceIds;
		}

	}

	/**
	 * Fills ll_share_one with the first rows tiles and ll_share_two with the rest, hiding row two
	 * when everything fits in one. For example, 8 items at 4 per row split 4 + 4, and 2 items at 3
	 * per row leave row two gone.
	 */
	private void showShareContent(int rows) {
		if (shareCount <= rows) {
			ll_share_two.setVisibility(View.GONE);
			// Each tile gets its own OnclickListener instance. That instance tells tiles apart
			// only by the view id.
			for (int i = 0; i < shareCount; i++) {
				generateLinearLayout(parentActivity, ll_share_one,
						new OnclickListener(), i);

			}
		} else {
			for (int i = 0; i < rows; i++) {
				generateLinearLayout(parentActivity, ll_share_one,
						new OnclickListener(), i);
			}
			for (int i = rows; i < shareCount; i++) {
				generateLinearLayout(parentActivity, ll_share_two,
						new OnclickListener(), i);
			}

		}

	}

	private int[] splitIntArray(int[] old, int length) {
		return Arrays.copyOfRange(old, 0, length);
	}

	private String[] splitStringArray(String[] old, int length) {
		return Arrays.copyOfRange(old, 0, length);
	}

	RelativeLayout detail_share;
	LinearLayout linearLayout;
	LinearLayout ll_top_tip;
	LinearLayout ll_share_one;
	LinearLayout ll_share_two;

	View left_devideline;
	TextView tv_tip;
	View right_devideline;

	View bottom_devideline;
	Button btn_cancle;

	@SuppressLint("NewApi")
	private void initView() {
		// A fresh list per build, so generateLinearLayout's index i lines up with setShareObjects'
		// index i.
		shareObjects = new ArrayList<ShareObject>();
		detail_share = new RelativeLayout(parentActivity);
		RelativeLayout.LayoutParams detail_share_LayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Pins the content to the bottom of the popup's container.
		detail_share_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		detail_share.setLayoutParams(detail_share_LayoutParams);
		detail_share.setGravity(RelativeLayout.CENTER_HORIZONTAL);

		// 创建一个整体LinearLayout
		linearLayout = new LinearLayout(parentActivity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams linearLayout_LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout_LayoutParams.gravity = Gravity.CENTER;
		detail_share.addView(linearLayout, linearLayout_LayoutParams);

		// 创建分享那排布局
		ll_top_tip = new LinearLayout(parentActivity);
		ll_top_tip.setOrientation(LinearLayout.HORIZONTAL);
		ll_top_tip.setGravity(Gravity.CENTER_VERTICAL);
		// The header row is one eleventh of the screen height; for example, 1920 px gives 174 px.
		LinearLayout.LayoutParams rl_top_tip_LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height / 11);
		rl_top_tip_LayoutParams.setMargins(10, 10, 10, 0);
		linearLayout.addView(ll_top_tip, rl_top_tip_LayoutParams);

		left_devideline = new View(parentActivity);
		left_devideline.setBackgroundColor(Color.LTGRAY);
		// The weights 2 : 1 : 2 split the header width between left line, title and right line, so
		// the title gets about a fifth.
		LinearLayout.LayoutParams left_devideline_LayoutParams = new LinearLayout.LayoutParams(
				0, 2, 2);
		ll_top_tip.addView(left_devideline, left_devideline_LayoutParams);

		// 分享
		tv_tip = new TextView(parentActivity);
		tv_tip.setTextColor(Color.BLACK);
		tv_tip.setText("分享");
		tv_tip.setTextSize(20);
		tv_tip.setTextColor(Color.rgb(51, 51, 51));
		tv_tip.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams tv_tip_LayoutParams = new LinearLayout.LayoutParams(
				0, RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
		ll_top_tip.addView(tv_tip, tv_tip_LayoutParams);

		right_devideline = new View(parentActivity);
		right_devideline.setBackgroundColor(Color.LTGRAY);
		LinearLayout.LayoutParams right_devideline_LayoutParams = new LinearLayout.LayoutParams(
				0, 2, 2);
		ll_top_tip.addView(right_devideline, right_devideline_LayoutParams);

		ll_share_one = new LinearLayout(parentActivity);
		ll_share_one.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams ll_share_one_LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		ll_share_one_LayoutParams.setMargins(0, 5, 0, 5);
		linearLayout.addView(ll_share_one, ll_share_one_LayoutParams);

		ll_share_two = new LinearLayout(parentActivity);
		ll_share_two.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams ll_share_two_LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		ll_share_two_LayoutParams.setMargins(0, 10, 0, 10);
		linearLayout.addView(ll_share_two, ll_share_two_LayoutParams);

		// Runs after both tile rows are attached but before the divider and cancel button are
		// added, so the tiles appear above them.
		showShareLayout();

		bottom_devideline = new View(parentActivity);
		bottom_devideline.setBackgroundColor(Color.LTGRAY);
		LinearLayout.LayoutParams bottom_devideline_LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2);
		bottom_devideline_LayoutParams.setMargins(15, 0, 15, 0);
		linearLayout.addView(bottom_devideline, bottom_devideline_LayoutParams);

		btn_cancle = new Button(parentActivity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ViewConfiguration.get(parentActivity).hasPermanentMenuKey();
			KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		}

		// Cached in the static field returned by getHeightSoftKey.
		heightSoftKey = getNavigationBarHeight(parentActivity);// 底部导航栏高度

		LinearLayout.LayoutParams btn_cancle_LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		btn_cancle.setGravity(Gravity.CENTER);
		float scale = parentActivity.getResources().getDisplayMetrics().density;
		// Converts 12 dp to pixels with rounding; at density 3.0 that is 36.5, truncated to 36.
		int padingsize = (int) (12 * scale + 0.5f);
		btn_cancle.setPadding(0, padingsize, 0, padingsize);
		btn_cancle.setText("取消");
		btn_cancle.setTextSize(20);
		btn_cancle.setTextColor(Color.rgb(51, 51, 51));
		// A fully transparent background, so only the text shows on the white panel.
		btn_cancle.setBackgroundColor(0x00ffffff);
		// OnclickListener tells this button from a share item by the view itself, not by this id.
		btn_cancle.setId(110);
		btn_cancle.setOnClickListener(new OnclickListener());
		linearLayout.addView(btn_cancle, btn_cancle_LayoutParams);

		this.setContentView(detail_share);
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A focusable popup receives key and touch focus, and with the background drawable set,
		// back presses and outside touches dismiss it.
		this.setFocusable(true);
		// Translucent black behind the white panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * 设置父页面窗口的透明度
	 * 
	 * @param bgAlpha
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole parent window, not of the popup. The value stays until
		// this method is called again.
		WindowManager.LayoutParams lp = parentActivity.getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		parentActivity.getWindow().setAttributes(lp);
	}

	private static int getNavigationBarHeight(Context context) {
		int result = 0;
		Resources rs = context.getResources();
		// getIdentifier returns 0 when no such resource exists, so the height stays 0 in that
		// case.
		int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
		if (id > 0) {
			result = rs.getDimensionPixelSize(id);
		}
		Log.i("widthAndHeight", result + "");

		return result;
	}

	private void setWindowEnterAnimation(View f) {

		AnimationSet animationSet = new AnimationSet(true);// 设置共享插补器

		// Slides from half the parent's height below its place up to its place while fading in,
		// both over 150 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.5f,
				Animation.RELATIVE_TO_PARENT, 0f);
		translateAnimation.setDuration(150);// 设置动画持续时间
		animationSet.addAnimation(translateAnimation);

		animationSet.setFillBefore(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(150);

		animationSet.addAnimation(alphaAnimation);
		f.startAnimation(animationSet);
	}

	private void setWindowExitAnimation(View view) {
		AnimationSet animationSet = new AnimationSet(true);// 设置共享插补器

		// Slides down by 0.8 of the parent's height while fading out, both over 3000 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.8f);
		translateAnimation.setDuration(3000);// 设置动画持续时间
		animationSet.addAnimation(translateAnimation);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.0f);
		alphaAnimation.setDuration(3000);

		animationSet.addAnimation(alphaAnimation);
		view.startAnimation(animationSet);
	}

	/**
	 * For the ALL types it creates a ShareObject for every index and then lays out the tiles. The
	 * SELF types only set rowCount and create no tiles.
	 */
	private void showShareLayout() {
		switch (shareLayoutType) {
		case SHARE_LAYOUT_ALL_NUM_FOUR:
		case SHARE_LAYOUT_ALL_NUM_THREE:
			for (int i = 0; i < shareCount; i++) {
				setShareObjects(i);
			}
			showShareContent(rowCount);
			break;
		case SHARE_LAYOUT_SELF_NUM_FOUR:
			rowCount = 4;
			break;
		case SHARE_LAYOUT_SELF_NUM_THREE:
			rowCount = 3;
			break;
		}

	}

	private LinearLayout generateLinearLayout(Context context,
			LinearLayout supLinearLayout, View.OnClickListener listener, int i) {
		// Takes the i-th ShareObject; i must be below shareCount, which showShareContent keeps.
		ShareObject s = shareObjects.get(i);

		LinearLayout linearLayout = new LinearLayout(context);
		// The tile's id is its share case; OnclickListener reads this id back to tell the listener
		// which channel was tapped.
		linearLayout.setId(s.shareCase);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams linearLayout_LayoutParams = new LinearLayout.LayoutParams(
				width / rowCount, RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearLayout_LayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		linearLayout.setOnClickListener(listener);
		supLinearLayout.addView(linearLayout, linearLayout_LayoutParams);

		// 以下为第二层，包含图片和文字
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				s.resouceId);
		Bitmap bitmap = ImageUtils.getCircleBitmap(b);

		ImageView iv_share = new ImageView(context);
		iv_share.setImageBitmap(bitmap);

		LinearLayout.LayoutParams iv_share_LayoutParams = null;
		// With four per row the icon is width/6 square (180 px on a 1080 px screen). With three
		// per row it is a fixed 120 px. rowCount is always 3 or 4 after initCommonData picks it.
		if (rowCount == 4) {
			iv_share_LayoutParams = new LinearLayout.LayoutParams(width
					/ (rowCount + 2), width / (rowCount + 2));
			iv_share_LayoutParams.setMargins(10, 10, 10, 5);

		} else if (rowCount == 3) {
			iv_share_LayoutParams = new LinearLayout.LayoutParams(120, 120);
			iv_share_LayoutParams.setMargins(0, 0, 0, 5);

		}

		iv_share_LayoutParams.gravity = Gravity.CENTER;
		linearLayout.addView(iv_share, iv_share_LayoutParams);

		TextView tv_share = new TextView(context);
		tv_share.setText(s.text);

		LinearLayout.LayoutParams tv_share_LayoutParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv_share_LayoutParams.gravity = Gravity.CENTER;
		tv_share_LayoutParams.setMargins(0, 0, 0, 10);
		linearLayout.addView(tv_share, tv_share_LayoutParams);

		return linearLayout;
	}

	/**
	 * Reads index from the static arrays, whose lengths all equal shareCount after initCommonData,
	 * so every index below shareCount is in range.
	 */
	private void setShareObjects(int index) {
		ShareObject s;
		s = new ShareObject();
		s.shareCase = shareCases[index];
		s.text = texts[index];
		s.resouceId = resouceIds[index];
		shareObjects.add(s);
	}

}
