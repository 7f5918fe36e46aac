/*
 * Shows a full-screen pager of chat pictures that share a command with the picture the user
 * opened, and starts on that picture. onCreate reads the Chat from the intent, and initView starts
 * a background query. The query's result builds the pager adapter, picks the start page by
 * matching the opened message's id, and titles the screen "page/total"; a null or empty result
 * closes the screen. currentpage is set by the query and by the page listener, and mImgPathList is
 * set by the query; the popup's save and forward actions read both. Saving runs on a second
 * background task that copies the picture's file to a gallery path.
 */
package com.solvivo.telvivel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.widget.ForumViewPager;
import com.solvivo.telvivel.widget.ImageViewAttacher.OnViewTapListener;
import com.solvivo.telvivel.widget.LazyZoomImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天中图片浏览页面
 */
public class ChatPictureAlbumActivity extends BaseActivity {
	private Context mContext;
    BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Each array is sized by the adapter's constructor and indexed by page position, with one
     * cached page view per slot.
     */
    private LazyZoomImageView[] imageViews;
    private RelativeLayout[] views;
    private ProgressBar[] pbs;
    private ForumViewPager vp_album;
    private List<Chat> mList = new ArrayList<Chat>();
    private TextView tv_head;
    private Chat mChat;
    /**
     * Id of the opened message, matched against the query result to find its page.
     */
    private long currentId;
    /**
     * Zero-based index of the visible page, read by the save and forward actions.
     */
    private int currentpage;
    /**
     * Stays null until the query returns, and is set back to null when the query finds nothing.
     */
    private List<Chat> mImgPathList; 
    private LinearLayout ll_header_left;// 标题头部返回按钮
    private ImageView mOpPicImageView;//标题头部图片编辑按钮
    private LinearLayout mOpPicLayout;//图片编辑按钮布局
    private ChatDbManager chatDbManager;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.telvivel_picture_album);
		// The intent must carry a Serializable Chat under "chat"; its _id, command and user_key
		// drive the query.
		mChat = (Chat) getIntent().getSerializableExtra("chat");
		currentId = mChat._id;
		mContext = this;
		initView();
		RegistListener();
	}

	private void initView() {
        // onPostExecute is delivered on the main thread, so it can only run after initView has
        // finished assigning vp_album and the other views it uses.
        new QueryImgTask().execute(mChat.command);
		vp_album = (ForumViewPager) findViewById(R.id.vp_album);
		setLeft("返回");
        ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		tv_head = (TextView) findViewById(R.id.tv_head);
		vp_album.setOnPageChangeListener(listener);
        mOpPicImageView = (ImageView)findViewById(R.id.iv_chat_op_pic_menu);
        mOpPicLayout = (LinearLayout) findViewById(R.id.ll_chat_op_pic_menu);
        mOpPicImageView.setClickable(true);
        mOpPicImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出图片操作框
                showPopupWindowForOpPic(v);
            }
        });	
    }
	
	/**
	 * Only the back header is wired here; the picture menu button gets its listener in initView.
	 */
	private void RegistListener() {
        ll_header_left.setOnClickListener(mListener);
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Starts analytics session tracking for this screen, paired with the call in onPause.
        MobclickAgent.onResume(mContext);
    };

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(mContext);
    };

	
	private OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_header_left:
				// 回退
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Total page count, zero until the query returns; for example, with 5 pictures, selecting
	 * position 2 titles the screen "3/5".
	 */
	int mPages=0;
	private OnPageChangeListener listener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// position is zero-based, hence the +1 in the title.
			currentpage = position;
			setTitle(String.valueOf(position + 1) + "/" + mPages);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

    private class QueryImgTask extends AsyncTask<String, Void, List<Chat>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected List<Chat> doInBackground(String... params) {
        	// The manager is created once, on the background thread, and kept in the field for
        	// later queries.
        	if(chatDbManager == null){
        		chatDbManager = new ChatDbManager(getApplicationContext());
        	}
            // params[0] is the opened chat's command, so the result holds the messages with that
            // command for the same user_key.
            return chatDbManager.getCommandChatMessage(params[0], mChat.user_key);
        }

        @Override
        protected void onPostExecute(List<Chat> result) {
            if (null != result && result.size() > 0) {
            	// If several entries match, the last one wins; if none match, currentpage keeps
            	// its earlier value, 0 on first load, so the pager opens on the first picture.
            	for (int i = 0; i < result.size(); i++) {// 找出当前图片所在的页
            		if(currentId == result.get(i)._id){
            			currentpage = i;
            		}
				}
            	mImgPathList = result;
				
                // The constructor resizes the activity's view arrays to the result size, so it
                // must run before the pager instantiates any page.
                AlbumPagerAdapter adapter = new AlbumPagerAdapter(getApplicationContext(), result);
                vp_album.setAdapter(adapter);
                vp_album.setCurrentItem(currentpage);
                // 显示当前页数
                setTitle(String.valueOf(currentpage + 1) + "/" + result.size());
                mPages = result.size();
                setTitle(String.valueOf(currentpage + 1) + "/" + mPages);
            } else {
                // Nothing to browse, so the viewer closes at once.
                mImgPathList = null;
                finish();
            }
            super.onPostExecute(result);
        }
    }

	class AlbumPagerAdapter extends PagerAdapter {

		private List<Chat> list;
		private Context context;

		public AlbumPagerAdapter(Context context, List<Chat> list) {
			this.list = list;
			this.context = context;
			imageViews = new LazyZoomImageView[list.size()];
			views = new RelativeLayout[list.size()];
		}

		@Override
		public int getCount() {
			return this.list != null ? list.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A page is inflated only the first time its position is shown, then reused after
			// destroyItem removes it from the container.
			if (views[position] == null) {
				views[position] = (RelativeLayout) LayoutInflater.from(context)
						.inflate(R.layout.telvivel_picture_album_viewpager_item,
								null);
				imageViews[position] = (LazyZoomImageView) views[position]
						.findViewById(R.id.lz_img);

			}
			// The page view itself is returned as the key object, which is why isViewFromObject
			// compares by identity.
			container.addView(views[position]);
			if (this.list != null) {
				// isComMsg 0 means a sent picture loaded from the local path in dataname. 1 means
				// a received picture whose source is in message; "fail" or an empty message shows
				// the placeholder. Any other value also shows the placeholder.
				if (list.get(position).isComMsg == 0) {// 自己发送的图片，图片路径为dataname
					 ImageUtils.displayImage("file://"+list.get(position).dataname, imageViews[position], R.drawable.telvivel_chat_not_load_or_upload);
				} else if (1 == list.get(position).isComMsg) {
					// 接收的图片
					if ("fail".equals(list.get(position).message)) {
						// 图片获取失败
						 imageViews[position].setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
					} else if (!StringUtils.isNullOrEmpty(list.get(position).message)) {
						 ImageUtils.displayImage(list.get(position).message, imageViews[position], R.drawable.telvivel_chat_not_load_or_upload);
					} else {
						 imageViews[position].setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
					}
				} else {
					imageViews[position].setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
				}
			}
			
			// A single tap on the picture closes the viewer.
			imageViews[position]
					.setOnViewTapListener(new OnViewTapListener() {

						@Override
						public void onViewTap(View view, float x, float y) {
							Log.i("", "tagclick");
							finish();
						}
					});

			return views[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view leaves the container but stays cached in the views array for reuse.
			container.removeView(views[position]);
		}
	}

    /**
     * 弹出图片操作页面
     */
    private void showPopupWindowForOpPic(View v) {
        // The popup's content is inflated anew each time the menu button is tapped.
        View contentView = LayoutInflater.from(ChatPictureAlbumActivity.this).inflate(
                R.layout.telvivel_pop_pic_operation, null);
        final PopupWindow opPicPopupWindow = new PopupWindow(contentView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        opPicPopupWindow.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.telvivel_im_anzhu_n));
        opPicPopupWindow.setTouchable(true);
        // Outside touches are enabled together with a background drawable so that a tap outside
        // dismisses the popup. The interceptor returns false, so it never consumes a touch.
        opPicPopupWindow.setOutsideTouchable(true);
        opPicPopupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 设置好参数之后再show
        int[] location = new int[2];
        int[] locationPicBtn = new int[2];
        mOpPicLayout.getLocationOnScreen(location);
        locationPicBtn[0] = location[0] + mOpPicLayout.getWidth() / 2;
        locationPicBtn[1] = location[1];

        // The anchor view only supplies the window. The popup is centred horizontally and raised
        // from the bottom edge by the menu layout's height plus 15 px; for example, a height of 48
        // gives 63 px.
        opPicPopupWindow.showAtLocation((View) findViewById(R.id.ll_popup_chat_pic_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mOpPicLayout.getHeight() + 15);

        // 保存到相册
        TextView saveTextView = (TextView) contentView
                .findViewById(R.id.tv_pop_pic_op_save);
        saveTextView.setClickable(true);
        // 转发
        TextView forwardTextView = (TextView) contentView
                .findViewById(R.id.tv_pop_pic_op_forward);
        forwardTextView.setClickable(true);
        // 取消
        TextView cancelTextView = (TextView) contentView
                .findViewById(R.id.tv_pop_pic_op_cancel);
        cancelTextView.setClickable(true);
        saveTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Saving starts only once the query result is present; otherwise a failure toast
            	// is shown.
            	if(mImgPathList != null && mImgPathList.size() >= currentpage){
            		ChatFileCacheManager cacheManager = ChatFileCacheManager.getInstance();
            		// The cache manager supplies a new file name, which is joined to its save
            		// directory to form the destination.
            		String imgName = cacheManager.createImgFile();
            		String savePicPath = cacheManager.getSavePicPath() + File.separator + imgName;
            		OpPicTask opPicTask = new OpPicTask(cacheManager, savePicPath);
            		LogUtils.log("imagep",mImgPathList.get(currentpage).dataname);
            		// The task gets the source path (the shown picture's dataname) and the
            		// destination path, in that order.
            		opPicTask.execute(mImgPathList.get(currentpage).dataname,savePicPath);
            		LogUtils.log("imagep",mImgPathList.get(currentpage).dataname);
            	}else{
            		Toast.makeText(ChatPictureAlbumActivity.this, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
            	}
                // The popup is dismissed whether or not a save was started.
                if (opPicPopupWindow.isShowing()) {
                    opPicPopupWindow.dismiss();
                }
            }
        });

        forwardTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opPicPopupWindow.isShowing()) {
                    opPicPopupWindow.dismiss();
                }
                //进入选择转发联系人页面
                Intent intent = new Intent(ChatPictureAlbumActivity.this, RecentContactActivity.class);
                // Falls back to the opened chat while the list is not loaded or the page index is
                // outside it.
                Chat shown = (mImgPathList != null && currentpage < mImgPathList.size()) ? mImgPathList.get(currentpage) : mChat;
                // The forward screen receives the picture's local path under "imgPath".
                intent.putExtra("imgPath", shown.dataname);
                startActivity(intent);
            }
        });

        cancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opPicPopupWindow.isShowing()) {
                    opPicPopupWindow.dismiss();
                }
            }
        });
    }
    
    /*
     * 保存图片到相册
     * params: 图片路径, 保存路径
     */
	private final class OpPicTask extends AsyncTask<String, Void, Void> {
		
		/**
		 * Set once in the constructor, so each save needs a new task instance.
		 */
		private ChatFileCacheManager cacheManager;
		private String savePicPath;
		
		public OpPicTask(ChatFileCacheManager cacheManager,String savepath) {
			this.cacheManager = cacheManager;
			this.savePicPath = savepath;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// The activity is passed as the context; params[0] is the source path and params[1]
			// the destination.
			cacheManager.saveImageToGallery(ChatPictureAlbumActivity.this, params[0],params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns; no result is passed back from
            // the copy.
            Toast.makeText(ChatPictureAlbumActivity.this, "保存图片成功，请查看相册 ", Toast.LENGTH_LONG).show();
		}
	}
}
