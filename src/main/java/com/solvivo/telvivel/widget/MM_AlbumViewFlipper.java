/*
 * Shows a list of Chat images one at a time while holding at most MAX_CHILD_COUNT inflated
 * children, a window from headerPosition to footPosition. setValues must be called first to build
 * the window and pick the starting item. showNext and showPrevious then slide the window by adding
 * an item at one end and removing the child at the other, or fall back to plain ViewFlipper
 * paging. onTouchEvent adds pinch zoom and vertical snapping on the shown MM_Album_ImageView.
 */
package com.solvivo.telvivel.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.home.R;
import com.solvivo.home.widget.MM_Album_ImageView;
import com.solvivo.telvivel.chatmanager.tools.Chat;

import java.util.List;

public class MM_AlbumViewFlipper extends ViewFlipper {
	private Context mContext;
	private LayoutInflater layoutInflater;
	private LinearLayout.LayoutParams itemLayoutParams;
	private MM_Album_ImageView iv_chat_pic_album_item;
	private View ll_chat_pic_album_item_pb;
	private View AlbumView;
	private int headerPosition;
	private int footPosition;
	private int currentPostion;
	private List<Chat> mlist;
	
	
	private static final int MAX_CHILD_COUNT = 5;
	private static final int HALF_MAX_CHILD_COUNT = 2;
	
	public MM_AlbumViewFlipper(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MM_AlbumViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Centres the window on Position and shifts it inward at either end. With 10 items and
	 * Position 1, the range -1..3 becomes 0..4 and child 1 is shown. With Position 9, 7..11
	 * becomes 5..9 and child 4 is shown. With five items or fewer every item is added, offset by
	 * the current headerPosition, which is 0 on a fresh instance.
	 */
	public void setValues(List<Chat> list, int Position) {
		this.mlist = list;
		if (mlist.size() > MAX_CHILD_COUNT) {
			headerPosition = Position - HALF_MAX_CHILD_COUNT;
			footPosition = Position + HALF_MAX_CHILD_COUNT;
			if (headerPosition < 0) {
				footPosition = footPosition + (Math.abs(headerPosition));
				headerPosition = 0;
			}
			if (footPosition > (mlist.size() - 1)) {
				headerPosition = headerPosition - (footPosition - mlist.size() + 1);
				footPosition = mlist.size() - 1;
			}
			for (int i = 0; i < MAX_CHILD_COUNT; i++) {
				addSetImageView(headerPosition + i, i);
			}
		} else {
			for (int i = 0; i < mlist.size(); i++) {
				addSetImageView(headerPosition + i, i);
			}
		}
		setDisplayedChild(Position - headerPosition);
		currentPostion = Position;
	}

	/**
	 * Inflates a fresh item layout on each call, passes the Chat and its progress view to
	 * setAlbumImage, and inserts the item at the given child index.
	 */
	private void addSetImageView(int listPosition, int index) {
		AlbumView = layoutInflater.inflate(R.layout.telvivel_chat_pic_album_item, null);
		iv_chat_pic_album_item = (MM_Album_ImageView) AlbumView.findViewById(R.id.iv_chat_pic_album_item);
		ll_chat_pic_album_item_pb = AlbumView.findViewById(R.id.ll_chat_pic_album_item_pb);
		iv_chat_pic_album_item.setAlbumImage(mlist.get(listPosition), ll_chat_pic_album_item_pb);
		addView(AlbumView, index, itemLayoutParams);
	}

	@Override
	public void showNext() {
		currentPostion++;
		if (mlist.size() > MAX_CHILD_COUNT) {
			if (footPosition >= mlist.size() - 1) {
				footPosition = mlist.size() - 1;
			} else if (currentPostion > HALF_MAX_CHILD_COUNT) {
				footPosition++;
				headerPosition++;
				addSetImageView(footPosition, getChildCount());
				removeViewAt(0);
				setDisplayedChild(getDisplayedChild());
				return;
			}
		}
		super.showNext();
	}

	@Override
	public void showPrevious() {
		currentPostion--;
		if (mlist.size() > MAX_CHILD_COUNT) {
			if (headerPosition <= 0) {
				headerPosition = 0;
			} else if (currentPostion < (mlist.size() - 1 - HALF_MAX_CHILD_COUNT)) {
				headerPosition--;
				footPosition--;
				addSetImageView(headerPosition, 0);
				removeViewAt(getChildCount() - 1);
				setDisplayedChild(getDisplayedChild() - 1);
				return;
			}
		}
		super.showPrevious();
	}

	private MM_Album_ImageView mmai_view;
	float baseValue = 0;
	float originalScale = 0;
	private final String TAG = "MM_AlbumViewFlipper";
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildAt(getDisplayedChild()) == null) {
			return true;
		} else {
			mmai_view = (MM_Album_ImageView) getChildAt(getDisplayedChild()).findViewById(R.id.iv_chat_pic_album_item);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			baseValue = 0;
			originalScale = mmai_view.getScale();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		// On release, if the scaled image is larger than the screen in either dimension, a gap
		// above its top or below its bottom is closed with a 200-unit animated translation.
		case MotionEvent.ACTION_UP:
			float w = mmai_view.getImageWidth() * mmai_view.getScale();
			float h = mmai_view.getImageHeight() * mmai_view.getScale();
			if ((int) w > ChatManager.screenWidth || (int) h > ChatManager.screenHeight) {
		        float[] v = new float[9];
		        Matrix m = mmai_view.getImageMatrix();
		        m.getValues(v);
		        float top = v[Matrix.MTRANS_Y];
		        float bottom = top + h;
		        
		        if(top>0){
		            mmai_view.postTranslateDur(-top, 200F);
		        }
		        if(bottom<ChatManager.screenHeight){
		            mmai_view.postTranslateDur(ChatManager.screenHeight - bottom, 200F);
		        }
			}
			return false;
		default:
			return false;
		}
		// The first two-finger move records the finger spread, and later moves zoom to
		// originalScale times the ratio, so spreads of 200 then 300 from scale 1 give 1.5. getX(1)
		// + x equals getX(0), so the zoom centres on the first finger.
		if (event.getPointerCount() == 2) {// 两点触控为缩放
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离

				if (baseValue == 0) {
					baseValue = value;
				} else {
					float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
					mmai_view.zoomTo(originalScale * scale, event.getX(1) + x, event.getY(1) + y);// 对图片进行缩小或放大
				}
			}
			return true;
		}else{
			return false;
		}
		
		
	}
}
