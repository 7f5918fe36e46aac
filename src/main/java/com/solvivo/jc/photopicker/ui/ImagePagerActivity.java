/*
 * Pages through a list of images, one ImageDetailFragment per url, starting at a chosen index. The
 * intent carries the list under "url" and the start index under "position". A page-change listener
 * keeps currentUrl and the "n of total" indicator in step with the visible page. The download
 * button hands currentUrl to ImageSavePresenter, whose results come back as toasts through
 * showMessage and showError. The activity is registered with AgentApp in onCreate and removed in
 * onDestroy.
 */
package com.solvivo.jc.photopicker.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.photopicker.presenter.ImageSavePresenter;
import com.solvivo.jc.photopicker.view.ImagePagerView;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.HackyViewPager;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity implements ImagePagerView {
	private AgentApp							agentApp;

	private ImageSavePresenter					savePresenter;
	private HackyViewPager						viewPager;
	private LinearLayout						backButton;
	private LinearLayout						downloadButton;
	private TextView							indicatorText;

	private ArrayList<String>					imageUrls	= null;
	private int									currentPosition;
	/**
	 * An empty string means no image is selected, and the download handler then does nothing.
	 */
	private String								currentUrl	= "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		currentPosition = getIntent().getIntExtra("position", 0);
		imageUrls = getIntent().getStringArrayListExtra("url");
		initViews();
		setListeners();
		agentApp = AgentApp.getInstance();
		agentApp.trackActivity(this);
	}

	private void initViews() {
		savePresenter = new ImageSavePresenter(this);
		backButton = (LinearLayout) findViewById(R.id.ll_image_pager_back);
		viewPager = (HackyViewPager) findViewById(R.id.pager);
		indicatorText = (TextView) findViewById(R.id.indicator);
		downloadButton = (LinearLayout) findViewById(R.id.ll_xiazai);

		final FragmentManager fragmentManager = getSupportFragmentManager();

		ImagePagerAdapter mAdapter = new ImagePagerAdapter(fragmentManager, imageUrls);
		viewPager.setAdapter(mAdapter);
		// The indicator is 1-based: position 2 in a list of 5 formats the string with 3 and 5.
		indicatorText.setText(getString(R.string.pickerNum, currentPosition + 1, imageUrls.size()));
		if (imageUrls != null && imageUrls.size() > 0)
			currentUrl = imageUrls.get(currentPosition);
		// The adapter must be set before the current item, or the pager has no pages to move to.
		viewPager.setCurrentItem(currentPosition);
	}

	private void setListeners() {
		// Only onPageSelected matters here; it is the single place that updates currentUrl after
		// the first page is shown.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (imageUrls != null && imageUrls.size() > 0)
					currentUrl = imageUrls.get(position);
				indicatorText.setText(getString(R.string.pickerNum, position + 1, imageUrls.size()));
			}

		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no storage card, a toast is shown instead of saving, and the save presenter
				// is never called.
				if (ToastUtils2.hasSdCard()) {
					// Nothing is saved while currentUrl is still empty, which happens when the url
					// list is empty.
					if (!StringUtils.isNullOrEmpty(currentUrl))
						savePresenter.saveImage(ImagePagerActivity.this, currentUrl);
				} else
					ToastUtils2.showToast(ImagePagerActivity.this, "无存储卡");
			}
		});
	}

	@Override
	public void showMessage(String failureStr) {
		ToastUtils2.showToast(this, failureStr);
	}

	@Override
	public void showError(String failureStr) {
		ToastUtils2.showToast(this, failureStr);
	}

	/**
	 * A state adapter destroys off-screen fragments and keeps only their saved state, so a long
	 * list does not hold every full-size bitmap at once.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String>	imageUrls;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.imageUrls = fileList;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages, so getItem is never asked for a position.
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = null;
			// The url stays null only for an empty list; each fragment then receives null as its
			// url argument.
			if (imageUrls != null && imageUrls.size() > 0)
				url = imageUrls.get(position);
			return ImageDetailFragment.newInstance(url);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with trackActivity in onCreate, so AgentApp does not keep a closed activity.
		agentApp.untrackActivity(this);
	}
}
