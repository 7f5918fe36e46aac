/*
 * Shows a contract's details for review, reached either from the zhuangxiubao sign-review flow or
 * from an abolish request, chosen by the "pagefrom" extra. onCreate binds the buttons, reads the
 * intent extras and sets which buttons and the bottom bar are visible, then requests
 * DetailForCheck and fills the text views from the reply. The button handlers open the contract,
 * the reason screens or the reject editor, or post an approval to an endpoint chosen by pageFrom.
 * The ids read from the intent, plus evidenceId from the detail reply, are the state every handler
 * reads.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.activity.ContractSignActivity;
import com.solvivo.jc.entity.DetailForCheck;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LocalSignTask;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.text.DecimalFormat;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/***
 * 签约作废待审核信息详情
 */
public class SignAndAbolishDetailsActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.tv_orderid)
	private TextView orderIdView;
	@ViewInject(id = R.id.tv_city)
	private TextView cityView;
	@ViewInject(id = R.id.tv_customername)
	private TextView customerNameView;
	@ViewInject(id = R.id.tv_signedseller)
	private TextView signedSellerView;
	@ViewInject(id = R.id.tv_totalamount)
	private TextView totalAmountView;
	@ViewInject(id = R.id.tv_rate)
	private TextView rateView;
	@ViewInject(id = R.id.tv_keepamount)
	private TextView keepAmountView;
	@ViewInject(id = R.id.btn_openzxb)
	private Button openZxbButton;
	@ViewInject(id = R.id.btn_shownullreason)
	private Button showNullReasonButton;
	@ViewInject(id = R.id.btn_showrejectreason)
	private Button showRejectReasonButton;
	@ViewInject(id = R.id.ll_bottom)
	private LinearLayout bottomLayout;
	@ViewInject(id = R.id.btn_reject)
	private Button rejectButton;
	@ViewInject(id = R.id.btn_passaudit)
	private Button passAuditButton;

	/**
	 * Set from the intent; content is only read when pageFrom is 1 and abolishId only in the other
	 * branch, so the unused one stays null.
	 */
	private String zhuangxiubaoId, orderId, content, abolishId;
	/**
	 * type 0 means pending review and shows the approve/reject bar; state -1 shows the
	 * reject-reason button and state 2 hides it.
	 */
	private int state, type;
	/**
	 * evidenceId stays 0 until the detail reply succeeds, so opening the contract before that
	 * passes 0 to LocalSignTask.
	 */
	private int signState, evidenceId;
	/**
	 * Shared by both submit requests: created in onStart and dismissed in onFailure or
	 * handleResponse.
	 */
	private Dialog progressDialog;

	/**
	 * Holds the last parsed reply; it is only read inside the load callback.
	 */
	private DetailForCheck detail = null;
	/**
	 * 页面来源（判断从哪里进入的详情）1：装修保；2：作废申请
	 */
	private int pageFrom = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_layout_signcontract_details);
		setTitle("信息详情");
		setLeft1("返回");

		// Extras must be read before loadDetail, because the request sends orderId and
		// zhuangxiubaoId taken from them.
		bindClickListeners();
		readIntentExtras();
		loadDetail();
	}

	private void bindClickListeners() {
		openZxbButton.setOnClickListener(this);
		showRejectReasonButton.setOnClickListener(this);
		showNullReasonButton.setOnClickListener(this);
		rejectButton.setOnClickListener(this);
		passAuditButton.setOnClickListener(this);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		pageFrom = intent.getIntExtra("pagefrom", -1);
		signState = intent.getIntExtra("signstate", -1);
		// pageFrom: 1：装修保；2：作废申请
		if (pageFrom == 1) {
			zhuangxiubaoId = intent.getStringExtra("zhuangxiubaoid");
			orderId = intent.getStringExtra("orderid");
			content = intent.getStringExtra("content");
			state = intent.getIntExtra("state", -1);
			// The abolish-reason button only makes sense for abolish requests, so it is hidden on
			// this path.
			showNullReasonButton.setVisibility(View.GONE);
			if (type == 0) {
				// 待审核
				showRejectReasonButton.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				bottomLayout.setVisibility(View.GONE);
				// A state other than -1 or 2 leaves the reject-reason button at its layout default
				// visibility.
				if (state == -1) {
					showRejectReasonButton.setVisibility(View.VISIBLE);
				} else if (state == 2) {
					showRejectReasonButton.setVisibility(View.GONE);
				}
			}
		} else {
			// Any pageFrom other than 1, including the -1 default, takes this branch, which also
			// reads abolishid.
			zhuangxiubaoId = intent.getStringExtra("zhuangxiubaoid");
			orderId = intent.getStringExtra("orderid");
			state = intent.getIntExtra("state", -1);
			abolishId = intent.getStringExtra("abolishid");

			showNullReasonButton.setVisibility(View.VISIBLE);
			if (type == 0) {
				// 待审核
				showRejectReasonButton.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				bottomLayout.setVisibility(View.GONE);
				if (state == -1) {
					showRejectReasonButton.setVisibility(View.VISIBLE);
				} else if (state == 2) {
					showRejectReasonButton.setVisibility(View.GONE);
				}
			}
		}

	}

	private void loadDetail() {
		// Both ids may be null if the caller omitted the extras; they are sent as given.
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("orderid", orderId);
		paris.put("zhuangxiubaoid", zhuangxiubaoId);
		mHttpApi.request(paramFactory("v4.4", true, "DetailForCheck", paris, true),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						handleResponse((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtils2.showToast(mContext, "网络连接超时，请稍后重试");
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					// Not an override; onSuccess forwards the reply string here, and
					// super.onSuccess keeps the base callback behaviour.
					public void handleResponse(String t) {
						super.onSuccess(t);
						try {
							// A null reply is dropped silently, with no toast.
							if (t != null) {
								detail = JsonParser.parse(t, DetailForCheck.class);
								if (detail != null) {
									// Only the string "1" counts as success; any other value shows
									// the server's ErrorMessage.
									if ("1".equals(detail.IsSuccess)) {
										evidenceId = detail.EvidencdID;
										orderIdView.setText(detail.OrderId);
										cityView.setText(detail.CityName);
										customerNameView
												.setText(detail.YzTrueName);
										signedSellerView
												.setText(detail.ContractBusinessName);
										totalAmountView
												.setText(StringUtils
														.isNullOrEmpty(detail.OrderAmount) ? ""
														: detail.OrderAmount);
										rateView.setText(StringUtils
												.isNullOrEmpty(detail.TrusteeshipProportion) ? ""
												: detail.TrusteeshipProportion);
										// An empty amount shows "¥ 0.00"; for example "1234.5" is
										// formatted below to "¥ 1234.50".
										if (StringUtils
												.isNullOrEmpty(detail.TrusteeshipAmount)) {
											keepAmountView.setText("¥ 0.00");
										} else {
											double dValue = Double
													.parseDouble(detail.TrusteeshipAmount);
											// The pattern forces at least one integer digit and
											// exactly two decimals, so 0.5 becomes "0.50".
											DecimalFormat df2 = new DecimalFormat(
													"#######0.00");
											String strKeepAmount = df2
													.format(dValue);
											keepAmountView.setText("¥ "
													+ strKeepAmount);
										}
									} else {
										ToastUtils2.showToast(
												SignAndAbolishDetailsActivity.this,
												detail.ErrorMessage);
									}
								} else {
									ToastUtils2.showToast(mContext, "获取装修保详情数据失败！");
								}
							}
						} catch (Exception e) {
							// Catches a non-numeric TrusteeshipAmount from parseDouble; the fields
							// set before it keep their values.
							ToastUtils2.showToast(mContext, "获取装修保详情数据失败！");
						}
					}
				}, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_openzxb:
			// pageFrom 1 with signState 1 fetches the signed file through LocalSignTask; other
			// sign states open ContractSignActivity in scan mode instead.
			if (pageFrom == 1) {
				if (signState == 1) {
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
							+ "-签约审核已审核信息详情", "点击", "查看装修保");
					// zhuangxiubaoId must be a decimal integer string, or parseInt throws and
					// nothing here catches it.
					int zxbId = Integer.parseInt(zhuangxiubaoId);
					LocalSignTask downloader = new LocalSignTask(mContext, orderId, zxbId, evidenceId);
					downloader.start();

				} else {
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
							+ "-签约审核待审核信息详情", "点击", "查看装修保");
					intent = new Intent();
					intent.setClass(mContext, ContractSignActivity.class);
					intent.putExtra("orderid", orderId);
					intent.putExtra("contractid", zhuangxiubaoId);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			} else if (pageFrom == 2) {
				// State 2 means the contract is already abolished, so no download is started.
				if (state == 2) {
					ToastUtils2.showToast(mContext, "您的合同已作废，不能查看了哦");
				} else
				{
					int zxbId = Integer.parseInt(zhuangxiubaoId);
					LocalSignTask downloader = new LocalSignTask(mContext, orderId, zxbId, evidenceId);
					downloader.start();
				}
			}
			break;

		case R.id.btn_shownullreason:
			Intent abolishIntent = new Intent();
			abolishIntent.setClass(mContext, CancellationCauseActivity.class);
			abolishIntent.putExtra("abolishid", abolishId);
			// Passes the string "2", not this screen's own state field.
			abolishIntent.putExtra("state", "2");
			startActivity(abolishIntent);
			break;
		case R.id.btn_showrejectreason:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
					+ "-签约审核已审核信息详情", "点击", "查看驳回原因");
			Intent rr = new Intent();
			rr.setClass(mContext, RejectReasonActivity.class);
			// RejectReasonActivity reads pageFrom to know which extras follow: content for 1,
			// abolishid and orderid otherwise.
			rr.putExtra("pageFrom", pageFrom);
			if (pageFrom == 1) {
				rr.putExtra("content", content);
			} else {
				rr.putExtra("abolishid", abolishId);
				rr.putExtra("orderid", orderId);
			}
			startActivity(rr);
			break;

		case R.id.btn_reject:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
					+ "-签约审核待审核信息详情", "点击", "驳回");
			intent = new Intent();
			intent.setClass(mContext, EditRejectReasonActivity.class);
			// EditRejectReasonActivity always gets orderid, plus the id that matches the flow.
			intent.putExtra("pageFrom", pageFrom);
			intent.putExtra("orderid", orderId);
			if (pageFrom == 1) {
				intent.putExtra("zhuangxiubaoid", zhuangxiubaoId);
			}else {
				intent.putExtra("abolishid", abolishId);
			}
			startActivity(intent);
			break;

		case R.id.btn_passaudit:
			// Only the zhuangxiubao approval is tracked; the abolish approval posts without an
			// event.
			if (pageFrom == 1) {
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
					+ "-签约审核待审核信息详情", "点击", "审核通过");
				submitPassAudit();
			} else {
				submitAbolishAudit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts an approval (CheckType "1") with a fixed approval text for the zhuangxiubao identified
	 * by zhuangxiubaoId and orderId.
	 */
	private void submitPassAudit() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ZhuangXiuBaoId", zhuangxiubaoId);
		map.put("CheckType", "1");
		map.put("RejectContent", "审核通过");
		map.put("orderid", orderId);
		mHttpApi.request(
				paramFactory("v4.4", true, "ZhuangXiuBaoCheck",
						map, true),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						handleResponse((String) t);
					}

					@Override
					public void onStart() {
						super.onStart();
						// onStart must run before onFailure or handleResponse, since both dismiss
						// this dialog.
						progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progressDialog.dismiss();
						ToastUtils2.showToast(SignAndAbolishDetailsActivity.this, "提交失败，请重新尝试");
					}

					public void handleResponse(String t) {
						super.onSuccess(t);
						progressDialog.dismiss();
						if (!StringUtils.isNullOrEmpty(t)) {
							RequestResult bean = JsonParser.parse(t, RequestResult.class);
							// A null bean or an empty issuccess only dismisses the dialog, with no
							// message shown.
							if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
								if (bean.issuccess.equals("1")) {
									ToastUtils2.showToast(mContext, "提交成功！");
									Intent intent = new Intent();
									// CLEAR_TOP goes back to an existing SignContractActivity in
									// the task and finishes the activities above it, including
									// this one.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setClass(mContext, SignContractActivity.class);
									startActivity(intent);
								} else {
									ToastUtils2.showToast(mContext, bean.errormessage);
								}
							}
						} else {
							ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
						}
					}
				}, true);
	}

	/**
	 * Posts the abolish approval; the request key is spelled "AbolishIdId" and must match what the
	 * endpoint reads.
	 */
	private void submitAbolishAudit() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AbolishIdId", abolishId);
		map.put("CheckType", "1");
		map.put("Content", "作废审核通过");

		mHttpApi.request(
				paramFactory("v4.4", true, "AbolishCheck", map, true),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						handleResponse((String) t);
					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progressDialog.dismiss();
						ToastUtils2.showToast(SignAndAbolishDetailsActivity.this, "提交失败，请重新尝试");
					}

					public void handleResponse(String t) {
						super.onSuccess(t);
						progressDialog.dismiss();
						if (!StringUtils.isNullOrEmpty(t)) {
							RequestResult bean = JsonParser.parse(t, RequestResult.class);
							if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
								if (bean.issuccess.equals("1")) {
									// Even with issuccess "1", a non-empty errormessage is shown
									// and the screen stays open; it navigates only when the
									// message is empty.
									if (!StringUtils.isNullOrEmpty(bean.errormessage)) {
										ToastUtils2.showToast(
												mContext,
												bean.errormessage);
									} else {
										ToastUtils2.showToast(
												mContext,
												"提交成功！");
										Intent intent = new Intent();
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.setClass(mContext,
												AbolishListActivity.class);
										// Returns to the abolish list, finishing the screens above
										// it when it is already in the task.
										startActivity(intent);
									}
								} else {
									ToastUtils2.showToast(mContext,
											bean.errormessage);
								}
							}
						} else {
							ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
						}
					}
				}, true);
	}

	/**
	 * Only calls super; the details are not reloaded on resume, so they reflect the reply from
	 * onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();

	}
}
