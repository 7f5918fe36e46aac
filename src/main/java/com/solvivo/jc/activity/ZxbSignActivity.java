/*
 * Shows one Zxb contract of an order and lets the user upload or delete a single evidence picture,
 * start signing, edit the application or resubmit it. initData reads the order id, Zxb id, status
 * and review flag from the launching Intent. Statuses -1 and 2 fetch the contract detail and then
 * chain into the evidence detail, so signState is set before the evidence reply is drawn; status 1
 * goes straight to the evidence detail with signState still 0. A picked photo goes through
 * PictureUploader, whose onUploadFinished callback posts the evidence record. The shared fields
 * signState, evidenceState, zxbStatus and dialogMode then decide which screen or dialog goSign
 * opens.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.activity.ContractSignActivity;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.EvidenceDetail;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.jc.entity.UploadSitePicture;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LocalSignTask;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.PictureUploader;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.jc.widget.PictureImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 装修保合同签约
 * */
public class ZxbSignActivity extends BaseActivity implements PictureUploader.UploadCallback {

	@ViewInject(id = R.id.rl_change)
	private RelativeLayout rlChange;
	@ViewInject(id = R.id.tv_change)
	private TextView tvChange;
	@ViewInject(id = R.id.rl_zxb)
	private RelativeLayout rlZxb;
	@ViewInject(id = R.id.tv_zxb)
	private TextView tvZxb;
	@ViewInject(id = R.id.tv_zxb_state)
	private TextView tvZxbState;
	@ViewInject(id = R.id.rl_zjl)
	private RelativeLayout rlZjl;
	@ViewInject(id = R.id.tv_img_state)
	private TextView tvImgState;
	@ViewInject(id = R.id.iv_add)
	private ImageView ivAdd;
	@ViewInject(id = R.id.btn_del)
	private Button btnDel;

	@ViewInject(id = R.id.rl_turn)
	private RelativeLayout rlTurn;
	@ViewInject(id = R.id.tv_content)
	private TextView tvContent;
	@ViewInject(id = R.id.btn)
	private Button btn;

	/**
	 * Rebuilt on every photo pick and always holds exactly the one picked picture handed to
	 * PictureUploader.
	 */
	private List<PictureImageInfo> picList;
	private PictureUploader pictureUploader;
	private Dialog progressDialog;

	/**
	 * List given to the image pager; filled from the server's evidence url on load or from the
	 * uploaded picture url, and null until one of those happens.
	 */
	private ArrayList<String> imageUrls;
	/**
	 * Set to -1 for a rejected or missing evidence picture and after a delete, to 0 after an
	 * upload, otherwise taken from the server; goSign reads it to choose the signing path.
	 */
	private int evidenceState;
	private int zxbId;
	/**
	 * Parsed from the Intent; only -1, 1 and 2 select a layout or load anything.
	 */
	private int zxbStatus;
	private int evidenceId;
	private ConfirmDialog confirmDialog;
	private Context context;
	/**
	 * Recomputed in goSign and read again later by the dialog button handlers, so the value from
	 * the last tap is the one they act on.
	 */
	private int dialogMode;// 0:去立即签字 1:先签字/取消 2:上传证据链/浏览合同 3:本地签字
	private LocalSignTask localSignTask;

	/**
	 * An empty value means no evidence picture, which makes a tap on ivAdd open the picker instead
	 * of the pager; after loading it holds the network url, after picking the local path.
	 */
	private String localImagePath = "";
	/**
	 * Sent as EvidenceUrl for both upload and delete.
	 */
	private String netImageUrl = "";
	private String orderId = "";
	/**
	 * Starts at 0, is parsed from the contract detail only when zxbStatus is 2, and is forced to 1
	 * by the 15-second timer.
	 */
	private int signState = 0;
	/**
	 * Set to the edit screen's issave result; while it is nonzero the header button asks before
	 * leaving, while the back key asks only when it is exactly 1.
	 */
	private int saveFlag = 0;
	/**
	 * False during the 15 seconds after the signing screen returns result 633, which blocks
	 * another tap on the Zxb row.
	 */
	private boolean canSubmit = true;
	private SignContractDetail contractDetail;
	/**
	 * Parsed from the Intent; any value other than 0 blocks resubmission.
	 */
	private int isShenhe = 0;

	/**
	 * "0" when knowcurrent is 5, otherwise "1"; "1" shows the edit row and resubmit button in the
	 * rejected view, "0" hides the delete button after evidence loads.
	 */
	private String isKnowCurrent;
	private boolean unusedFlag = false; // 暂时没用标志符

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.zxb_sign);
		context = this;
		// 区分是否为知客
		if (AgentApp.getInstance().getUserInfo2().knowcurrent == 5) {
			isKnowCurrent = "0";
		} else {
			isKnowCurrent = "1";
		}
		setBaseTitle("装修保签约");
		initListeners();
		initData();

	}

	private void initData() {
		orderId = getIntent().getStringExtra("orderId");
		// Integer.parseInt throws NumberFormatException when an extra is missing or not numeric,
		// so the caller must pass all three as numeric strings.
		zxbId = Integer.parseInt(getIntent().getStringExtra("ZxbID"));
		zxbStatus = Integer.parseInt(getIntent().getStringExtra("ZxbStatus"));
		isShenhe = Integer.parseInt(getIntent().getStringExtra("IsShenhe"));
		if (zxbStatus == -1) {
			showUnsubmittedView();// 已驳回
		} else {
			updateViewByStatus();
		}
		
		Analytics.EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-" + "查看装修保");
	}

	private void initListeners() {
		rlChange.setOnClickListener(this);
		rlZxb.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	@Override
	protected void handleHeaderEventlift() {
		super.handleHeaderEventlift();
		if (saveFlag == 0) {
			finish();
		} else {
			showExitDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key with saveFlag exactly 1 is intercepted; returning true consumes it, so
		// the activity stays open until the dialog's left button calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && saveFlag == 1) {
			showExitDialog();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void showExitDialog() {
		String leftTxt = "确定";
		String rightTxt = "取消";
		String content = "离开后刚才修改的信息将不会保存，确定离开？";

		// The left button leaves and the right only dismisses; the confirmDialog field is shared
		// with the other dialogs, so the newest one replaces the reference.
		confirmDialog = new ConfirmDialog(context, "", content, leftTxt, rightTxt,
				new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void rightClick() {
						confirmDialog.dismiss();
					}

					@Override
					public void leftClick(String content) {
						confirmDialog.dismiss();
						finish();
					}
				});

		confirmDialog.show();
	}
	
	/**
	 * 根据状态改变界面效果*/
	private void updateViewByStatus() {
		// Statuses 1 and 2 both show the Zxb and evidence rows and hide the edit and rejection
		// rows; any other status reaching here changes visibility and loads nothing.
		rlZxb.setVisibility(View.VISIBLE);
		rlZjl.setVisibility(View.VISIBLE);
		rlChange.setVisibility(View.GONE);
		rlTurn.setVisibility(View.GONE);
		if (zxbStatus == 1) {// 待审核的装修保
			tvZxbState.setText("待审核");
			loadEvidenceDetail();
		} else if (zxbStatus == 2) {// 已通过的装修保
			loadZxbDetail();
		}
	}
	
	
	/**
	 * 针对"已驳回"状态的订单展示页*/
	private void showUnsubmittedView() {
		rlZxb.setVisibility(View.VISIBLE);
		rlZjl.setVisibility(View.VISIBLE);
		rlTurn.setVisibility(View.VISIBLE);
		if (isKnowCurrent.equals("1")) {
			rlChange.setVisibility(View.VISIBLE);
			btn.setVisibility(View.VISIBLE);
			btn.setText("重新提交审核");
		}
		loadZxbDetail();
	}

	/**
	 * 打开照片选择界面*/
	private void openPhotoPicker() {
		Intent intent = new Intent(context, ShowPhotoActivity.class);
		intent.putExtra("count", 1);
		// Asks for one picture through the count extra; the result comes back under request code
		// 233 in onActivityResult.
		startActivityForResult(intent, 233);
	}

	/**
	 * 打开详情大图*/
	private void openImagePager(){
		Intent intent = new Intent(context, ImagePagerActivity.class);
		// 要显示的第一张图片的位置，默认为0
		intent.putExtra("position", 0);
		// 要显示的图片的url加入到intent中
		intent.putStringArrayListExtra("url", imageUrls);
		startActivity(intent);
	}

	/**
	 * 获取证据链详情*/
	private void loadEvidenceDetail() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderId", orderId);
		mHttpApi.get(paramFactory("v4.4", true, "EvidenceDetail", parameter, true),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						UI_Success();
						if (t != null) {
							EvidenceDetail ed = JsonParser.parse(t,
									EvidenceDetail.class);
							if (ed != null) {
								if (ed.getIsSuccess() == 1) {
									evidenceId = ed.getEvidenceId();
									evidenceState = ed.getEvidenceState();
									// A rejected picture is not loaded, and the wording depends on
									// whether a signature is still required; the delete button is
									// hidden since there is nothing pending to delete.
									if (evidenceState == -1) {
										tvImgState.setVisibility(View.VISIBLE);
										if (signState == 0) {
											tvImgState.setText("审核拒绝，请重新上传");
										} else {
											tvImgState
													.setText("审核拒绝，请重新上传并签字");
										}
										btnDel.setVisibility(View.GONE);
									}else if(ed.getEvidenceUrl()!=null){
										// Both paths take the network url, so the next tap on
										// ivAdd opens the pager on this picture instead of the
										// picker.
										netImageUrl = ed.getEvidenceUrl();// 初始化
										localImagePath = netImageUrl;
										imageUrls = new ArrayList<String>();
										imageUrls.add(netImageUrl);
										
										//加载图片
										ImageLoader2.getInstance().displayImage(mContext, ed.getEvidenceUrl(),
												ivAdd);
										tvImgState.setVisibility(View.VISIBLE);
										
										if (evidenceState == 0) {
											tvImgState.setText("待审核");
											// A pending picture stays deletable only while the
											// contract is unsigned.
											if (signState != 1) {
												btnDel.setVisibility(View.VISIBLE);
											}
										} else if (evidenceState == 1) {
											tvImgState.setText("审核通过");
											if (signState == 0) {
												btnDel.setVisibility(View.GONE);
											}
										}
									} else {
										// No url and no rejection is treated like a missing
										// picture, so goSign offers the upload dialog.
										evidenceState =-1;
									}
									

									if (signState == -1) {
										tvZxbState.setText("请重新签字");
									}
									
									// For the "0" user the delete button ends hidden whatever the
									// branches above chose.
									if("0".equals(isKnowCurrent)){
										if(signState!=1){
											ToastUtils2.showToast(context, "当前订单还没有装修保签约哦");
										}
										btnDel.setVisibility(View.GONE);
									}
								} else {
									if (!StringUtils.isNullOrEmpty(ed.getErrorMessage())) {
										ToastUtils2.showToast(context, ed.getErrorMessage());
									}
								}
							} else {
								ToastUtils2.showToast(context, "数据解析失败");
							}
						} else {
							ToastUtils2.showToast(context, "获取证据链失败");
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The retry reloads the contract detail, whose success path calls this
						// method again.
						UI_Failure(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadZxbDetail();
							}
						});
					}

				}, true);
	}

	/**
	 * 上传/删除证据链*/
	private void uploadEvidence(final int type) {// 0:上传，1:删除
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderId", orderId);// 订单编号
		// EvidenceId is sent only for a delete; an upload gets its new id back in the reply's
		// EvidenceID.
		if (type == 1) {
			parameter.put("EvidenceId", "" + evidenceId);// 证据链编号
		}
		parameter.put("EvidenceUrl", netImageUrl);// 证据链地址
		parameter.put("EvidenceOperType", "" + type);// 操作类型

		mHttpApi.post(paramFactory("v4.4", false, "EvidenceOperation", parameter,
				true), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				dismissProgress();
				if (t != null) {
					RequestResult rr = JsonParser.parse(t, RequestResult.class);
					if (rr != null) {
						if (rr.issuccess.equals("1")) {
							// The preview is set from the picked local path, and the returned id
							// is kept so a later delete targets this record.
							if (type == 0) {// 上传
								ivAdd.setImageURI(Uri.parse(localImagePath));
								btnDel.setVisibility(View.VISIBLE);
								tvImgState.setVisibility(View.VISIBLE);
								tvImgState.setText("待审核");
								evidenceId = rr.EvidenceID;
								evidenceState = 0;
								return;
							} else if (type == 1) {// 删除
								localImagePath = "";
								netImageUrl = "";
								ivAdd.setImageResource(R.drawable.add_zjl);
								btnDel.setVisibility(View.GONE);
								tvImgState.setVisibility(View.GONE);
								evidenceState = -1;
							}
							// These returns leave the toasts below for a null body or a reply that
							// fails to parse.
							return;

						} else {
							// A reported failure clears both paths for upload and delete alike, so
							// the next tap on ivAdd opens the picker.
							localImagePath = "";
							netImageUrl = "";
							ToastUtils2.showToast(context, rr.errormessage);
							return;
						}
					}
				}
				if (type == 0) {// 上传
					localImagePath = "";
					netImageUrl = "";
					ToastUtils2.showToast(context, "上传失败，请重新上传证据链");
				} else if (type == 1) {// 删除
					ToastUtils2.showToast(context, "网络有一点小问题，请重新尝试");
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// Closed through dismissProgress in both the success and failure callbacks.
				progressDialog = ToastUtils2.showLoadingDialog(ZxbSignActivity.this, "正在处理图片");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgress();
				if (type == 0) {// 上传
					localImagePath = "";
					netImageUrl = "";
					ToastUtils2.showToast(context, "上传失败，请重新上传证据链");
				} else if (type == 1) {// 删除
					ToastUtils2.showToast(context, "网络有一点小问题，请重新尝试");
				}
			}

		}, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_add:
			
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-" + "查看装修保", "点击", "证据链照片");
			// Empty path means no picture yet, so the picker opens; otherwise the pager shows
			// imageUrls.
			if(StringUtils.isNullOrEmpty(localImagePath)){
				openPhotoPicker();
			}else{
				openImagePager();
			}
			break;
		case R.id.btn: // 重新提交审核

			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-" + "查看装修保", "点击", "重新提交审核");
			// Only an order with isShenhe 0 can be resubmitted.
			if (isShenhe == 0) {
				submitZxbApply();
			} else {
				ToastUtils2.showToast(context, "该订单其它商家的签约装修保合同申请已经审核通过，您不能提交了哦");
			}
			break;
		case R.id.rl_change: // 修改信息
			
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-" + "查看装修保", "点击", "修改信息");
			Intent change = new Intent(this, ZXBApplySignActivity.class);
			change.putExtra("update", 2);
			change.putExtra("orderId", orderId);
			change.putExtra("SignContractDetail", contractDetail);
			// Request 27 returns the edited contract detail and the issave flag handled in
			// onActivityResult.
			startActivityForResult(change, 27);
			break;
		case R.id.rl_zxb: // 装修保栏
			
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-" + "查看装修保", "点击", "装修保栏");
			if (canSubmit) {
				goSign();
			}else{
				ToastUtils2.showToast(context, "提交过程需15秒左右，请稍候查看~");
			}
			break;
		case R.id.btn_del:
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除证据链对话框*/
	private void showDeleteDialog() {
		String leftTxt = "确定";
		String rightTxt = "取消";
		String content = "确认删除待审核的证据链照片？";

		confirmDialog = new ConfirmDialog(context, "", content, leftTxt, rightTxt,
				new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void rightClick() {
						confirmDialog.dismiss();

					}

					@Override
					public void leftClick(String content) {
						confirmDialog.dismiss();
						uploadEvidence(1);// 待审核的证据链可删除，无需跳转
					}
				});

		confirmDialog.show();
	}

	/**
	 * 跳转签字或证据链上传逻辑*/
	private void goSign() {
		// For the knowcurrent 5 user, an unsigned contract opens the contract screen with isScan
		// true, and a signed one (signState 1) runs LocalSignTask with the current evidence id
		// instead.
		if (AgentApp.getInstance().getUserInfo2().knowcurrent == 5) {// 登陆者是知客

			if (signState != 1) {// 未签字
				Intent sign = new Intent(context, ContractSignActivity.class);
				sign.putExtra("orderid", orderId);
				sign.putExtra("contractid", zxbId + "");
				sign.putExtra("isScan", true);
				startActivityForResult(sign, 433);
			} else {
				localSignTask = new LocalSignTask(context, orderId, zxbId, evidenceId);
				localSignTask.start();
				return;
			}

		} else {// 登陆者是经纪人

			// The agent signs directly, with isScan false, only when the evidence is approved and
			// either the approved contract is unsigned or signState is -1 asking for a new
			// signature.
			if ((zxbStatus == 2 && evidenceState == 1 && signState != 1)// 审核通过的合同未签字
					|| (signState == -1 && evidenceState == 1)// 需重新签字的
			) {

				Intent sign = new Intent(context, ContractSignActivity.class);
				sign.putExtra("orderid", orderId);
				sign.putExtra("contractid", zxbId + "");
				sign.putExtra("isScan", false);
				startActivityForResult(sign, 433);

			} else {// 其他状态弹框提醒
				String content = null;
				String left = null;
				String right = null;

				// The checks run in order and later ones overwrite earlier ones; for example
				// zxbStatus 2, evidenceState 0, signState 1 gives mode 1 and then 3, so
				// LocalSignTask runs and no dialog appears, while zxbStatus 2, evidenceState -1,
				// signState 0 gives mode 2 and the upload or browse dialog.
				if (zxbStatus == 1 || zxbStatus == -1) {// 待审核或已驳回的进入同样处理
					dialogMode = 0;
				}

				if ((zxbStatus == 2 && evidenceState == 0)
						|| (signState == -1 && evidenceState == 0)) {// 证据链待审核
					dialogMode = 1;

					content = "您的证据链还在审核中，如果审核不通过，需您重新签字后合同才能正式生效";
					left = "先签字";
					right = "取消";

				}

				if (zxbStatus == 2 && evidenceState != 0 && evidenceState != 1) {// 已通过且证据链未上传或审核拒绝
					dialogMode = 2;
					content = "您还没有能签约的合同，请先上传证据链照片，再签署电子合同，或者选择浏览线下合同";
					left = "上传证据链";
					right = "浏览合同";
				}

				if (signState == 1) {// 已签字状态
					dialogMode = 3;
				}

				// Built on every pass but shown only in modes 1 and 2, the only ones that fill
				// content and button texts.
				confirmDialog = new ConfirmDialog(context, "", content, left, right,
						new ConfirmDialog.ConfirmDialogListener() {
							@Override
							public void rightClick() {
								confirmDialog.dismiss();

								if (dialogMode == 2) {// 浏览合同
									Intent sign = new Intent(context, ContractSignActivity.class);
									sign.putExtra("orderid", orderId);
									sign.putExtra("contractid", zxbId + "");
									sign.putExtra("isScan", true);
									startActivityForResult(sign, 433);
								}

							}

							@Override
							public void leftClick(String content) {
								confirmDialog.dismiss();

								if (dialogMode == 1) {// 跳转签字
									Intent sign = new Intent(context, ContractSignActivity.class);
									sign.putExtra("orderid", orderId);
									sign.putExtra("contractid", zxbId + "");
									sign.putExtra("isScan", false);
									startActivityForResult(sign, 433);
								} else if (dialogMode == 2) {// 上传证据链
									openPhotoPicker();
								}
							}
						});

				// Mode 0, for pending or rejected contracts, skips the dialog and opens the
				// contract screen with isScan true.
				if (dialogMode == 0) {// 去签字
					Intent sign = new Intent(context, ContractSignActivity.class);
					sign.putExtra("orderid", orderId);
					sign.putExtra("contractid", zxbId + "");
					sign.putExtra("isScan", true);
					startActivityForResult(sign, 433);
				} else if (dialogMode == 3) {
					localSignTask = new LocalSignTask(context, orderId, zxbId, evidenceId);
					localSignTask.start();
					return;
				} else if ((dialogMode == 1 || dialogMode == 2) && (confirmDialog != null)
						&& !confirmDialog.isShowing()) {
					confirmDialog.show();
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first returned path is used; the upload result arrives in onUploadFinished,
		// which then posts the evidence record.
		if (requestCode == 233 && data != null) {// 上传证据链图片
			List<String> imgPath = data
					.getStringArrayListExtra("paths");
			if (imgPath != null && imgPath.size() > 0) {
				PictureImageInfo info = new PictureImageInfo();
				localImagePath = imgPath.get(0);
				info.ImagePath = localImagePath;
				info.Type = 2;
				info.uri = Uri.parse(localImagePath);
				picList = new ArrayList<PictureImageInfo>();
				picList.add(info);
				pictureUploader = new PictureUploader(context, picList);
				pictureUploader.upload();
			}

		} else if (requestCode == 27) {// 修改申请

			// The returned detail replaces contractDetail, so a later resubmit sends the edited
			// fields; issave defaults to 0 when absent.
			if (data != null) {
				contractDetail = new SignContractDetail();
				contractDetail = (SignContractDetail) data
						.getSerializableExtra("SignContractDetail");
				saveFlag = data.getIntExtra("issave", 0);

			}
		} else if (resultCode == 633) {// 签字提交中

			canSubmit = false;

			tvZxbState.setText("提交中");
			btnDel.setVisibility(View.GONE);

			timeoutHandler.sendEmptyMessageDelayed(1, 15000L);
		}
	}

	/**
	 * 超时回调*/
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 15秒后回调

				// After 15 seconds the row is tappable again and the contract is shown and treated
				// as signed, without asking the server.
				canSubmit = true;
				tvZxbState.setText("已签字");
				
				signState = 1;//设置为签过字了
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onUploadFinished(List<PictureImageInfo> mLocalPic,
			List<UploadSitePicture> mNetPic) {
		// Only the first uploaded picture is used; its url fills netImageUrl and imageUrls before
		// uploadEvidence(0) posts it.
		if (mNetPic != null && mNetPic.size() > 0) {
			netImageUrl = mNetPic.get(0).picurl;
			imageUrls = new ArrayList<String>();
			imageUrls.add(mNetPic.get(0).picurl);
			uploadEvidence(0);// 上传
		} else {
			ToastUtils2.showToast(context, "上传图片失败，请稍后重试");
		}

	}

	/**
	 * 获取装修保详情*/
	private void loadZxbDetail() {
	
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderId", orderId);// 订单编号
		parameter.put("ZhuangXiuBaoId", zxbId + "");// 装修保编号
		mHttpApi.get(paramFactory("v4.4", true, "ZhuangXiuBaoDetail", parameter,
				true), new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				UI_Start();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (t != null) {
					contractDetail = JsonParser.parse(t,
							SignContractDetail.class);

					// A reply counts only with issuccess "1"; signstate is parsed only for status
					// 2, and Integer.parseInt throws on a non-numeric value.
					if (contractDetail != null && contractDetail.issuccess.equals("1")) {
						if (zxbStatus == 2) {// 已通过的
							signState = Integer.parseInt(contractDetail.signstate);
							if (signState == 1) {// 已签字
								tvZxbState.setText("已签字");
								btnDel.setVisibility(View.GONE);
							} else {// 未签字
								tvZxbState.setText("审核通过");
							}
						} else if (zxbStatus == -1) {
							tvZxbState.setText("已驳回");
						}

						// Set for every status, but the text is visible only in the rejected view,
						// where rlTurn is shown.
						tvContent.setText(contractDetail.turndowncontent);// 驳回理由
						
						// Chaining here means signState is already set when the evidence reply
						// decides its labels and delete button.
						loadEvidenceDetail();
						return;
					}
				}
				// An unsuccessful or unparsable reply gets the same retry view as a network
				// failure.
				UI_Failure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadZxbDetail();
					}
				});

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				UI_Failure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadZxbDetail();
					}
				});

			}
		}, true);
	}

	/**
	 * 提交审核*/
	private void submitZxbApply() {

		// Nothing is sent until the contract detail has loaded or come back from the edit screen.
		if (contractDetail == null) {
			return;
		}

		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderId", orderId);
		parameter.put("YzTrueName", contractDetail.yztruename);
		parameter.put("YzIdentityNumber", contractDetail.yzidentitynumber);
		parameter.put("EstateId", contractDetail.estateId);
		parameter.put("EstateName", contractDetail.estateName);
		parameter.put("ContractType", contractDetail.contracttype);
		parameter.put("OrderAmount", contractDetail.orderamount);
		parameter.put("TrusteeshipType", contractDetail.trusteeshiptype);
		parameter.put("TrusteeshipTypeName", contractDetail.trusteeshiptypename);
		parameter.put("TrusteeshipAmount", contractDetail.trusteeshipamount);
		parameter.put("ContractImages", contractDetail.contractimages);
		parameter.put("YzIdentityImages", contractDetail.yzidentityimages);
		// Logs only the parameter names, not their values.
		LogUtils.log("str", parameter.keySet().toString());

		mHttpApi.post(paramFactory("v4.4", false, "AddUpdateZhuangXiuBao", parameter,
				true), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils2.showLoadingDialog(context, "正在提交...");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				dismissProgress();

				if (t != null) {
					RequestResult rr = JsonParser.parse(t, RequestResult.class);
					if (rr != null) {
						if (rr.issuccess.equals("1")) {
							ToastUtils2.showToast(context, "提交成功");
							// A successful resubmission closes the screen.
							finish();
						} else {
							ToastUtils2.showToast(context, StringUtils.isNullOrEmpty(rr.errormessage) ? "请求失败" : rr.errormessage);// 空错误信息时给默认提示
						}

					}

				} else {
					ToastUtils2.showToast(context, "提交失败，请再次尝试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgress();
				ToastUtils2.showToast(context, "网络连接失败请检查网络设置后重试");

			}
		}, true);

	}

	/**
	 * Can be called when no dialog is open; clearing the field lets the next request open a fresh
	 * one.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	public void finish() {
		super.finish();
		// The pending message is removed only while submitting, the one time it is queued, so it
		// is not delivered to the views of a finished activity.
		if (!canSubmit) {// 提交中结束时清空handler
			if (timeoutHandler != null) {
				timeoutHandler.removeMessages(1);// 清空handler
			}
		}
	}

}
