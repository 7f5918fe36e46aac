/*
 * Popup for the voice-recording hint, with an icon, an indicator image and a tip text. The
 * constructor stores its views in static fields, so the static methods act on whichever PopWindow
 * was built last. They throw NullPointerException if none has been built. The changeImg variants
 * switch between the too-short, recording, release-to-cancel and timed-out states.
 */
package com.solvivo.telvivel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.R;

public class PopWindow extends PopupWindow {

    private View mMenuView;
    public static  ImageView im_right;
    public static  ImageView im_left;
   
    
    public static AnimationDrawable animationDrawable;
    public static TextView tv_tishi;
    public PopWindow(Activity context, View.OnClickListener itemsOnClick, int width, int height) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.telvivel_call_agent_center_pop, null);
        im_left=(ImageView)mMenuView.findViewById(R.id.im_left);
        im_right=(ImageView)mMenuView.findViewById(R.id.im_right);
        im_right.setImageResource(R.drawable.telvivel_switchimage);
        tv_tishi=(TextView)mMenuView.findViewById(R.id.tv_tishi);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(width);
        //设置弹出窗体的高
        this.setHeight(height);
        //设置弹出窗体不获取焦点
        this.setFocusable(false);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.telvivel_AnimBottom);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }

    public static void changVoice(int val) {
    	// The cast works only while im_right's drawable, set to telvivel_switchimage in the
    	// constructor, is an AnimationDrawable; otherwise it throws ClassCastException.
    	animationDrawable = (AnimationDrawable)im_right.getDrawable();
    }
    
    public static void changeImg(){
    	im_left.setBackgroundResource(R.drawable.telvivel_res_time_err);
    	im_right.setVisibility(View.GONE);
    	tv_tishi.setText("录入时间过短");
    }
    
    public static void changeImg1(){
    	// Only this recording state shows im_right; the other three states hide it.
    	im_left.setBackgroundResource(R.drawable.telvivel_res_pop_say);
    	im_right.setVisibility(View.VISIBLE);
    	// The tip reads "slide finger up to cancel sending"; changeImg2 says "release finger to
    	// cancel sending" and changeImg3 "recording time exceeded".
    	tv_tishi.setText("手指上滑 取消发送");
    }
    
    public static void changeImg2(){
    	im_left.setBackgroundResource(R.drawable.telvivel_res_say_cancle);
    	im_right.setVisibility(View.GONE);
    	tv_tishi.setText("松开手指 取消发送");
    }
    public static void changeImg3(){
    	
    	im_left.setBackgroundResource(R.drawable.telvivel_res_time_err);
    	im_right.setVisibility(View.GONE);
    	tv_tishi.setText("录入时间超时");
    }
}
