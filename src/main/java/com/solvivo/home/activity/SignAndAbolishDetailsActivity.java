/*
 * Shows one order's review details, either from the signing flow (pagefrom 1) or from the voiding
 * flow (any other value), and lets the reviewer reject, approve, open the contract or view
 * reasons. onCreate binds the click listeners, reads the intent extras into fields that decide
 * which buttons show, and then fetches the detail record to fill the text views. The intent
 * fields, plus evidenceId once the detail arrives, are shared by onClick and the two approval
 * requests. Approval posts to one of two endpoints chosen by pageFrom, and on success it returns
 * to the matching list screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.activity.AbolishListActivity;
import com.solvivo.jc.activity.RejectReasonActivity;
import com.solvivo.jc.activity.SignContractActivity;
import com.solvivo.jc.entity.DetailForCheck;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.ContractDownloader;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 签约,作废详情
 */
public class SignAndAbolishDetailsActivity extends BaseActivity implements
		OnClickListener {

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
	private Button nullReasonButton;
	@ViewInject(id = R.id.btn_showrejectreason)
	private Button rejectReasonButton;
	@ViewInject(id = R.id.ll_bottom)
	private LinearLayout bottomLayout;
	@ViewInject(id = R.id.btn_reject)
	private Button rejectButton;
	@ViewInject(id = R.id.btn_passaudit)
	private Button passAuditButton;

	/**
	 * Read from the "type" extra, -1 if absent; only 0 is tested, and it shows the approve/reject
	 * bar and hides the reject-reason button.
	 */
	private int type;// 详情类型，0：待审核
	private String orderId;
	private String zhuangxiubaoId;
	private String abolishId;
	/**
	 * Created in onStart of each submit callback and dismissed in that callback's onFailure or
	 * response handler.
	 */
	private Dialog progressDialog;
	private DetailForCheck detailForCheck = null;
	/**
	 * readIntentData treats any value other than 1 as voiding, while the open-contract button acts
	 * only for exactly 1 or 2.
	 */
	private int pageFrom = -1;// 上个页面：1:签约进来的，2：作废进来的
	private String content;
	/**
	 * Defaults to -1 when the extra is missing, so on a non-pending screen a missing state shows
	 * the reject-reason button.
	 */
	private int state;// 2:审核通过 -1:审核未通过
	/**
	 * A value of 1 makes the open-contract button download the signed contract; any other value
	 * opens the signing screen instead.
	 */
	private int signState; // 1：已签约
	/**
	 * Stays 0 until the detail request succeeds; ContractDownloader gets whatever value is held at
	 * click time.
	 */
	private int evidenceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_layout_signcontract_details);
		setTitle("信息详情");
		setLeft1("返回");
		bindClickListeners();
		// Must run before loadDetail, because the request reads orderId and zhuangxiubaoId from
		// the fields set here.
		readIntentData();
		loadDetail();
	}

	private void bindClickListeners() {
		openZxbButton.setOnClickListener(this);
		rejectReasonButton.setOnClickListener(this);
		nullReasonButton.setOnClickListener(this);
		rejectButton.setOnClickListener(this);
		passAuditButton.setOnClickListener(this);
	}

	// 读取前一个页面传递过来的数据
	private void readIntentData() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		pageFrom = intent.getIntExtra("pagefrom", -1);
		signState = intent.getIntExtra("signstate", -1);
		// pageFrom为1，则是签约进来的，否则是作废进来的
		if (pageFrom == 1) {
			zhuangxiubaoId = intent.getStringExtra("zhuangxiubaoid");
			orderId = intent.getStringExtra("orderid");
			// content is read only on the signing path; the reject-reason screen gets it there and
			// gets abolishid and orderid on the voiding path.
			content = intent.getStringExtra("content");
			state = intent.getIntExtra("state", -1);

			// The void-reason button applies only to voiding, so the signing path hides it.
			nullReasonButton.setVisibility(View.GONE);

			// type为0待审核
			if (type == 0) {
				rejectReasonButton.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				bottomLayout.setVisibility(View.GONE);
				// Any state other than -1 or 2 leaves the reject-reason button at its layout
				// visibility.
				if (state == -1) {
					rejectReasonButton.setVisibility(View.VISIBLE);
				} else if (state == 2) {
					rejectReasonButton.setVisibility(View.GONE);
				}
			}
		} else {
			zhuangxiubaoId = intent.getStringExtra("zhuangxiubaoid");
			orderId = intent.getStringExtra("orderid");
			state = intent.getIntExtra("state", -1);
			abolishId = intent.getStringExtra("abolishid");

			nullReasonButton.setVisibility(View.VISIBLE);

			// type为0待审核
			if (type == 0) {
				rejectReasonButton.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				bottomLayout.setVisibility(View.GONE);
				if (state == -1) {
					rejectReasonButton.setVisibility(View.VISIBLE);
				} else if (state == 2) {
					rejectReasonButton.setVisibility(View.GONE);
				}
			}
		}
	}

	private void loadDetail() {
		HashMap<String, String> paris = new HashMap<String, String>();
		// Both ids come straight from the intent and may be null if the extras were not sent.
		paris.put("orderid", orderId);
		paris.put("zhuangxiubaoid", zhuangxiubaoId);
		httpClient.send(buildRequestUrl("4.4.0", true,
						"DetailForCheck", paris, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object response) {
						onDetailLoaded((String) response);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On failure the views keep their layout text and only a timeout message
						// is shown.
						ToastUtils.showToast(mContext,
								"网络连接超时，请稍后重试");
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					// This is reached only through onSuccess. A null response leaves every field
					// blank with no message, and any exception while parsing or filling views shows
					// a failure message.
					public void onDetailLoaded(String t) {
						super.onSuccess(t);
						try {
							if (t != null) {
								detailForCheck = JsonParser.parse(t,
										DetailForCheck.class);
								if (detailForCheck != null) {
									// The constant is on the left, so a null IsSuccess counts as
									// failure and shows the server's ErrorMessage.
									if ("1".equals(detailForCheck.IsSuccess)) {
										// evidenceId is taken only from a successful response, so
										// a failed load leaves it at 0.
										evidenceId = detailForCheck.EvidencdID;
										orderIdView
												.setText(detailForCheck.OrderId);
										cityView
												.setText(detailForCheck.CityName);
										customerNameView
												.setText(detailForCheck.YzTrueName);
										signedSellerView
												.setText(detailForCheck.ContractBusinessName);
										// Null or empty amounts show as blank rather than the text
										// "null".
										totalAmountView.setText(StringUtils
												.isNullOrEmpty(detailForCheck.OrderAmount) ? ""
												: detailForCheck.OrderAmount);
										rateView.setText(StringUtils
												.isNullOrEmpty(detailForCheck.TrusteeshipProportion) ? ""
												: detailForCheck.TrusteeshipProportion);
										// No amount shows "¥ 0.00". Otherwise the text is parsed
										// and formatted with two decimals and no grouping:
										// "1234.5" becomes 1234.5, then "1234.50", shown as "¥
										// 1234.50"; "0.5" gives "0.50" because the last integer
										// digit is mandatory.
										if (StringUtils
												.isNullOrEmpty(detailForCheck.TrusteeshipAmount))
											keepAmountView.setText("¥ 0.00");
										else {
											double dkeepAmount =Double.parseDouble (detailForCheck.TrusteeshipAmount);
											String keepAmount=new DecimalFormat("#######0.00").format(dkeepAmount);
											keepAmountView
													.setText("¥ "
															+keepAmount);
										}
									}
									else {
										ToastUtils.showToast(SignAndAbolishDetailsActivity.this,
												detailForCheck.ErrorMessage);
									}
								}
								else {
									ToastUtils.showToast(mContext, "获取装修保详情数据失败！");
								}
							}
						} catch (Exception e) {
							ToastUtils.showToast(mContext, "获取装修保详情数据失败！");
						}
					}
				}, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The edit screen is told where the user came from; signing sends zhuangxiubaoid and
		// voiding sends abolishid alongside the order id.
		case R.id.btn_reject:
			Intent intent = new Intent();
			intent.setClass(mContext, EditRejectReasonActivity.class);
			intent.putExtra("pageFrom", pageFrom);
			intent.putExtra("orderid", orderId);
			if (pageFrom == 1) {
				intent.putExtra("zhuangxiubaoid", zhuangxiubaoId);
			} else {
				intent.putExtra("abolishid", abolishId);
			}
			startActivity(intent);
			break;
		case R.id.btn_passaudit:
			// Every pageFrom value other than 1 goes to the void approval.
			if (pageFrom == 1) {
				submitZhuangXiuBaoCheck();
			} else {
				submitAbolishCheck();
			}
			break;
		case R.id.btn_openzxb:
			if (pageFrom == 1) {// 签约进来的
				if(signState==1){
					// parseInt needs zhuangxiubaoId to hold a decimal integer; null or other text
					// throws NumberFormatException.
					int zxbId=Integer.parseInt(zhuangxiubaoId);
					ContractDownloader downloader = new ContractDownloader(mContext,
							orderId, zxbId, evidenceId);
					downloader.download();
				}else {
					// An unsigned contract opens the signing screen, passing zhuangxiubaoId under
					// the key "contractid" with isScan set to true.
					Intent csIntent = new Intent();
					csIntent.setClass(mContext, ContractSignActivity.class);
					csIntent.putExtra("orderid", orderId);
					csIntent.putExtra("contractid", zhuangxiubaoId);
					csIntent.putExtra("isScan", true);
					startActivity(csIntent);
				}
				 
			} else if (pageFrom == 2) {// 作废进来的
				// A void with state 2 cannot be viewed; any other state downloads the contract the
				// same way the signed-contract path does.
				if(state == 2){
					ToastUtils.showToast(mContext, "您的合同已作废，不能查看了哦");
				} else {
					int zxbId=Integer.parseInt(zhuangxiubaoId);
					ContractDownloader downloader = new ContractDownloader(mContext,
							orderId, zxbId, evidenceId);
					downloader.download();
				}
			}
			break;
		case R.id.btn_shownullreason:
			Intent abolishIntent = new Intent();
			abolishIntent.setClass(mContext, CancellationCauseActivity.class);
			abolishIntent.putExtra("abolishid", abolishId);
			// state is sent as the string "2", so the receiver must read it with getStringExtra,
			// not getIntExtra.
			abolishIntent.putExtra("state", "2");
			startActivity(abolishIntent);
			break;
		case R.id.btn_showrejectreason:
			Intent rr = new Intent();
			rr.setClass(mContext, RejectReasonActivity.class);
			rr.putExtra("pageFrom", pageFrom);
			// Signing passes the content extra read at startup; voiding passes the ids so the
			// reason screen can look it up.
			if (pageFrom == 1) {
				rr.putExtra("content", content);
			} else {
				rr.putExtra("abolishid", abolishId);
				rr.putExtra("orderid", orderId);
			}
			startActivity(rr);
			break;
		default:
			break;
		}
	}

	/**
	 * Approves a signing: CheckType "1" is sent with the fixed text "审核通过" as RejectContent.
	 */
	private void submitZhuangXiuBaoCheck() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ZhuangXiuBaoId", zhuangxiubaoId);
		map.put("CheckType", "1");
		map.put("RejectContent", "审核通过");
		map.put("orderid", orderId);
		httpClient.send(buildRequestUrl("4.4.0", true,
				"ZhuangXiuBaoCheck", map, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object response) {
				onZhuangXiuBaoCheckResponse((String) response);
			}

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils.showProgressDialog(mContext,
						"正在提交...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils.showToast(
						SignAndAbolishDetailsActivity.this,
						"提交失败，请重新尝试");
			}

			public void onZhuangXiuBaoCheckResponse(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				// An empty body shows a network message, but a parsed result with an empty
				// issuccess shows nothing at all.
				if (!StringUtils.isNullOrEmpty(t)) {
					RequestResult bean = JsonParser.parse(t,
							RequestResult.class);
					if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
						if (bean.issuccess.equals("1")) {
							ToastUtils.showToast(mContext,
									"提交成功！");
							Intent intent = new Intent();
							// With CLEAR_TOP, if SignContractActivity is already on the back
							// stack, the activities above it, this one included, are finished.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(mContext, SignContractActivity.class);
							startActivity(intent);
						} else {
							ToastUtils.showToast(mContext,
									bean.errormessage);
						}
					}

				} else {
					ToastUtils.showToast(mContext,
							"网络异常，请稍后重试");
				}
			}
		}, true);
	}

	/**
	 * Approves a void with CheckType "1" and fixed text; this request carries no order id, only
	 * abolishId.
	 */
	private void submitAbolishCheck() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AbolishIdId", abolishId);
		map.put("CheckType", "1");
		map.put("Content", "作废审核通过");
		httpClient.send(buildRequestUrl("4.4.0", true,
				"AbolishCheck", map, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object response) {
				onAbolishCheckResponse((String) response);
			}

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils.showProgressDialog(mContext,
						"正在提交...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils.showToast(
						SignAndAbolishDetailsActivity.this,
						"提交失败，请重新尝试");
			}

			public void onAbolishCheckResponse(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				if (!StringUtils.isNullOrEmpty(t)) {
					RequestResult bean = JsonParser.parse(t,
							RequestResult.class);
					if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
						if (bean.issuccess.equals("1")) {
							// Even when issuccess is "1", a non-empty errormessage is shown
							// instead and the screen stays open; only an empty message leads to
							// the success toast and the list.
							if(!StringUtils.isNullOrEmpty(bean.errormessage))ToastUtils.showToast(mContext, bean.errormessage);
							else{
								ToastUtils.showToast(mContext,
													"提交成功！");
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(mContext, AbolishListActivity.class);
								startActivity(intent);
							}
						} else {
							// Any issuccess other than "1" shows the server message, which may be
							// empty.
							ToastUtils.showToast(mContext,
									bean.errormessage);
						}
					}

				} else {
					ToastUtils.showToast(mContext,
							"网络异常，请稍后重试");
				}
			}
		}, true);
	}

	@Override
	protected void onResume() {
		// Only defers to the base class; the detail is not reloaded when the screen comes back.
		super.onResume();
	}

}
