/*
 * Pages through a chat's pictures as a window over the Chat list, with setValues inflating up to
 * five children. setValues must run first to store the list, place the window around the chosen
 * item and show it. showNext and showPrevious then move inside the window or, for lists over five,
 * slide it one item by adding a child at one end and removing one at the other. headerPosition and
 * footPosition hold the window's list bounds and currentPostion the viewed item. onTouchEvent
 * pinch-zooms the shown image and pulls it back to the screen edges on release.
 */
package com.solvivo.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solvivo.home.R;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.UtilsVar;

import java.util.List;

public class MM_AlbumViewFlipper extends ViewFlipper {
	private Context mContext;
	private LayoutInflater layoutInflater;
	private View ll_chat_pic_album_item_pb;
	private MM_Album_ImageView iv_chat_pic_album_item;
	private LinearLayout.LayoutParams LP;
	private View AlbumView;
	private List<Chat> mlist;
	private static final int MAX_CHILD_COUNT = 5;
	private static final int HALF_MAX_CHILD_COUNT =2;// 最大子视图数量的一半
	private int headerPosition;
	private int footPosition;
	private int currentPostion;

	public MM_AlbumViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public MM_AlbumViewFlipper(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
	}

	public void setValues(List<Chat> list, int Position) {
		mlist = list;
		if (mlist.size() > 5) {

			// Centres a five-item window on Position, then shifts it to stay inside the list: with
			// 10 items, Position 1 gives -1..3, moved to 0..4 with child 1 shown; Position 8 gives
			// 6..10, moved to 5..9 with child 3 shown.
			headerPosition = Position - HALF_MAX_CHILD_COUNT;
			footPosition = Position + HALF_MAX_CHILD_COUNT;

			if (headerPosition < 0) {
				footPosition = footPosition + Math.abs(headerPosition);
				headerPosition = 0;

			}

			if (footPosition > mlist.size() - 1) {
				headerPosition = headerPosition
						- (footPosition - mlist.size() + 1);
				footPosition = mlist.size() - 1;
			}

			for (int i = 0; i < MAX_CHILD_COUNT; i++) {
				addSetImageView(headerPosition + i, i);
			}



		} else {
			// On a new instance headerPosition is still 0, so each of the five or fewer items gets
			// one child in list order.
			for (int i = 0; i < mlist.size(); i++) {
				addSetImageView(headerPosition + i, i);
			}
		}

		setDisplayedChild(Position - headerPosition);

		currentPostion = Position;

	}

	private void addSetImageView(int listPosition, int index) {
		AlbumView = layoutInflater.inflate(R.layout.chat_pic_album_item, null);
		iv_chat_pic_album_item = (MM_Album_ImageView) AlbumView
				.findViewById(R.id.iv_chat_pic_album_item);
		ll_chat_pic_album_item_pb =AlbumView.findViewById(R.id.ll_chat_pic_album_item_pb);
		iv_chat_pic_album_item.setAlbumImage(
				mlist.get(listPosition), ll_chat_pic_album_item_pb);
		addView(AlbumView, index, LP);
	}

	@Override
	public void showNext() {
		currentPostion++;
		if (mlist.size() > 5) {
			// When the window already ends at the last item it stays put and the flipper just
			// advances inside it.
			if (footPosition >= mlist.size() - 1) {
				footPosition = mlist.size() - 1;
			} else {
				// Slides only once the viewed position passes 2: with 10 items, window 0..4 and
				// child 2 shown, the next step appends item 5, drops item 0, and index 2 now holds
				// item 3.
				if (currentPostion > HALF_MAX_CHILD_COUNT) {
					footPosition++;
					headerPosition++;
					addSetImageView(footPosition,getChildCount());
					removeViewAt(0);
						// Removing child 0 shifted every child down one slot, so re-applying the
						// same index brings the shifted-in item into view.
						setDisplayedChild(getDisplayedChild());
					return;
				}
			}
		}
		super.showNext();
	}

	@Override
	public void showPrevious() {
		currentPostion--;

		if (mlist.size() > 5) {
			if (headerPosition <= 0) {
				headerPosition = 0;
			} else {
				if (currentPostion < mlist.size() - 1 - HALF_MAX_CHILD_COUNT) {
					headerPosition--;
					footPosition--;
					// Inserting at index 0 moves the displayed item up one slot, so one less than
					// its index is the item just before it.
					addSetImageView(headerPosition,0);
					removeViewAt(getChildCount() - 1);
						setDisplayedChild(getDisplayedChild() - 1);
					return;
				}
			}
		}

	
		super.showPrevious();
	}

	float baseValue = 0;
	float originalScale = 0;
	private MM_Album_ImageView mmai_view;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildAt(getDisplayedChild())==null) {
			return true;
		}
		mmai_view = (MM_Album_ImageView) getChildAt(getDisplayedChild())
				.findViewById(R.id.iv_chat_pic_album_item);

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// baseValue and originalScale carry the pinch start from the down event to later
			// moves; the first two-finger move then sets baseValue.
			baseValue = 0;
			originalScale = mmai_view.getScale();
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:

			float pictureHeight = mmai_view.getImageHeight()
					* mmai_view.getScale();
			float pictureWidth = mmai_view.getImageWidth() * mmai_view.getScale();
			
			
			if ((int)pictureWidth<=UtilsVar.screenWidth&&(int)pictureHeight<=UtilsVar.screenHeight) {
				return false;
			}
			
			float[] f = new float[9];
			mmai_view.getImageMatrix().getValues(f);
			// 矩阵第5位为图片的纵向平移量
			float imageTop = f[5];
			float imageBottom = imageTop + pictureHeight;
			// 图片的上下两个边的位置

			if (imageTop > 0) {
				// Closes a gap above or below a picture taller than the screen: with screen height
				// 1920, picture height 2400 and top 100, it shifts by -100.
				mmai_view.postTranslateDur(-imageTop, 200);
			}
			if (imageBottom < UtilsVar.screenHeight) {
				mmai_view.postTranslateDur((UtilsVar.screenHeight - imageBottom),
						200);
			}

		
			return false;
		default:
			return false;
		}

		// 处理放大缩小
		if (event.getPointerCount() == 2) {

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
				UtilsLog.e(TAG, "value=" + value);
				if (baseValue == 0) {
					baseValue = value;
				} else {
					// The scale is the ratio to the first two-finger distance, so 100 to 150
					// pixels turns scale 1 into 1.5; the pivot, getX(1) plus x, works out to the
					// first pointer's position.
					float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
					mmai_view.zoomTo(originalScale * scale, event.getX(1) + x,
							event.getY(1) + y);
				}
			}

			return true;
		}

		return false;
	}
	private final String TAG = "MM_AlbumViewFlipper";
}
