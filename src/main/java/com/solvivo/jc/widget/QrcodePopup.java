package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solvivo.app.doufang.utils.ImageLoader2;

/** 显示客户扫码添加用的二维码图片的弹框 */
public class QrcodePopup extends PopupWindow {

	public interface QrcodePopupListener {
		void onPopupDismissed();
	}

	private final Context context;
	private final ImageView qrcodeView;

	public QrcodePopup(Context context) {
		super(context);
		this.context = context;
		FrameLayout content = new FrameLayout(context);
		content.setBackgroundColor(Color.WHITE);
		qrcodeView = new ImageView(context);
		int size = (int) (240 * context.getResources().getDisplayMetrics().density);
		content.addView(qrcodeView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** 二维码图片地址 */
	public void setQrcode(String url) {
		ImageLoader2.loadImage(context, url, qrcodeView);
	}

	public void setPopupListener(final QrcodePopupListener listener) {
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null) {
					listener.onPopupDismissed();
				}
			}
		});
	}
}
