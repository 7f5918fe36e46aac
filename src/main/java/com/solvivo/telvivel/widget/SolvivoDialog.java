package com.solvivo.telvivel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;

/**
 * 带标题的dialog
 */
public class SolvivoDialog extends Dialog {

	public SolvivoDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public SolvivoDialog(Context context, int theme) {
		super(context, theme);
	}

	public SolvivoDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context mContext;
		private String mTitle;
		/**
		 * An Integer, so null means no icon and the icon view keeps its layout visibility.
		 */
		private Integer mIconId;
		private View mContentView;
		private String mMessage;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
		/**
		 * Defaults to cancelable and is applied to the dialog at the end of create().
		 */
		private boolean mCancelable = true;
		private android.content.DialogInterface.OnClickListener mPositiveButtonListener, mNegativeButtonListener;

		public Builder(Context context) {
			mContext = context;
		}

		public void setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param titleId
		 * @return
		 */
		public Builder setTitle(int titleId) {
			mTitle = (String) mContext.getText(titleId);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			mMessage = (String) mContext.getText(messageId);
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setIcon(int iconId) {
			mIconId = iconId;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			mContentView = v;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 * 
		 * @param contentViewId
		 * @return
		 */
		public Builder setContentView(int contentViewId) {
			View v = LayoutInflater.from(mContext).inflate(contentViewId, null);
			mContentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param textId
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int textId,
				DialogInterface.OnClickListener listener) {
			mPositiveButtonText = (String) mContext.getText(textId);
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			mPositiveButtonText = text;
			mPositiveButtonListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param textId
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int textId,
				DialogInterface.OnClickListener listener) {
			mNegativeButtonText = (String) mContext.getText(textId);
			mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text,
				DialogInterface.OnClickListener listener) {
			mNegativeButtonText = text;
			mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public SolvivoDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final SolvivoDialog dialog = new SolvivoDialog(mContext,
					R.style.telvivel_Theme_Light_Dialog);
			View layout = inflater.inflate(R.layout.telvivel_solvivo_dialog_frame, null);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView iv_icon = ((ImageView) layout.findViewById(R.id.iv_icon));
			if(mIconId!=null){
				iv_icon.setImageResource(mIconId);
				iv_icon.setVisibility(View.VISIBLE);
			}
			((TextView) layout.findViewById(R.id.tv_title)).setText(mTitle);
			ViewGroup bottom =  (ViewGroup) layout.findViewById(R.id.ll_viewgroup);
			
			View contentView =inflater.inflate(R.layout.telvivel_solvivo_dialog_content,null);
			// The content layout is always added to the bottom group, whatever message or view is
			// set.
			bottom.addView(contentView);

			// Both texts set: both buttons shown. Each click listener is attached only if its
			// listener is non-null, and clicks do not dismiss the dialog by themselves.
			if (mPositiveButtonText != null && mNegativeButtonText != null) {
				// add the OK button
				Button btn_ok = ((Button) layout.findViewById(R.id.btn_ok));

				btn_ok.setText(mPositiveButtonText);

				if (mPositiveButtonListener != null) {
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPositiveButtonListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}

				Button btn_cancel = ((Button) layout
						.findViewById(R.id.btn_cancel));

				btn_cancel.setText(mNegativeButtonText);

				if (mNegativeButtonListener != null) {
					btn_cancel
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mNegativeButtonListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else if (mPositiveButtonText == null
					&& mNegativeButtonText == null) {
				// if all the button text are null ,hide the buttonPanel
				layout.findViewById(R.id.ll_button).setVisibility(
						View.GONE);
			} else {
				((Button) layout.findViewById(R.id.btn_ok))
						.setVisibility(View.GONE);
				// Otherwise, add a Right Button
				// Set the button resource and it's listener
				Button btn_cancel = ((Button) layout
						.findViewById(R.id.btn_cancel));
				// Only one text set: the OK button is hidden and the cancel button carries that
				// text, and its click is wired to the listener that goes with that text.
				if (mNegativeButtonText == null) {
					btn_cancel.setText(mPositiveButtonText);
					if (mPositiveButtonListener != null) {
						btn_cancel
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mPositiveButtonListener.onClick(dialog,
												DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					btn_cancel.setText(mNegativeButtonText);
				}
				if (mNegativeButtonText != null && mNegativeButtonListener != null) {
					btn_cancel
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mNegativeButtonListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			}

			// set the content message
			if (mMessage != null) {
				TextView tv = ((TextView) layout.findViewById(R.id.tv_message));
				tv.setVisibility(View.VISIBLE);
				tv.setText(mMessage);
			} else if (mContentView != null) {
				LinearLayout bodyView = ((LinearLayout) layout
						.findViewById(R.id.ll_body));
				bodyView.removeAllViews();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are raw pixels, not dp.
				layoutParams.setMargins(0, 10, 0, 5);
				// add the contentView to the body
				bodyView.addView(mContentView,layoutParams);
			}
			// Sets the layout again without explicit params, replacing the
			// FILL_PARENT/WRAP_CONTENT call above.
			dialog.setContentView(layout);
			dialog.setCancelable(this.mCancelable);
			return dialog;
		}

		public SolvivoDialog show() {
			SolvivoDialog dialog = this.create();
			dialog.show();
			return dialog;
		}
	}
}
