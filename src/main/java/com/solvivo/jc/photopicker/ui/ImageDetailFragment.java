/*
 * Shows one image full-screen with pinch zoom. The url and a target size are read from the
 * arguments in onCreate. onCreateView inflates the layout, builds the presenter (which holds this
 * fragment as its view) and the zoom attacher, then wires the tap handlers. onActivityCreated asks
 * the presenter to fetch the url. The view callbacks first show a resized preview in an overlay
 * layer with a spinner, then either swap in the full bitmap or hide the spinner and toast an
 * error.
 */
package com.solvivo.jc.photopicker.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solvivo.home.R;
import com.solvivo.jc.photopicker.presenter.ImageDetailPresenter;
import com.solvivo.jc.photopicker.view.ImageDetailView;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment implements ImageDetailView {

	private String imageUrl;
	private int imageWidth;
	private int imageHeight;
	private ImageView imageView;
	private ImageView imageLayerView;
	private PhotoViewAttacher photoAttacher;
	private ImageDetailPresenter presenter;

	private ProgressBar loadingBar;

	/**
	 * The url and the 100 by 100 size travel in the arguments bundle, which Android keeps when it
	 * re-creates the fragment.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		args.putInt("width", 100);
		args.putInt("height", 100);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageUrl = getArguments() != null ? getArguments().getString("url") : null;
		// When the bundle lacks the key, the field's current value is kept, which is 0 on a fresh
		// instance; newInstance always supplies 100.
		imageWidth = getArguments() != null ? getArguments().getInt("width", imageWidth) : imageWidth;
		imageHeight = getArguments() != null ? getArguments().getInt("height", imageHeight) : imageHeight;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		initViews(v);
		setListeners();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This must run after onCreateView, because initViews is what creates the presenter;
		// calling it earlier would hit a null presenter.
		presenter.fetchImage(imageUrl);
	}

	private void initViews(View v) {
		presenter = new ImageDetailPresenter(this);
		imageView = (ImageView) v.findViewById(R.id.image);
		imageLayerView = (ImageView) v.findViewById(R.id.image_layer);
		// The attacher adds zoom and tap handling to imageView, so the photo tap below is received
		// through it and not through a plain click listener.
		photoAttacher = new PhotoViewAttacher(imageView);
		loadingBar = (ProgressBar) v.findViewById(R.id.loading);
	}

	private void setListeners() {
		photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		imageLayerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the overlay closes the screen only while loading is in progress; once
				// showError hides the spinner, taps on the overlay do nothing.
				if (loadingBar.getVisibility() == View.VISIBLE) {
					getActivity().finish();
				}
			}
		});
	}

	@Override
	public void loadImage() {
		imageLayerView.setVisibility(View.VISIBLE);
		// The overlay shows a reduced copy of the same url, at imageWidth by imageHeight (100 by
		// 100 from newInstance), as a preview until the full bitmap arrives.
		ImageLoader2.getInstance().displayImage(getActivity(), StringUtils.getResizedImageUrl(imageUrl, imageWidth, imageHeight, true), imageLayerView);
		loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void showImage(Bitmap bitmap) {
		// Hiding the overlay and the spinner reveals the zoomable view underneath.
		imageLayerView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		imageView.setImageBitmap(bitmap);
		// The attacher must recompute its zoom state for the new drawable; without update() it
		// keeps scaling for the previous image.
		photoAttacher.update();
	}

	@Override
	public void showError(String failureStr) {
		loadingBar.setVisibility(View.GONE);
		ToastUtils2.showToast(getActivity(), failureStr);
	}
}
