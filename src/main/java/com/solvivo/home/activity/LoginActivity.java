/*
 * Signs a user in with a name and password, prefills the form from locally saved accounts stored
 * in encrypted form, and routes the user by the permission types the server returns. onCreate
 * wires the views and fills the form from the first saved record. The pull control opens a popup
 * of decrypted saved names, and its click and delete callbacks refill the form or remove an entry.
 * Tapping login runs validateAndLogin, then doLogin posts the request, saves the account through
 * saveLoginUser, stores the user on the app object and opens SelectIdentityActivity or
 * MainActivity. The name watcher clears the password on every edit, so code filling both fields
 * must set the name first.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatNotifyManager;
import com.solvivo.chat.comment.manage.InitNotfyChat;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.db.LoginUserNamePwd;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.LoginUserManager;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.AppSettings;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.CipherUtils;
import com.solvivo.home.utils.CryptoUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.PreferenceHelper;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.ConfirmDialog;
import com.solvivo.home.widget.ListPopWindow;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import net.tsz.afinal.http.AjaxCallBack;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		ListPopWindow.OnItemClickListener, ListPopWindow.OnItemDeleteListener {

	private EditText userNameEdit;
	private EditText passwordEdit;
	private TextView promptView;
	private ImageView delNameView;
	private ImageView delPasswordView;
	private CheckBox rememberCheckBox;
	private RelativeLayout pullLayout;
	private ImageView pullView;

	private TextView newAccountView, mobileLoginView, forgetView;
	private Button loginButton;

	private View dividerLine;
	private RelativeLayout loginNameLayout;

	private Dialog progressDialog;

	private ConfirmDialog deleteDialog;
	private ListPopWindow savedUsersPopWindow;

	private LoginUserManager userDao;
	private LoginUserNamePwd userNamePwd;

	/**
	 * savedUsers and savedUserNames are parallel lists: name i is the decrypted user name of
	 * record i, and popup positions index both.
	 */
	private List<LoginUserNamePwd> savedUsers = new ArrayList<LoginUserNamePwd>();
	private List<String> savedUserNames = new ArrayList<String>();
	/**
	 * Reset to "" before each decrypt in loadSavedUsers, so a failed decrypt leaves an empty name
	 * rather than the previous record's.
	 */
	private String decryptedName;
	/**
	 * Filled by measurePopWindow and passed to the popup's show call as its width and height.
	 */
	private int popHeight;
	private int popWidth;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		// Created once here; shown by the request's onStart callback and dismissed in onSuccess,
		// onFailure and onDestroy.
		progressDialog = ToastUtils.createProgressDialog(context, "正在登录...");

		showBackButton(true);
		promptView = (TextView) findViewById(R.id.tv_prompt);
		userNameEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		delNameView = (ImageView) findViewById(R.id.iv_delname);
		delPasswordView = (ImageView) findViewById(R.id.iv_delpassword);
		delNameView.setOnClickListener(this);
		delPasswordView.setOnClickListener(this);
		rememberCheckBox = (CheckBox) findViewById(R.id.cb_psw);
		pullLayout = (RelativeLayout) findViewById(R.id.rl_pull);
		pullView = (ImageView) findViewById(R.id.iv_pull);
		dividerLine = findViewById(R.id.line);
		loginNameLayout = (RelativeLayout) findViewById(R.id.rl_loginname);
		userDao = new LoginUserManager(context);

		userNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the name wipes the password, so a remembered password never stays
				// paired with a different name. It also means setting the name after the password
				// would erase the password.
				passwordEdit.setText("");
				if (s.length() > 0) {
					delNameView.setVisibility(View.VISIBLE);
					promptView.setVisibility(View.INVISIBLE);
				} else {
					delNameView.setVisibility(View.GONE);
					// Only the text changes here; visibility is left as it was, so the message
					// appears only if promptView is already visible.
					promptView.setText("  用户名不能为空");
				}
			}
		});
		userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// With an empty field nothing changes, so the delete icon keeps the GONE state the
				// text watcher gave it.
				if (userNameEdit.getText().toString().length() > 0) {
					if (hasFocus) {
						delNameView.setVisibility(View.VISIBLE);
					} else {
						delNameView.setVisibility(View.GONE);
					}
				}
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					promptView.setVisibility(View.INVISIBLE);
					delPasswordView.setVisibility(View.VISIBLE);
				} else {
					// Clearing the password also unchecks remember, so the empty password is what
					// saveLoginUser would store.
					rememberCheckBox.setChecked(false);
					promptView.setText("  密码不能为空");
					delPasswordView.setVisibility(View.GONE);
				}
			}
		});

		passwordEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (passwordEdit.getText().toString().length() > 0) {
							if (hasFocus) {
								delPasswordView.setVisibility(View.VISIBLE);
							} else {
								delPasswordView.setVisibility(View.GONE);
							}
						}
					}
				});

		newAccountView = (TextView) findViewById(R.id.tv_new_account);
		mobileLoginView = (TextView) findViewById(R.id.tv_mobile_login);
		forgetView = (TextView) findViewById(R.id.tv_forget);

		loginButton = (Button) findViewById(R.id.btn_login);
		// 填入最近保存的账号，若保存了密码则一并填入
		if (!userDao.getAll().isEmpty()) {
			try {
				if (!StringUtils.isEmpty(userDao.getAll().get(0).getPwd())) {
					// The name is set before the password because the name watcher clears the
					// password field.
					userNameEdit.setText(CryptoUtils.decrypt(userDao.getAll()
							.get(0).getUserName(), "YOUR_KEY",
							"YOUR_IV_"));
					passwordEdit.setText(CryptoUtils.decrypt(userDao.getAll()
							.get(0).getPwd(), "YOUR_KEY",
							"YOUR_IV_"));
					rememberCheckBox.setChecked(true);
				} else {
					userNameEdit.setText(CryptoUtils.decrypt(userDao.getAll()
							.get(0).getUserName(), "YOUR_KEY",
							"YOUR_IV_"));
					passwordEdit.setText("");
					rememberCheckBox.setChecked(false);
				}

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			passwordEdit.setText("");
			rememberCheckBox.setChecked(false);
		}
		Selection.setSelection(userNameEdit.getText(),
				userNameEdit.length());
		bindClickListeners();
		Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.platform
				+ "-登录页");
	}

	/**
	 * 加载保存的用户名
	 */
	private void loadSavedUsers() {
		savedUserNames.clear();
		savedUsers.clear();
		// The old lists are cleared and savedUsers is then replaced with a fresh getAll result, so
		// each popup reflects saves and deletes made since the last one.
		savedUsers = userDao.getAll();
		for (int i = 0; i < savedUsers.size(); i++) {
			decryptedName = "";
			try {
				decryptedName = CryptoUtils.decrypt(savedUsers.get(i)
						.getUserName(), "YOUR_KEY", "YOUR_IV_");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty name is added when decryption throws. This keeps the name list the same
			// length as savedUsers, so positions stay aligned.
			savedUserNames.add(decryptedName);
		}
	}

	/**
	 * Measures the account-name row with unspecified specs, then reads its current width and
	 * height into popWidth and popHeight. These become the popup's size when it is shown under
	 * dividerLine.
	 */
	private void measurePopWindow() {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		loginNameLayout.measure(w, h);
		popHeight = loginNameLayout.getHeight();
		popWidth = loginNameLayout.getWidth();
	}

	/**
	 * 设置监听
	 */
	private void bindClickListeners() {
		pullLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		newAccountView.setOnClickListener(this);
		mobileLoginView.setOnClickListener(this);
		forgetView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_pull:
			// 从保存用户名中选择
			ToastUtils.hideInput(this);
			// The names are reloaded on every tap. With no saved accounts, no popup opens and the
			// arrow image is left unchanged.
			loadSavedUsers();
			if (savedUserNames.size() != 0) {
				measurePopWindow();
				savedUsersPopWindow = new ListPopWindow(this, savedUserNames,
						null);
				savedUsersPopWindow.setOnItemClickListener(this);
				savedUsersPopWindow.show(dividerLine, popWidth, popHeight, 0,
						0, savedUserNames.size());
				// The arrow points up while the popup is open, and the dismiss listener turns it
				// back down.
				pullView.setImageResource(R.drawable.up_image);
				savedUsersPopWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								pullView.setImageResource(R.drawable.down_image);
							}
						});
			}
			break;
		case R.id.iv_delname:
			// The password is cleared explicitly here as well, although the name watcher also
			// clears it.
			userNameEdit.getText().clear();
			passwordEdit.setText("");
			break;
		case R.id.iv_delpassword:
			passwordEdit.getText().clear();
			break;
		case R.id.btn_login:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.platform
					+ "-登录", "点击", "登录");
			validateAndLogin();
			break;
		case R.id.tv_forget:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.platform
					+ "-登录", "点击", "忘记密码");
			Intent intent2 = new Intent(this, ResetPasswordActivity.class);
			// The "from" extra tells the target screen which flow started it: "reset" here,
			// "register" for new accounts.
			intent2.putExtra("from", "reset");
			startActivity(intent2);
			break;
		case R.id.tv_new_account:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.platform
					+ "-登录", "点击", "快速注册");
			Intent intent = new Intent(this, FastRegisterActivity.class);
			intent.putExtra("from", "register");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void validateAndLogin() {
		// The name is checked before the password, so only one message shows at a time. Only when
		// both are non-empty is the prompt hidden and the request sent.
		if (StringUtils.isEmpty(userNameEdit.getText().toString())) {
			promptView.setText("  用户名不能为空");
			promptView.setVisibility(View.VISIBLE);
		} else if (!StringUtils.isEmpty(userNameEdit.getText().toString())
				&& StringUtils.isEmpty(passwordEdit.getText().toString())) {
			promptView.setText("  密码不能为空");
			promptView.setVisibility(View.VISIBLE);
		} else {
			promptView.setVisibility(View.INVISIBLE);
			doLogin();
		}
	}

	private void doLogin() {
		HashMap<String, String> login = new HashMap<String, String>();
		// The password is not sent as typed. userpwd carries the result of encryptCredentials over
		// the trimmed name and trimmed password.
		login.put("logintype", "2");
		login.put("username", userNameEdit.getText().toString().trim());
		login.put("userpwd", CipherUtils.encryptCredentials(userNameEdit
				.getText().toString().trim(), passwordEdit.getText().toString()
				.trim()));
		// 日志中不输出密码
		HashMap<String, String> loggable = new HashMap<String, String>(login);
		loggable.remove("userpwd");
		LogUtils.log("str", "登陆" + StringUtils.mapToString(loggable));
		httpClient.post(buildRequestUrl("3.7.0", true, "RetLoginEncrypt", login, false),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						progressDialog.dismiss();
						// An empty response body is treated as a timeout, and nothing is parsed.
						if (StringUtils.isEmpty(t)) {
							ToastUtils.showToast(context, "网络连接超时，请稍后再试！");
						} else {
							try {
								UserInfo info = JsonParser2.parse(t, UserInfo.class);
								// issuccess "0" means the server refused the login, and its
								// errormessage is shown. A null issuccess throws, which falls into
								// the generic toast in the catch below.
								if (info.issuccess.equals("0")) {
									promptView.setVisibility(View.VISIBLE);
									promptView.setText("  " + info.errormessage);
								} else {
									PreferenceHelper ph = new PreferenceHelper(
											context);
									ph.put("solvivo_home", "refresh", info.refresh);
									// Missing permission types become "-1", so parseInt below does
									// not fail on empty strings and the type counts as not
									// granted.
									if (StringUtils.isEmpty(info.ebs_type)) {
										info.ebs_type = "-1";
									}
									if (StringUtils.isEmpty(info.is4s_type)) {
										info.is4s_type = "-1";
									}
									if (StringUtils.isEmpty(info.oa_type)) {
										info.oa_type = "-1";
									}

									// 保存成功登录的信息
									saveLoginUser();

									// Precedence is oa, then ebs, then 4S. For example, ebs "2",
									// 4S "-1" and oa "0" gives flag 3, because oa is tested first.
									// saveLoginUser has already run, so the account is saved even
									// if a parseInt here throws.
									int loginflag = 0;
									if (Integer.parseInt(info.ebs_type) < 0
											&& Integer.parseInt(info.is4s_type) < 0
											&& Integer.parseInt(info.oa_type) < 0) {
										// 都没有权限
										loginflag = 0;
									} else if (Integer.parseInt(info.oa_type) >= 0) {
										loginflag = 3;
									} else if (Integer.parseInt(info.ebs_type) >= 0) {
										// 有ebs权限
										loginflag = 1;
									} else if (Integer.parseInt(info.is4s_type) >= 0) {
										// 只有4S店权限
										loginflag = 2;
									}
									// With no permission the user is stored with knowcurrent -1
									// and sent to SelectIdentityActivity. This screen is not
									// finished on this path.
									if (loginflag == 0) {
										// 没有ebs也没有4s店权限
										info.knowcurrent = -1;
										info.username = info.soufunname;
										info.password = passwordEdit.getText()
												.toString().trim();
										agentApp.setUserInfo(info);
										Intent mIntent = new Intent(context,
												SelectIdentityActivity.class);
										mIntent.putExtra("soufunid", info.soufunid);
										mIntent.putExtra("soufunname", info.soufunname);
										mIntent.putExtra("phonenumber", info.soufunmobile);
										mIntent.putExtra("ishas4s", "-1");
										startActivity(mIntent);
									} else {
										// The logo, real name and city of the chosen role are
										// copied into the general fields that the rest of the app
										// reads. knowcurrent is 0 for ebs, the numeric 4S type for
										// 4S, and 5 for oa.
										if (loginflag == 1) {
											info.knowcurrent = 0;
											info.logo = info.ebs_logo;
											info.realname = info.ebs_realname;
											info.cityname = info.ebs_cityname;
										} else if (loginflag == 2) {
											info.knowcurrent = Integer
													.parseInt(info.is4s_type);
											info.logo = info.is4s_logo;
											info.realname = info.is4s_realname;
											info.cityname = info.is4s_cityname;
										} else if (loginflag == 3) {
											info.knowcurrent = 5;
											info.logo = info.oa_logo;
											info.realname = info.oa_realname;
											info.cityname = info.oa_cityname;
										}
										// The trimmed typed name is passed twice, with true
										// between, to the app's login manager.
										agentApp.getLoginManager().login(
												userNameEdit.getText().toString()
														.trim(),
												passwordEdit.getText().toString()
														.trim(), true,
												userNameEdit.getText().toString()
														.trim());
										// The stored username is the server's soufunname, not the
										// text typed in the name field.
										info.username = info.soufunname;
										info.password = passwordEdit.getText()
												.toString().trim();
										agentApp.setUserInfo(info);
										AppSettings.cityName = info.cityname;
										// getInstance is called before the static notifiManager is
										// used, and its return value is not kept.
										ChatNotifyManager
												.getInstance(AgentApp.getInstance());
										ChatNotifyManager.notifiManager.cancelAll(); // 清除聊天通知
										startActivity(new Intent(context,
												MainActivity.class));
										startService(new Intent(context,
												TelviVel_ChatService.class)); // 启动聊天服务
										new InitNotfyChat(LoginActivity.this);

										// SynchImService is started only when it is not already
										// running. The chat service is started unconditionally.
										if (!Utils.isServiceRunning(context,
												SynchImService.class.getName()))
											startService(new Intent(context,
													SynchImService.class));
										// The login screen closes only after a permitted login has
										// opened MainActivity.
										finish();
									}

								}

							} catch (Exception e) {
								// Any exception here, including a NumberFormatException from a
								// non-numeric type, shows the same message. The progress dialog
								// was already dismissed above.
								ToastUtils.showToast(context, "网络出现问题！请重新登录");
							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog.show();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progressDialog.dismiss();
						ToastUtils.showToast(context, "网络不稳定，请稍后再试！");
					}
				}, Boolean.valueOf(true));
	}

	/**
	 * 登录成功后将账号（勾选时连同密码）加密存入本地数据库
	 */
	private void saveLoginUser() {
		userNamePwd = new LoginUserNamePwd();
		Date modifyTime = new Date();
		String cname = userNameEdit.getText().toString().trim();
		String cpwd = passwordEdit.getText().toString().trim();
		try {
			// Both branches save an encrypted name. They differ only in the password: encrypted
			// when remember is checked, "" otherwise. onCreate and onItemClick read that "" as "no
			// remembered password".
			if (rememberCheckBox.isChecked()) {
				userNamePwd.setUserName(CryptoUtils.encrypt(cname));
				userNamePwd.setPwd(CryptoUtils.encrypt(cpwd));
				userNamePwd.setIsEnCode(1);
				userNamePwd.setModifyTime(modifyTime);
				userDao.save(userNamePwd);
			} else {
				userNamePwd.setUserName(CryptoUtils.encrypt(cname));
				userNamePwd.setPwd("");
				userNamePwd.setIsEnCode(1);
				userNamePwd.setModifyTime(modifyTime);
				userDao.save(userNamePwd);
			}
		} catch (Exception e) {
			// A failed save is only printed, and the login flow continues.
			e.printStackTrace();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The prompt is hidden on every resume, so a stale error from an earlier attempt is not
		// shown.
		promptView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy, so its window is not left attached to a
		// destroyed activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(View view, int position) {
		// position comes from the popup built from loadSavedUsers. Indexing a fresh getAll result
		// assumes the store returns the same order.
		savedUsers = userDao.getAll();
		try {
			// The name is set first, because its watcher clears the password. The password is then
			// filled only for records that saved one.
			userNameEdit.setText(CryptoUtils.decrypt(savedUsers.get(position)
					.getUserName(), "YOUR_KEY", "YOUR_IV_"));
			if (!StringUtils.isEmpty(savedUsers.get(position).getPwd())) {
				passwordEdit.setText(CryptoUtils.decrypt(savedUsers.get(
						position).getPwd(), "YOUR_KEY",
						"YOUR_IV_"));
				rememberCheckBox.setChecked(true);
			} else {
				passwordEdit.setText("");
				rememberCheckBox.setChecked(false);
			}
			userNameEdit.setSelection(userNameEdit.getText().length());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemDelete(final String data, int position) {
		// ConfirmDialog calls leftClick for "确定" (confirm) and rightClick for "取消" (cancel);
		// cancel only closes the dialog.
		deleteDialog = new ConfirmDialog(context, "", "您确认删除该账号？", -1, "确定", "取消",
				new ConfirmDialog.ConfirmDialogListener() {

					@Override
					public void rightClick() {
						deleteDialog.dismiss();
					}

					@Override
					public void leftClick(String content) {
						if (!StringUtils.isEmpty(userNameEdit.getText()
								.toString())) {
							// data is the decrypted name shown in the popup. The form is cleared
							// only when it currently holds that same account.
							if (userNameEdit.getText().toString().equals(data)) {
								userNameEdit.setText("");
								passwordEdit.setText("");
								rememberCheckBox.setChecked(false);
							}
						}
						try {
							// The record is matched by the encrypted form of the name, the same
							// encryption saveLoginUser stored it with.
							userDao.delete(CryptoUtils.encrypt(data));
						} catch (Exception e) {
							e.printStackTrace();
						}
						deleteDialog.dismiss();
						// The popup closes after a delete, and the next tap on the pull control
						// rebuilds the list from the store.
						savedUsersPopWindow.dismiss();
					}

				});
		deleteDialog.show();
	}
}
