/*
 * Builds a themed dialog from a fixed frame layout. The Builder setters only store the title,
 * message, icon, button texts with their listeners, an optional body view and the cancelable flag;
 * nothing is inflated until create. create fills the frame from those fields and picks one of
 * three button arrangements by which button texts are set. It wires each shown button to its
 * DialogInterface.OnClickListener, passing the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. show
 * is create followed by Dialog.show, and later setter calls overwrite earlier ones.
 */
package com.solvivo.home.widget;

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

public class SolvivoDialog extends Dialog{

	public SolvivoDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SolvivoDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public SolvivoDialog(Context context){
		super(context);
	}
	
	public static class Builder{
		private Context mContext;
		private String mTitle;
		private String mMessage;
		private Integer mIconId;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
		private View mContentView;

		/**
		 * Listeners receive the built dialog and a DialogInterface button constant; nothing in
		 * create dismisses the dialog after a click, so a listener that wants it closed must do
		 * that itself.
		 */
		OnClickListener mPositiveButtonListener,mNegativeButtonListener;
		private boolean mCancelable = true;

		
		public Builder(Context context){
			this.mContext = context;
		}
		
		/**
		 * Unlike the other setters this returns nothing, so it cannot sit inside a call chain.
		 */
		public void setCancelable(boolean cancelable) {
			mCancelable = cancelable;
		}

		public Builder setTitle(int titleId) {
			mTitle = (String) mContext.getText(titleId);
			return this;
		}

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
		
		public Builder setContentView(View v) {
			mContentView = v;
			return this;
		}

		public Builder setContentView(int contentViewId) {
			// Inflated with no parent, so the root's XML layout params are dropped; create
			// supplies full width and wrapped height when it adds the view to the body.
			mContentView = LayoutInflater.from(mContext).inflate(contentViewId, null);
			return this;
		}
		
		public Builder setPositiveButton(int textId, OnClickListener listener) {
			mPositiveButtonText = (String) mContext.getText(textId);
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, OnClickListener listener) {
			mPositiveButtonText = text;
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, OnClickListener listener) {
			mNegativeButtonText = (String) mContext.getText(textId);
			mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, OnClickListener listener) {
			mNegativeButtonText = text;
			mNegativeButtonListener = listener;
			return this;
		}

		
		public SolvivoDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final SolvivoDialog dialog = new SolvivoDialog(mContext,R.style.Theme_Light_Dialog);
			// Inflated with no parent, so the explicit params on the next line make the frame full
			// width and content height.
			View layout = inflater.inflate(R.layout.solvivo_dialog_frame, null);
			dialog.setContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView iv_icon = (ImageView) layout.findViewById(R.id.iv_icon);
			// With no icon set, the ImageView keeps whatever visibility its layout gives it.
			if(null != mIconId){
				iv_icon.setImageResource(mIconId);
				iv_icon.setVisibility(View.VISIBLE);
			}
			TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
			tv_title.setText(mTitle);
			ViewGroup rightViewGroup = (ViewGroup) layout.findViewById(R.id.ll_viewgroup);
			// The standard content layout is added into ll_viewgroup on every create, whether or
			// not a message or custom body is used.
			View contentView = inflater.inflate(R.layout.solvivo_dialog_content, null);
			rightViewGroup.addView(contentView);
			// With both texts set, each button keeps its own text and listener; a button whose
			// listener is null gets no click handler here.
			if(null != mPositiveButtonText && null != mNegativeButtonText){
				Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
				btn_ok.setText(mPositiveButtonText);
				if(null != mPositiveButtonListener){
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPositiveButtonListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
						}
					});		
				}
				
				Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
				btn_cancel.setText(mNegativeButtonText);
				if(null != mNegativeButtonListener){
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mNegativeButtonListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			}else if(null == mPositiveButtonText && null == mNegativeButtonText){
				// With no button texts at all, the whole button row is removed from layout.
				layout.findViewById(R.id.ll_button).setVisibility(View.GONE);
			}else{
				// only one button text given: show it on the cancel button alone
				Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
				btn_ok.setVisibility(View.GONE);
				Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
				// With one text the cancel button stands in for either side: it shows that text and
				// its click goes to the listener that goes with it.
				if(null == mNegativeButtonText){
					btn_cancel.setText(mPositiveButtonText);
					if(null != mPositiveButtonListener){
						btn_cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mPositiveButtonListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
							}
						});
					}
				}else{
					btn_cancel.setText(mNegativeButtonText);
				}
				if(null != mNegativeButtonText && null != mNegativeButtonListener){
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mNegativeButtonListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			}
			
			// A message takes precedence: when both a message and a content view are set, only the
			// message is shown and the content view is never attached.
			if(null != mMessage){
				TextView tv = (TextView) layout.findViewById(R.id.tv_message);
				tv.setVisibility(View.VISIBLE);
				tv.setText(mMessage);
			}else if(null !=mContentView){
				LinearLayout bodyView = (LinearLayout) layout.findViewById(R.id.ll_body);
				// The body's existing children are cleared so the custom view replaces them;
				// setMargins takes pixels, so this is 10 px above and 5 px below.
				bodyView.removeAllViews();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 10, 0, 5);
				bodyView.addView(mContentView, layoutParams);
			}
			dialog.setContentView(layout);

			// Defaults to true, so the dialog can be cancelled unless setCancelable(false) was
			// called before create.
			dialog.setCancelable(mCancelable);
			
			return dialog;
		}

		public SolvivoDialog show(){
			SolvivoDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
	
}
