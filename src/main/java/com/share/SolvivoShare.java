/*
 * Shows a popup of share targets and sends each tapped item to its share route: Sina through a
 * task or a fallback Activity, WeChat friend or timeline, link copy, SMS, and QQ or Qzone through
 * SolvivoQQshare. The constructor builds the default id, label and icon arrays and the popup.
 * Callers then set the app ids and a ShareInfo before showPopup, because every route reads info.
 * Settings live in SolvivoShareIN statics, which the setters overwrite. QQ results reach the SDK
 * only when the Activity passes onActivityResult to solvivoQQshareOnActivityResult.
 */
package com.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.share.QQshare.SolvivoQQshare;
import com.share.bean.ShareInfo;
import com.share.sina.SinaShareActivity;
import com.share.util.ShareUtil;
import com.share.util.SinaShareTask;
import com.solvivo.home.R;

/**
 * 分享的统一接口
 *
 */
public class SolvivoShare {
    /**
     * Set once by createInstance with the first Activity it receives.
     */
    private static SolvivoShare mSolvivoShare;
    /**分享弹窗*/
    private SharePopupWindow mSharePopupWindow;
    /**上下文*/
    public Activity mContext;
    /**QQ分享的对象*/
    private SolvivoQQshare mQQshare;
    private ShareInfo info;
    /**分享的功能ID*/
    private int[] shareCases ;
    /**分享的功能名称*/
    private String[] names ;
    /**分享的功能图标*/
    private int[] drawables ;
    /**分享的行数*/
    private int ROW_COUNT ;
    /**是否显示删除按钮*/
    private boolean showAll ;
    /**
     * An inner class with an empty OnClick, so callers subclass it through an existing
     * SolvivoShare (share.new ...) to learn which id was tapped before the share starts.
     */
    public class OnSolvivoShareItemCilckLisner{
        /**
         * 监听
         * @param type 点击的分享类型
         */
        public void OnClick(int type){
        };
    }
    public SolvivoShare(Activity mContent){
        this.mContext = mContent;
        // Uses the QQ singleton, which this call also points at the given Activity.
        mQQshare = SolvivoQQshare.getInstense(mContent);
        /**分享的功能ID*/
        shareCases = new int[]{
                100,
                101,
                102,
                103,
                104,
                105,
                106};
        /**分享的功能名称*/
        names = new String[]{
                "新浪微博",
                "微信好友",
                "朋友圈",
                "复制链接",
                "短信",
                "QQ空间",
                "QQ好友"};
        /**分享的功能图标*/
        drawables = new int[]{
                R.drawable.icon_sina,
                R.drawable.icon_wxhy,
                R.drawable.icon_wxpyq,
                R.drawable.icon_copy,
                R.drawable.icon_sms,
                R.drawable.icon_qqzone,
                R.drawable.icon_qqfriend};
        /**分享的行数*/
        ROW_COUNT = 4;
        /**是否显示删除按钮*/
        showAll = true;
        // initPopup stores these same arrays again and builds the popup window from them.
        initPopup( shareCases,  names,  drawables, ROW_COUNT,  showAll);
    }
    public static SolvivoShare createInstance(Activity mContent){
        // Later calls return the existing object unchanged and ignore their Activity; only
        // showPopup moves it to a new Activity.
        if (mSolvivoShare==null) {
            mSolvivoShare = new SolvivoShare(mContent);
        }
        return mSolvivoShare;
    }

    /**设置分享内容的实体类*/
    public void setShareInfo(ShareInfo mInfo){
        this.info = mInfo;
    }
    /**
     * 设置分享ID包括新浪，微信，QQ
     */
    public void setShareID(String sinaID,String WXID,String QQAPPID){
        // A null or empty id keeps the value already stored, so callers can pass null for a
        // platform they don't use.
        if(!TextUtils.isEmpty(sinaID))
            SolvivoShareIN.SinaID = sinaID;
        if(!TextUtils.isEmpty(WXID))
            SolvivoShareIN.WXID = WXID;
        if(!TextUtils.isEmpty(QQAPPID)) {
            SolvivoShareIN.QQAPPID = QQAPPID;
            // Rebuilds the Tencent client at once; share2QQ and share2Qzone rebuild it again from
            // the same static before each share.
            mQQshare.setNewTentent(mContext, QQAPPID);
        }
    }

    /**设置APPName**/
    public void setAPPName( String AppName){
        if(!TextUtils.isEmpty(AppName))
            SolvivoShareIN.AppName = AppName;
    }
    /**设置默认分享图片的地址*/
    public void setDefultImageUrl( String ImageUrl){
        if(!TextUtils.isEmpty(ImageUrl))
            SolvivoShareIN.DURL = ImageUrl;
    }

    private OnSolvivoShareItemCilckLisner mitemClick;
    public void setOnItemClick(OnSolvivoShareItemCilckLisner mitemClick){
        this.mitemClick = mitemClick;
    }
    class MyListener implements SharePopupWindow.OnShareItemClickListener {
        @Override
        public void onShareItemClick(View view, int shareCase) {
            // Each case tells mitemClick first and then shares; an id not listed here does
            // nothing.
            switch (shareCase) {
                case 100:
                    if(mitemClick!=null)
                    mitemClick.OnClick(100);
                    // With a network, SinaShareTask runs with the image URL; a missing one is
                    // replaced by DURL, which is written into info itself, so later shares of that
                    // ShareInfo keep it. Without a network, SinaShareActivity opens with info as
                    // an extra.
                    if(ShareUtil.isNetworkAvailable(mContext)){
                        SinaShareTask task = new SinaShareTask(mContext,info);
                        if(StringUtils.isNullOrEmpty(info.imageUrl))
                            info.imageUrl = SolvivoShareIN.DURL;
                        task.execute(info.imageUrl);
                    }else {
                        Intent intent = new Intent(mContext, SinaShareActivity.class);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.putExtra("shareInfo", info);
                        mContext.startActivity(intent);
                    }
                    break;

                case 101:
                    if(mitemClick!=null)
                        mitemClick.OnClick(101);
                    // Friend and timeline shares (102 below) make the same call and differ only in
                    // the tapped id passed last.
                    ShareUtil.shareWXwebpage(mContext, info, SolvivoShareIN.WXID, 101);
                    break;
                case 102:
                    if(mitemClick!=null)
                        mitemClick.OnClick(102);
                    ShareUtil.shareWXwebpage(mContext, info, SolvivoShareIN.WXID, 102);
                    break;
                case 103:
                    if(mitemClick!=null)
                        mitemClick.OnClick(103);
                    ShareUtil.copyUrl(mContext, info.shareUrl);
                    break;
                case 104:
                    if(mitemClick!=null)
                        mitemClick.OnClick(104);
                    // Title and content are joined with no separator, e.g. "A" and "B" give "AB".
                    ShareUtil.sendSms(mContext, info.title+info.content, info.shareUrl);
                    break;
                case 105:
                    if(mitemClick!=null)
                        mitemClick.OnClick(105);
                    // The QQ routes run if either QQ package is installed; otherwise the user only
                    // sees a toast.
                    if(ShareUtil.isApkInstalled(mContext, "com.tencent.mobileqq")||ShareUtil.isApkInstalled(mContext, "com.tencent.qqlite")){
                        mQQshare.share2Qzone(info);
                    }else{
                        Utils.toast(mContext, "未安装QQ,请先安装...");
                    }
                    break;
                case 106:
                    if(mitemClick!=null)
                        mitemClick.OnClick(106);
                    if(ShareUtil.isApkInstalled(mContext, "com.tencent.mobileqq")||ShareUtil.isApkInstalled(mContext, "com.tencent.qqlite")){
                        mQQshare.share2QQ(info);
                    }else{
                        Utils.toast(mContext, "未安装QQ,请先安装...");
                    }
                    break;

            }
        }

    }

    /**
     * 初始化分享的数据信息
     * @param names 分享按钮的名称
     * @param drawables 分享按钮的图片地址
     * @param rOW_COUNT 分享窗体的行数
     * @param showAll  是否显示底部全部删除按钮
     */
    public void initPopup(int[] shareCases, String[] names, int[] drawables, int rOW_COUNT, boolean showAll) {
        // The stored arrays let showPopup rebuild the same buttons when a different Activity shows
        // the popup.
        this.shareCases = shareCases ;
        this.names = names ;
        this.drawables = drawables ;
        this.ROW_COUNT =  rOW_COUNT ;
        this.showAll =showAll;
        mSharePopupWindow = new SharePopupWindow(mContext, shareCases, names, drawables, rOW_COUNT, showAll);
        mSharePopupWindow.setOnShareItemClickListener(new MyListener());
    }
    /**展示窗体*/
    public void showPopup(Activity mContext){
        // A reference check: the popup is rebuilt only for a new Activity, and mContext is
        // replaced too, so every later share route uses that Activity.
        if(this.mContext != mContext){
            this.mContext = mContext ;
            mSharePopupWindow = new SharePopupWindow(mContext, shareCases, names, drawables, ROW_COUNT, showAll);
            mSharePopupWindow.setOnShareItemClickListener(new MyListener());
        }

        // Dims the window behind the popup to 0.6 while it shows; OnPopupDismissListener sets it
        // back to 1.0 on dismiss.
        mSharePopupWindow.setBackgroundAlpha(0.6f);
        mSharePopupWindow.setOnDismissListener(new OnPopupDismissListener());
        // One device model, matched by Build.MODEL, gets an absolute offset of y 1050 with no
        // gravity; every other device shows the popup centred at the bottom.
        if("MI MAX".equals(Build.MODEL))
            mSharePopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 1050);
        else
            mSharePopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mSharePopupWindow.update();
    }
    public class OnPopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            mSharePopupWindow.setBackgroundAlpha(1.0f);
        }

    }
    /**
     * Must be called from the hosting Activity's onActivityResult, or QQ and Qzone results never
     * reach qqShareListener.
     */
    public void solvivoQQshareOnActivityResult(int requestCode, int resultCode, Intent data){
        mQQshare.myOnActivityresult( requestCode,  resultCode,  data);
    }
    /**
     * Releases the Tencent client held by SolvivoQQshare, if one was created.
     */
    public void replaceResource(){
        mQQshare.releaseResource();
    }
}
