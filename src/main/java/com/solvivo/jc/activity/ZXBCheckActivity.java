/*
 * Shows a confirmation screen for a contract-signing request tied to the order id passed in the
 * intent. The order's SignContractDetail is read from LocalStore under that id, both at creation
 * and when the edit screen returns result 888. That result also hands back an earlier copy of the
 * detail. Submitting copies the cached fields into request parameters and posts them, and a reply
 * whose issuccess is "1" closes the screen. Going back while the cached detail is marked "updated"
 * asks for confirmation and, on leaving, puts the earlier copy back into the cache.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.activity.PreviewZxbActivity;
import com.solvivo.jc.entity.RigsterGjInfo;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.LocalStore;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.app.doufang.view.ConfirmDialog;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 申请装修保签约确认
 *
 */
public class ZXBCheckActivity extends BaseActivity {

    /**
     * These three views are bound by id through ViewInject, and initClickListeners routes their
     * clicks to onClick.
     */
    @ViewInject(id = R.id.rl_update_info)
    private RelativeLayout updateInfoLayout;
    @ViewInject(id = R.id.rl_preview)
    private RelativeLayout previewLayout;
    @ViewInject(id = R.id.tv_submit_check)
    private TextView submitCheckView;

    /**
     * orderId is both the LocalStore key and the OrderId parameter; isReview holds the IsShenhe
     * extra, and its value "1" blocks submission.
     */
    private String orderId;
    private String isReview;
    private LocalStore cacheUtils;
    /**
     * contractDetail is read only by onBackPressed for its update flag; oldContractDetail is set
     * only by a result with code 888 and is what leaving restores.
     */
    private SignContractDetail contractDetail;
    private Dialog exitDialog;
    private SignContractDetail oldContractDetail;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 888 is handled; contractDetail is reread from the cache so that
        // onBackPressed sees the current update flag.
        if (resultCode == 888) {
            oldContractDetail = (SignContractDetail) data.getSerializableExtra("oldScdetail");
            contractDetail = (SignContractDetail) cacheUtils.loadObject(orderId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_zxb_check);
        setTitle("申请装修保签约");
        setLeft1("返回");
        initClickListeners();
        // orderId must be read before the cache lookup below, which uses it as the key; a missing
        // entry leaves contractDetail null, so back simply finishes.
        orderId = getIntent().getStringExtra("orderId");
        isReview = getIntent().getStringExtra("IsShenhe");
        cacheUtils = LocalStore.getInstance(mContext);
        contractDetail = (SignContractDetail) cacheUtils.loadObject(orderId);

        EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-申请装修保签约");
    }

    private void initClickListeners() {
        updateInfoLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        submitCheckView.setOnClickListener(this);
        // The header's left button goes through onBackPressed, so it gets the same unsaved-changes
        // prompt as the system back key.
        baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_update_info:
                EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-申请装修保签约", "点击", "修改信息");
                // Opens the edit screen with update=1 and the order id; its result is handled in
                // onActivityResult by result code only, not by request code 111.
                Intent intent = new Intent(mContext, ZXBApplySignActivity.class);
                intent.putExtra("update", 1);
                intent.putExtra("orderId", orderId);
                startActivityForResult(intent, 111);
                break;
            case R.id.rl_preview:
                EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-申请装修保签约", "点击", "预览");
                Intent view = new Intent(mContext, PreviewZxbActivity.class);
                view.putExtra("orderid", orderId);
                startActivity(view);
                break;
            case R.id.tv_submit_check:
                EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-申请装修保签约", "点击", "提交审核");
                // Only the exact string "1" stops the submit with a toast; any other value, null
                // included, submits.
                if ("1".equals(isReview)) {
                    ToastUtils2.showToast(mContext, "该订单其它商家的签约装修保合同申请已经审核通过，您不能提交了哦");
                } else {
                    submitContract();
                }
                break;

            default:
                break;
        }

    }

    /*****
     * 提交合同
     *****/
    private void submitContract() {
        // The loading dialog is dismissed on every path: a reply, a network failure, or no cached
        // detail.
        final Dialog dialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
        LocalStore cacheUtils = LocalStore.getInstance(mContext);
        // The cache is looked up again rather than the field being used, so the values posted are
        // whatever is stored at click time; with no entry, nothing is sent and no message is
        // shown.
        SignContractDetail scdetail = (SignContractDetail) cacheUtils.loadObject(orderId);
        if (scdetail != null) {
            LogUtils.debug("ZXBUploadPicActivity", "scdetail:" + scdetail.toString());
            // Each key is the server's field name; values are the cached strings as they are, so a
            // null field is put into the map as null.
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("OrderId", orderId);
            parameter.put("YzTrueName", scdetail.yztruename);
            parameter.put("YzIdentityNumber", scdetail.yzidentitynumber);
            parameter.put("EstateId", scdetail.estateId);
            parameter.put("EstateName", scdetail.estateName);
            parameter.put("StartTime", scdetail.starttime);
            parameter.put("CompleteTime", scdetail.completetime);
            parameter.put("ContractType", scdetail.contracttype);
            parameter.put("OrderAmount", scdetail.orderamount);
            parameter.put("TrusteeshipType", scdetail.trusteeshiptype);
            parameter.put("TrusteeshipTypeName", scdetail.trusteeshipShowName);
            parameter.put("TrusteeshipAmount", scdetail.trusteeshipamount);
            parameter.put("ContractImages", scdetail.contractimages);
            mHttpApi.post(paramFactory("v4.4", false, "AddUpdateZhuangXiuBao", parameter, true), new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    dialog.dismiss();
                    // A null body, an unparseable body or a null result closes the dialog and
                    // shows the failure message.
                    if (t != null) {
                        LogUtils.debug("ZXBUploadPicActivity", "审核：" + t);
                        RigsterGjInfo result = JsonParser.fromJson(t, RigsterGjInfo.class);
                        if (result != null) {
                            // Only issuccess "1" counts as success and closes the screen;
                            // otherwise the server's errormessage is shown and the screen stays
                            // open for another try.
                            if ("1".equals(result.issuccess)) {
                                ToastUtils2.showToast(mContext, "提交成功");
                                finish();
                            } else {
                                ToastUtils2.showToast(mContext, result.errormessage);
                            }
                        } else {
                            ToastUtils2.showToast(mContext, "提交失败，请再次尝试");
                        }
                    } else {
                        ToastUtils2.showToast(mContext, "提交失败，请再次尝试");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // A network failure gives the same retry message as an unreadable reply and
                    // leaves the screen open.
                    dialog.dismiss();
                    ToastUtils2.showToast(mContext, "提交失败，请再次尝试");
                }
            }, true);
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The prompt appears only when a cached detail exists and its update field equals
        // "updated"; otherwise back finishes at once.
        if (contractDetail != null && contractDetail.update.equals("updated")) {
            exitDialog = new ConfirmDialog(mContext, "", "离开后刚才修改的信息将不会保存，确定离开？", "确定", "取消", new ConfirmDialog.ConfirmDialogListener() {

                @Override
                public void rightClick() {
                    // The right button only closes the prompt, so the user stays on this screen
                    // with the edits still cached.
                    exitDialog.dismiss();
                }

                @Override
                public void leftClick(String content) {
                    // Leaving discards the edits by swapping the cache entry back to the snapshot
                    // taken before editing, when such a snapshot exists.
                    if (oldContractDetail != null) {
                        cacheUtils.remove(orderId);
                        cacheUtils.saveObject(orderId, oldContractDetail);
                    }
                    // Finish runs whether or not a copy was restored, so when no earlier copy was
                    // returned the edited values stay in the cache.
                    finish();
                }

            });
            exitDialog.show();
        } else {
            finish();
        }
    }

}
