/*
 * Records a follow-up on an order: the screen loads selectable follow-up stages from the server
 * into a grid, then collects text, photos from the camera or album, a location from the app's
 * location service and, for some users, a measurement time and a reminder time. Photos go to
 * UploadPicUtils in batches, and UpFinish appends the results to two index-aligned lists:
 * potoAllList holds the local images shown in the strip, and allPic holds the uploaded URLs. The
 * submit button checks the stage, the text length and the photo count against minimums taken from
 * the role info. It then picks an endpoint by the user fields knowcurrent and usertype and by
 * zxbSign. onCreate must run initData first, because that method binds the views and creates the
 * lists the later steps use.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.CompanyListInfo;
import com.pelmetro.homecloud.entity.GenjinstageInfo;
import com.pelmetro.homecloud.entity.Geocoder;
import com.pelmetro.homecloud.entity.PictureImageInfo;
import com.pelmetro.homecloud.entity.RequestResult;
import com.pelmetro.homecloud.entity.RoleAuthInfo;
import com.pelmetro.homecloud.entity.UploadSitePicture;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.entity.zxb.LocationInfo;
import com.pelmetro.homecloud.manager.XmlParserManager;
import com.pelmetro.homecloud.nethome.AgentApi;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.RoleAuthInfoUtils;
import com.pelmetro.homecloud.utils.SFRegexes;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UploadPicUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.pelmetro.homecloud.view.MyGridView;
import com.pelmetro.homecloud.view.PickWindow;
import com.pelmetro.homecloud.view.SolvivoDialog;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 添加跟进
 */
public class AddFollowUpActivity extends ZXBBaseActivity implements GPSInfoProvider.BLocationListener, UploadPicUtils.UpLoaderLisenter {
    /**
     * Grid of follow-up stage buttons, filled by AddFollowAdapter from listName.
     */
    private MyGridView addfollow_gv;
    /**
     * Single-row photo strip; setGridView resizes it whenever the photo count changes.
     */
    private GridView addfollow_photo_gv;
    private EditText addfollow_edit;
    private TextView addfollow_inputNum;
    private TextView addfollow_station;
    private ImageView addfollow_camera;
    private ImageView addfollow_phote;
    private LinearLayout ll_station;
    private Button addfollow_sure;
    /**
     * listName, listId and listIfAdd are parallel lists: index i in each describes the same stage,
     * and getAddFollowInfo appends to all three together.
     */
    private List<String> listName;
    private List<Integer> listId;
    private List<String> listIfAdd;
    /**
     * PosX receives the latitude and PosY the longitude in locationSuccess; both stay 0.0 until a
     * location with a description arrives and are sent as strings.
     */
    private double PosX;
    private double PosY;
    /**
     * Mirrors adapter.select after each stage tap; -1 means no stage is chosen, which isSame
     * treats as no input.
     */
    private int isClick = -1;
    /**
     * imageNum and textNum keep these defaults unless initPermissions reads valid numbers from the
     * role info.
     */
    private int imageNum = 6;//最少图片张数
    private int textNum = 20;//最少字数

    /**
     * Uploaded pictures, kept at the same indexes as potoAllList so that one delete position
     * removes the matching entry from both.
     */
    private List<UploadSitePicture> allPic = new ArrayList<>();
    private List<PictureImageInfo> potoAllList = new ArrayList<>();
    /**
     * Batch handed to the uploader; it is cleared before each new camera or album batch, so
     * earlier pictures are not uploaded twice.
     */
    private List<PictureImageInfo> potoAllListdefault = new ArrayList<>();
    private List<String> photolist = new ArrayList<>();
    /**
     * Server id of the chosen stage, or -1 when none is chosen; submit is refused while it is -1.
     */
    private int followStageId = -1;
    private String isintentuser = "0";
    private SpannableString sp;
    private SolvivoDialog.Builder builder;
    private String testDate = "";//选择量房时间
    private String remindDate = "";//选择提醒时间
    private int state = 0;
    private PickWindow pickWindow;
    private String ifAdd = "1";
    private String zxbSign = "";//是否为装修宝（1：是，0：否）
    private String orderid;
    private int mainchanneltype;
    private String locationnew;
    private String serviceCompanyId;//保存从上个页面取过来的companyid
    /**
     * These fields are bound by id through afinal's ViewInject annotation instead of the
     * findViewById calls in initData.
     */
    @ViewInject(id = R.id.rl_time_measure)
    private RelativeLayout rl_time_measure;
    @ViewInject(id = R.id.rl_time_remind)
    private RelativeLayout rl_time_remind;
    @ViewInject(id = R.id.tv_time_measure)
    private TextView tv_time_measure;
    @ViewInject(id = R.id.tv_time_remind)
    private TextView tv_time_remind;
    @ViewInject(id = R.id.lv_company_list)
    private ListViewInScrollView lv_company_list;
    private CompanyListAdapter companyListAdapter;
    @ViewInject(id = R.id.ll_company_list)
    private LinearLayout ll_company_list;
    @ViewInject(id = R.id.tv_company_name)
    private TextView tv_company_name;
    private List<CompanyListInfo.CompanyItem> companyList = new ArrayList<>();
    @ViewInject(id = R.id.ll_liangfang_information)
    private LinearLayout ll_liangfang_information;

    private ScrollView sv;
    private RelativeLayout rank_rl_constructionorder;
    private RelativeLayout rank_rl_orderContainer;
    private LinearLayout rank_ll_orderclick;
    private ProgressBar rank_progress;

    private String strCompanyIds = "";
    private String strCompanyIdsFor4s = "";
    private int isAdd = 0;//0-未选择，1-显示量房时间，2-不显示量房时间
    private int status = 0;// 提交按钮状态，status=1表示字数和图片数已满足要求，status=0表示未满足

    private getImageAdapter imageAdapter;
    private UploadPicUtils Uploand;
    private AddFollowAdapter adapter;
    private Dialog showDialogTJ;
    /**
     * Raw text from the edit box, null until the first edit; the length checks use it after
     * SFRegexes.delSpan.
     */
    private String Content;//输入的内容
    /**
     * Location description sent as Postion; it stays null until locationSuccess receives a
     * non-empty description.
     */
    private String Postion;
    /**
     * Comma-joined picture URLs sent as pics; getpics rebuilds it from allPic right before each
     * submit.
     */
    private String picurls;

    private GPSInfoProvider g;
    /**
     * Read by GetBusinesAsyncTask to build the geocoder location parameter.
     */
    double latitude;
    double longitude;
    /**
     * Camera output file; it must survive until onActivityResult handles request 101, which
     * compresses and displays it.
     */
    private File tempFile;
    private int MAX_LENGTH = 150;//最大字数
    private Userinfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.addfollowup);

        setLeft1("返回");
        setTitle("添加跟进");

        userInfo = mApp.getUserInfo();

        // Binds the views, reads the intent extras and starts location first, because every later
        // step touches these views or lists.
        initData();
        initPermissions();//初始化最少字数，图片数
        initListener();
        // Runs after initData because it reads zxbSign, which initData defaults to "0".
        eopOrEbs();
        getAddFollowInfo();// 添加跟进信息

        // The adapter holds the same list objects that getAddFollowInfo appends to, so the stages
        // appear once the response handler calls notifyDataSetChanged; the handler relies on
        // adapter being assigned here before the callback runs.
        adapter = new AddFollowAdapter(mContext, listName, listId, -1);
        addfollow_gv.setAdapter(adapter);
        addfollow_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // With no photos yet, size is 0, so the strip gets zero width and zero columns.
        setGridView();

        imageAdapter = new getImageAdapter(mContext);
        addfollow_photo_gv.setAdapter(imageAdapter);
        addfollow_photo_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        UtilsLog.i("数据", "当前用户的类型及身份：" + userInfo.usertype + "身份：" + userInfo.knowcurrent);

        // Only knowcurrent 5 users get a company list adapter; companyList starts empty, so the
        // list shows no rows until it is filled.
        if (userInfo.knowcurrent == 5) {
            companyListAdapter = new CompanyListAdapter(mContext);
            lv_company_list.setAdapter(companyListAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the shared location service and detaches this activity as its listener, so no
        // further location callbacks reach a destroyed screen.
        mApp.getLocation().stopLocation();
        mApp.getLocation().setLocationListener(null);
        super.onDestroy();
    }

    /**
     * 根据输入字数和图片判断不可点击状态
     */
    private void checkBtnStatus(int txtNum, int imagNum, TextView btn) {
        // Changes the background only when the state actually flips. Example with textNum 20 and
        // imageNum 6: 25 characters and 6 photos set status to 1 and the selected background, and
        // deleting one photo sets it back to 0. This is only visual, because submit repeats the
        // checks itself.
        if (txtNum >= textNum && imagNum >= imageNum) {
            if (status != 1) {
                status = 1;
                btn.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
            }
        } else {
            if (status != 0) {
                status = 0;
                btn.setBackgroundResource(R.drawable.btn_confirmcomoletion_normal);
            }
        }
    }

    // 动态设置GridView的宽度
    private void setGridView() {
        // Sizes the strip so that all photos sit in one row. Example: 3 photos at density 2.0 give
        // a width of 3 × 104 × 2 = 624 px, a column width of 200 px and 3 columns.
        int size = potoAllList.size();
        // 图片宽度
        int itemWidth = 100;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // 设置item的总宽度
        int gridviewWidth = (int) (size * (itemWidth + 4) * density);
        int itemWidthP = (int) (itemWidth * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        addfollow_photo_gv.setLayoutParams(params);
        addfollow_photo_gv.setColumnWidth(itemWidthP);// 列宽
        addfollow_photo_gv.setHorizontalSpacing(5);// 项间隔
        addfollow_photo_gv.setStretchMode(GridView.NO_STRETCH);
        addfollow_photo_gv.setNumColumns(size);// 列数
    }

    /**
     * 根据用户类型显示或隐藏公司列表和量房信息
     */
    private void eopOrEbs() {
        // usertype "1" users are left as the layout defines them. Others see the company list only
        // when knowcurrent is 5 and zxbSign is "0"; otherwise both the measurement section and the
        // company section are hidden.
        if (!userInfo.usertype.equals("1")) {
            if (userInfo.knowcurrent == 5 && zxbSign.equals("0")) {
                ll_company_list.setVisibility(View.VISIBLE);
            } else {
                ll_liangfang_information.setVisibility(View.GONE);
                ll_company_list.setVisibility(View.GONE);
            }
        }
    }

    private void initData() {

        // Failure text shown in the location row; the span colours only the character at index 4,
        // the full-width exclamation mark, red.
        sp = new SpannableString("定位失败！ ");
        sp.setSpan(new ForegroundColorSpan(Color.RED), 4, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Stopping, re-registering and starting again makes a fresh fix report to this activity
        // through locationSuccess or locationError.
        mApp.getLocation().stopLocation();
        mApp.getLocation().setLocationListener(this);
        mApp.getLocation().startLocation();

        // orderid is null when the extra is absent, and it is passed as OrderId to every request.
        orderid = getIntent().getStringExtra("orderId");
        mainchanneltype = getIntent().getIntExtra("mainchanneltype", 1);
        UtilsLog.i("数据", "mainchanneltype：" + mainchanneltype);
        // knowcurrent 5 users receive both zxbsign and companyid from the caller, while usertype
        // "1" users receive only companyid.
        if (userInfo.knowcurrent == 5) {
            zxbSign = getIntent().getStringExtra("zxbsign");
            serviceCompanyId = getIntent().getStringExtra("companyid");
        } else if (userInfo.usertype.equals("1")) {
            serviceCompanyId = getIntent().getStringExtra("companyid");
        }

        // Defaulting to "0" gives the later zxbSign.equals calls a non-null value when the extra
        // is missing or empty.
        if (StringUtils.isNullOrEmpty(zxbSign)) {
            zxbSign = "0";
        }

        builder = new SolvivoDialog.Builder(this);

        addfollow_gv = (MyGridView) findViewById(R.id.addfollow_gv);
        addfollow_photo_gv = (GridView) findViewById(R.id.addfollow_photo_gv);

        addfollow_edit = (EditText) findViewById(R.id.addfollow_edit);
        addfollow_inputNum = (TextView) findViewById(R.id.addfollow_inputNum);
        addfollow_station = (TextView) findViewById(R.id.addfollow_station);
        addfollow_camera = (ImageView) findViewById(R.id.addfollow_camera);
        addfollow_phote = (ImageView) findViewById(R.id.addfollow_phote);
        ll_station = (LinearLayout) findViewById(R.id.ll_station);
        addfollow_sure = (Button) findViewById(R.id.addfollow_sure);

        listName = new ArrayList<>();
        listId = new ArrayList<>();
        listIfAdd = new ArrayList<>();

        sv = (ScrollView) findViewById(R.id.sv);
        rank_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
        rank_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
        rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
        rank_progress = (ProgressBar) findViewById(R.id.rank_progress);
    }

    /**
     * 最少图片和字数权限
     */
    private void initPermissions() {
        // A null role keeps the defaults. A parse failure in either value resets both, so a valid
        // image count paired with bad text is discarded too.
        RoleAuthInfo.RoleInfo role = RoleAuthInfoUtils.getRoleInfo("FOLLOWADD");
        if (role != null) {
            try {
                imageNum = Integer.valueOf(role.MinImageCount);
                textNum = Integer.valueOf(role.MinTextLength);

            } catch (Exception e) {
                imageNum = 6;
                textNum = 20;
            }
        }
    }

    /**
     * Registering this activity as the click listener sends the clicks to the onClick switch
     * below.
     */
    private void initListener() {
        rl_time_measure.setOnClickListener(this);
        rl_time_remind.setOnClickListener(this);

        addfollow_sure.setOnClickListener(this);
        addfollow_phote.setOnClickListener(this);
        addfollow_camera.setOnClickListener(this);
        rank_ll_orderclick.setOnClickListener(this);
        ll_station.setOnClickListener(this);
        addEDLisenter();

        // Leaving with unsaved input (see isSame) asks for confirmation; with no input, the back
        // button finishes immediately.
        baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSame()) {
                    builder.setTitle("提示").setMessage("是否放弃本次添加").setPositiveButton("是", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }

                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).show();
                } else {
                    finish();
                }
            }
        });

        addfollow_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected stage again clears the selection. Example as a usertype "1"
                // user: tapping index 2 when its ifAdd is "1" shows the measurement section and
                // sets followStageId to listId[2]; tapping index 2 again sets followStageId to -1
                // but leaves the section's visibility and isAdd as they were.
                if (adapter.select != position) {//点击项与上次点击项不同
                    if (listIfAdd.get(position).equals("1") && userInfo.usertype.equals("1")) {//增加量房时间
                        ll_liangfang_information.setVisibility(View.VISIBLE);
                        isAdd = 1;
                    } else {
                        isAdd = 2;
                        ll_liangfang_information.setVisibility(View.GONE);
                    }
                    adapter.select = position;
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                } else {
                    adapter.select = -1;
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                }
                // Keeps isClick and followStageId consistent with the highlighted item after both
                // select and deselect.
                isClick = adapter.select;
                if (isClick != -1) {
                    followStageId = listId.get(position);
                } else {
                    followStageId = -1;
                }
            }
        });

    }

    /**
     * Returns true when any input exists: non-empty text, a chosen stage or at least one uploaded
     * picture.
     */
    public boolean isSame() {
        if (!StringUtils.isNullOrEmpty(Content) || isClick != -1 || allPic.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private void addEDLisenter() {
        addfollow_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Content keeps the text exactly as typed, without trimming. The counter shows the
                // raw length, while the button check uses the length after delSpan, so the two
                // numbers can differ.
                String trim = s.toString();
                Content = trim;
                int length = trim.length();
                addfollow_inputNum.setText(length + "/" + MAX_LENGTH);
                int textLength = StringUtils.isNullOrEmpty(Content) ? 0 : SFRegexes.delSpan(Content).length();
                int picCount = (allPic != null) ? allPic.size() : 0;
                checkBtnStatus(textLength, picCount, addfollow_sure);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 添加跟进信息
     */
    public void getAddFollowInfo() {
        // Shows the loading state, then asks for the stage list; Type is "1" when
        // identityTypeVosId is "8" and "-1" otherwise.
        onPageLoadBefore();
        HashMap<String, String> paris = new HashMap<String, String>();
        paris.put("OrderId", orderid);
        if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
            paris.put("Type", "1");
        } else {
            paris.put("Type", "-1");
        }

        mHttpApi.get(paramFactory("v3.7", true, "FollowStateList", paris, true), new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                onPageLoadError();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                // An empty response, a failed parse or a missing stage list each switch to the
                // error view, whose retry area calls this method again.
                if (!StringUtils.isNullOrEmpty(t)) {
                    UtilsLog.i("数据", "跟进列表" + t.toString());
                    GenjinstageInfo Info = JsonUtils.getJson(t, GenjinstageInfo.class);
                    if (Info != null) {
                        if (Info.genjinstagelist != null) {
                            List<GenjinstageInfo.Genjinstage> list = Info.genjinstagelist;
                            // stageid must be numeric text, because Integer.valueOf throws on
                            // anything else; the stages are appended in server order.
                            for (int i = 0; i < list.size(); i++) {
                                listName.add(list.get(i).stagename);
                                listId.add(Integer.valueOf(list.get(i).stageid));
                                listIfAdd.add(list.get(i).ifAdd);
                            }
                            adapter.notifyDataSetChanged();
                            onPageLoadSuccess();//该数据界面显示
                        } else {
                            onPageLoadError();
                        }
                    } else {
                        onPageLoadError();//解析json失败
                    }
                } else {
                    onPageLoadError();//返回为空
                }
            }

        }, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The nine-photo limit is counted from potoAllList, which holds only uploaded photos,
            // so a batch still uploading is not counted yet.
            case R.id.addfollow_camera:
                if (potoAllList != null && potoAllList.size() < 9) {
                    tempFile = AlbumAndComera.getTempPath();
                    if (tempFile != null) {
                        startActivityForResult(IntentUtils.createShotIntent(tempFile), 101);
                    } else {
                        Utils.toast(mContext, "sd卡不可用");
                    }
                } else {
                    Utils.toast(mContext, "图片不能超过9张");
                }
                break;
            case R.id.rl_time_measure:
                state = 1;
                // Accepts only a time later than now, where comparToDate returning 1 means its
                // first argument is later; the picker stays open on rejection.
                pickWindow = new PickWindow(AddFollowUpActivity.this, new PickWindow.PickListener() {
                    public void confirmClick(String date) {
                        SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        String strDate = formats.format(curDate);
                        if (StringUtils.comparToDate(date, strDate) == 1) {
                            tv_time_measure.setText(date);
                            testDate = date;
                            pickWindow.dismiss();
                        } else {
                            Utils.toast(AddFollowUpActivity.this, "选择时间不能小于当前时间");
                        }
                    }
                });
                pickWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rl_time_remind:
                state = 2;
                // The reminder needs a measurement time first; this check reads the displayed
                // text, not testDate.
                if (StringUtils.isNullOrEmpty(tv_time_measure.getText().toString().trim())) {
                    Utils.toast(this, "请先选择量房时间");
                    return;
                }
                pickWindow = new PickWindow(AddFollowUpActivity.this, new PickWindow.PickListener() {
                    public void confirmClick(String date) {

                        SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        String strDate = formats.format(curDate);
                        int result1 = StringUtils.comparToDate(date, strDate);
                        // Example: with the measurement at 15:00, a reminder at 14:00 gives
                        // result2 == 1 and is accepted, while 15:00 or later is rejected.
                        int result2 = StringUtils.comparToDate(tv_time_measure.getText().toString().trim(), date);
                        if (result1 == 1) {//大于当前时间
                            if (result2 == 1) {
                                tv_time_remind.setText(date);
                                remindDate = date;
                                pickWindow.dismiss();
                            } else {
                                Utils.toast(AddFollowUpActivity.this, "提醒时间不能大于或等于量房时间");
                            }
                        } else {
                            Utils.toast(AddFollowUpActivity.this, "提醒时间不能小于当前时间");
                        }
                    }
                });
                pickWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.addfollow_phote:
                if (potoAllList != null && potoAllList.size() < 9) {
                    Intent intent = new Intent(mContext, com.solvivo.jc.activity.ShowPhotoActivity.class);
                    // Tells the album how many more photos fit. Example: with 4 photos shown,
                    // count is 9 − 4 = 5.
                    int leastNum = (potoAllList != null && potoAllList.size() > 0) ? potoAllList.size() : 0;
                    intent.putExtra("count", 9 - leastNum);
                    startActivityForResult(intent, 102);
                } else {
                    Utils.toast(mContext, "图片不能超过9张");
                }
                break;
            case R.id.ll_station:
                // A manual refresh that restarts location; the result replaces this placeholder
                // through locationSuccess or locationError.
                addfollow_station.setText("正在获取位置信息...");
                mApp.getLocation().stopLocation();
                mApp.getLocation().setLocationListener(this);
                mApp.getLocation().startLocation();
                break;
            case R.id.addfollow_sure://添加跟进按钮
                // The checks run in this order, and the first failure shows its message and stops.
                // When textNum is 0, empty text passes both text checks.
                if (followStageId == -1) {
                    Utils.toast(mContext, "请选择跟进状态");
                } else if (StringUtils.isNullOrEmpty(Content) && textNum != 0) {//内容为空
                    Utils.toast(mContext, "内容不得少于" + textNum + "个字");
                } else if (!StringUtils.isNullOrEmpty(Content) && SFRegexes.delSpan(Content).length() < textNum) {//内容少于最少字数
                    Utils.toast(mContext, "内容不得少于" + textNum + "个字");
                } else if (allPic != null && allPic.size() < imageNum) {//图片少于最少张数
                    Utils.toast(mContext, "图片不得少于" + imageNum + "张");
                } else if (!StringUtils.isNullOrEmpty(testDate) && !StringUtils.isNullOrEmpty(remindDate) && StringUtils.comparToDate(testDate, remindDate) != 1) {
                    Utils.toast(mContext, "提醒时间不能大于或等于量房时间");//提醒时间不早于量房时间
                } else {
                    // knowcurrent values 1 to 4 count as 4S users.
                    final boolean is4S = (userInfo.knowcurrent > 0 && userInfo.knowcurrent < 5) ? true : false;
                    UtilsLog.i("数据", "是否是4s身份:" + is4S);
                    // Routing: knowcurrent 5 posts AddOrderFollow v4.4, and only when zxbSign is
                    // "0" or "1", with "1" first copying serviceCompanyId into strCompanyIds.
                    // Sellers (knowcurrent 0 with usertype "1") and 4S users post AddSellerFollow.
                    // Everyone else posts AddOrderFollow v3.7.
                    if (userInfo.knowcurrent == 5) {
                        if (zxbSign.equals("0")) {
                            AddFollowUpSubmit("v4.4");
                        } else if (zxbSign.equals("1")) {
                            strCompanyIds = serviceCompanyId;
                            UtilsLog.i("数据", "已签约的公司id:" + strCompanyIds);
                            AddFollowUpSubmit("v4.4");
                        }
                    } else if ((userInfo.knowcurrent == 0 && userInfo.usertype.equals("1")) || is4S) {
                        addSellerFollow();
                    } else {
                        AddFollowUpSubmit("v3.7");
                    }
                }
                break;
            case R.id.rank_ll_orderclick: //重新加载的 LinearLayout
                // Retry target shown by onPageLoadError; it reloads the stage list.
                getAddFollowInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 101:// 拍照之后
                // The batch list is cleared, so only the new picture is
                // uploaded; results come back through UpFinish.
                if (resultCode == RESULT_OK) {
                    potoAllListdefault.clear();
                    // ImagePath takes the compressed copy for upload, while uri keeps the original
                    // tempFile, which getImageAdapter displays for Type 1 entries.
                    String imagePath = AlbumAndComera.compressBitmap(tempFile);
                    PictureImageInfo info = new PictureImageInfo();
                    info.ImagePath = imagePath;
                    info.Type = 1;
                    info.uri = Uri.fromFile(tempFile);
                    if (info != null) {
                        potoAllListdefault.add(info);
                    }
                    Uploand = new UploadPicUtils(mContext, potoAllListdefault);
                    Uploand.UpStart();
                }
                break;

            case 102://相册之后
                // Any result code is handled as long as the returned intent carries a non-empty
                // "paths" list. Type 2 entries are later shown as thumbnails decoded from
                // ImagePath.
                if (data != null) {
                    ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("paths");
                    if (stringArrayListExtra != null && stringArrayListExtra.size() > 0) {
                        potoAllListdefault.clear();
                        for (int i = 0; i < stringArrayListExtra.size(); i++) {
                            String string = stringArrayListExtra.get(i);
                            PictureImageInfo info = new PictureImageInfo();
                            info.ImagePath = string;
                            info.Type = 2;
                            info.uri = Uri.parse(string);
                            potoAllListdefault.add(info);
                        }
                        Uploand = new UploadPicUtils(mContext, potoAllListdefault);
                        Uploand.UpStart();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Copies GPSInfoProvider's static coordinates into latitude and longitude, the fields
     * GetBusinesAsyncTask reads, then starts that task.
     */
    private void getLacation() {
        new GPSInfoProvider(this);
        latitude = GPSInfoProvider.latitude;
        longitude = GPSInfoProvider.longitude;
        new GetBusinesAsyncTask().execute();
    }

    /**
     * 获取文件大小（KB）
     */
    private long getSize(String path) {
        // Integer kilobytes, rounded down: 1536 bytes gives 1, and a missing file has length 0,
        // which gives 0.
        File picfile = new File(path);
        return picfile.length() / 1024;
    }

    private void getpics(List<UploadSitePicture> allPic) {
        // With no pictures, picurls is null, the same as before any upload.
        picurls = null;
        if (allPic.size() > 0) {
            // Example: URLs a and b build "a,b," and the substring drops the trailing comma,
            // giving "a,b".
            picurls = "";
            for (UploadSitePicture usp : allPic) {
                picurls += usp.picurl + ",";
            }
            picurls = picurls.substring(0, picurls.length() - 1);
        }
    }

    /**
     * 定位回调
     */
    @Override
    public void locationSuccess(LocationInfo locationInfo) {
        // An empty description only shows the red failure text and leaves the earlier PosX, PosY
        // and Postion unchanged.
        if (!StringUtils.isNullOrEmpty(locationInfo.getLocationDesc())) {
            PosX = locationInfo.getLatitude();
            PosY = locationInfo.getLongitude();
            Postion = locationInfo.getLocationDesc();
            addfollow_station.setText(locationInfo.getLocationDesc());
        } else {
            addfollow_station.setText(sp);
        }
    }

    @Override
    public void locationError() {
        addfollow_station.setText(sp);
    }

    /**
     * 添加跟进接口
     */
    public void AddFollowUpSubmit(String version) {
        // version selects the API version for AddOrderFollow. PosX and PosY are sent as "0.0" when
        // no location arrived, and Postion may be null.
        showDialogTJ = Utils.showProcessDialog(mContext, "正在提交...");
        getpics(allPic);
        HashMap<String, String> paris = new HashMap<String, String>();
        paris.put("OrderId", orderid);
        paris.put("followStageId", followStageId + "");
        paris.put("Content", SFRegexes.delSpan(Content));
        paris.put("pics", picurls);
        paris.put("opusername", mApp.getUserInfo().getPassportUserName());
        paris.put("Postion", Postion);
        paris.put("PosX", PosX + "");
        paris.put("PosY", PosY + "");
        paris.put("FollowType", "0");
        paris.put("SourceId", "0");

        mHttpApi.post(paramFactory(version, false, "AddOrderFollow", paris, true), new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showDialogTJ.dismiss();
                Utils.toast(mContext, "网络连接失败，请检查网络设置后重试");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!StringUtils.isNullOrEmpty(t)) {
                    RequestResult bean = JsonUtils.getJson(t, RequestResult.class);
                    if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
                        // On issuccess "1", a non-empty errormessage is shown instead of the
                        // default toast, and the screen finishes either way; any other result
                        // keeps the screen open so the user can resubmit.
                        if (bean.issuccess.equals("1")) {
                            // 成功
                            if (!StringUtils.isNullOrEmpty(bean.errormessage)) {
                                showDialogTJ.dismiss();
                                Utils.toast(mContext, bean.errormessage);
                            } else {
                                showDialogTJ.dismiss();
                                Utils.toast(mContext, "添加成功");
                            }
                            finish();
                        } else {
                            showDialogTJ.dismiss();
                            Utils.toast(mContext, bean.errormessage);
                        }
                    } else {
                        showDialogTJ.dismiss();
                        Utils.toast(mContext, "网络连接异常！");
                    }

                } else {
                    showDialogTJ.dismiss();
                    Utils.toast(mContext, "网络异常，请稍后重试");
                }
            }

        }, 0);
    }

    /**
     * 添加卖家跟进接口
     */
    public void addSellerFollow() {
        // Differs from AddFollowUpSubmit: it always posts v4.4 AddSellerFollow, sends the two
        // chosen times, uses soufunname as opusername and adds the company fields.
        showDialogTJ = Utils.showProcessDialog(mContext, "正在提交...");
        getpics(allPic);
        HashMap<String, String> paris = new HashMap<String, String>();
        paris.put("OrderId", orderid);
        paris.put("followStageId", followStageId + "");
        if (!StringUtils.isNullOrEmpty(testDate)) {
            paris.put("FollowStr", testDate);
        }
        if (!StringUtils.isNullOrEmpty(remindDate)) {
            paris.put("SetTime", remindDate);
        }
        // Example: content "ok" with both times set becomes "ok\n量房时间：<measure>\n提醒时间：<remind>";
        // with neither time set, only the delSpan text is sent.
        if (!StringUtils.isNullOrEmpty(testDate) && !StringUtils.isNullOrEmpty(remindDate)) {
            paris.put("Content", SFRegexes.delSpan(Content) + "\n量房时间：" + testDate + "\n提醒时间：" + remindDate);
        } else if (!StringUtils.isNullOrEmpty(testDate) && StringUtils.isNullOrEmpty(remindDate)) {
            paris.put("Content", SFRegexes.delSpan(Content) + "\n量房时间：" + testDate);
        } else if (StringUtils.isNullOrEmpty(testDate) && !StringUtils.isNullOrEmpty(remindDate)) {
            paris.put("Content", SFRegexes.delSpan(Content) + "\n提醒时间：" + remindDate);
        } else {
            paris.put("Content", SFRegexes.delSpan(Content));
        }
        paris.put("pics", picurls);
        paris.put("opusername", mApp.getUserInfo().soufunname);
        paris.put("Postion", Postion);
        paris.put("PosX", PosX + "");
        paris.put("PosY", PosY + "");
        paris.put("FollowType", "0");
        paris.put("SourceId", "0");

        // knowcurrent 0 sends CompanyType "0" with the user's companyid, and others send "1" with
        // is4s_companyid; ServiceCompanyID is left out when that id is empty.
        if (userInfo.knowcurrent == 0) {
            paris.put("CompanyType", "0");
            if (!StringUtils.isNullOrEmpty(userInfo.companyid)) {
                paris.put("ServiceCompanyID", userInfo.companyid);
                UtilsLog.i("数据", "公司id" + userInfo.companyid);
            }
        } else {
            paris.put("CompanyType", "1");
            if (!StringUtils.isNullOrEmpty(userInfo.is4s_companyid)) {
                paris.put("ServiceCompanyID", userInfo.is4s_companyid);
                UtilsLog.i("数据", "4s公司id" + userInfo.is4s_companyid);
            }
        }

        mHttpApi.post(paramFactory("v4.4", false, "AddSellerFollow", paris, true), new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showDialogTJ.dismiss();
                Utils.toast(mContext, "网络连接失败，请检查网络设置后重试");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!StringUtils.isNullOrEmpty(t)) {
                    UtilsLog.i("数据", t.toString());
                    RequestResult bean = JsonUtils.getJson(t, RequestResult.class);
                    if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
                        // Only success finishes the screen; on failure, a fallback message
                        // replaces an empty errormessage.
                        if (bean.issuccess.equals("1")) {
                            // 成功
                            showDialogTJ.dismiss();
                            Utils.toast(mContext, "添加成功");
                            finish();
                        } else {
                            showDialogTJ.dismiss();
                            if (!StringUtils.isNullOrEmpty(bean.errormessage)) {
                                Utils.toast(mContext, bean.errormessage);
                            } else {
                                Utils.toast(mContext, "接口返回的errormessage为null或空");
                            }
                        }
                    } else {
                        showDialogTJ.dismiss();
                        Utils.toast(mContext, "网络连接异常！");
                    }
                } else {
                    showDialogTJ.dismiss();
                    Utils.toast(mContext, "网络异常，请稍后重试");
                }
            }
        }, 0);
    }

    /**
     * 获取公司列表
     */
    public void getCompanyList() {
        // Depends on companyListAdapter, which onCreate creates only for knowcurrent 5 users.
        HashMap<String, String> param = new HashMap<>();
        param.put("OrderId", orderid);
        mHttpApi.get(paramFactory("v4.4", true, "CompanyList", param, true), new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Utils.toast(mContext, "网络连接失败，请检查网络设置后重试");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!StringUtils.isNullOrEmpty(t)) {
                    UtilsLog.i("数据", "装饰公司列表：" + t.toString());
                    CompanyListInfo companyListInfo = JsonUtils.getJson(t, CompanyListInfo.class);
                    if (companyListInfo != null) {
                        if (companyListInfo.issuccess.equals("1")) {
                            // The field now refers to the server's list, and the adapter reads the
                            // field directly, so the new rows show after notify; every company
                            // starts out checked.
                            companyList = companyListInfo.companyList;
                            if (companyList.size() > 0) {
                                for (int i = 0; i < companyList.size(); i++) {
                                    companyList.get(i).isSelected = true;
                                }
                            } else {
                                ll_company_list.setVisibility(View.GONE);
                            }
                            companyListAdapter.notifyDataSetChanged();
                        } else {
                            Utils.toast(mContext, companyListInfo.errormessage);
                        }
                    }
                } else {
                    Utils.toast(mContext, "网络异常，请稍后重试");
                }
            }
        }, 0);
    }


    /**
     * The content is hidden and the container shows only the progress spinner until the stage list
     * request ends.
     */
    protected void onPageLoadBefore() {
        sv.setVisibility(View.GONE);
        rank_rl_constructionorder.setVisibility(View.GONE);
        rank_ll_orderclick.setVisibility(View.GONE);
        rank_progress.setVisibility(View.VISIBLE);
        rank_rl_orderContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 显示这个页面
     */
    protected void onPageLoadSuccess() {
        // Shows the form itself and hides the container with its spinner and retry area.
        sv.setVisibility(View.VISIBLE);
        rank_rl_constructionorder.setVisibility(View.GONE);
        rank_ll_orderclick.setVisibility(View.GONE);
        rank_rl_orderContainer.setVisibility(View.GONE);
        rank_progress.setVisibility(View.GONE);
    }

    /**
     * Hides the form and shows the retry area, whose click reloads the stage list.
     */
    protected void onPageLoadError() {
        sv.setVisibility(View.GONE);
        rank_rl_constructionorder.setVisibility(View.GONE);
        rank_rl_orderContainer.setVisibility(View.VISIBLE);
        rank_ll_orderclick.setVisibility(View.VISIBLE);
        rank_progress.setVisibility(View.GONE);
    }

    /**
     * Shows rank_rl_constructionorder alone, with the form, spinner and retry area hidden.
     */
    protected void onPageLoadNull() {
        sv.setVisibility(View.GONE);
        rank_rl_constructionorder.setVisibility(View.VISIBLE);
        rank_rl_orderContainer.setVisibility(View.GONE);
        rank_ll_orderclick.setVisibility(View.GONE);
        rank_progress.setVisibility(View.GONE);
    }

    @Override
    public void UpFinish(List<PictureImageInfo> mLocalPic, List<UploadSitePicture> mNetPic) {
        // noPicCount is the fallback photo count used only if allPic were null.
        int noPicCount = 0;
        // A missing or empty result adds nothing, and onPageLoadSuccess keeps the form visible.
        if (mNetPic == null || mNetPic.size() == 0) {
            onPageLoadSuccess();
            Utils.toast(mContext, "网络连接异常，请稍后重试");
        } else {
            // Both lists grow together, so positions stay aligned for deletion; this relies on
            // mLocalPic and mNetPic having the same length and order.
            allPic.addAll(mNetPic);
            potoAllList.addAll(mLocalPic);
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < mNetPic.size(); i++) {
                if (i == 0) {
                    result.append(mNetPic.get(i).picurl);
                } else {
                    result.append("," + mNetPic.get(i).picurl);
                }
            }
            // This holds only the current batch's URLs; getpics rebuilds the full list from allPic
            // at submit.
            picurls = result.toString();
        }

        // The strip width and the button state are refreshed after every batch, including a failed
        // one.
        setGridView();
        imageAdapter.notifyDataSetChanged();
        int textLength = StringUtils.isNullOrEmpty(Content) ? 0 : SFRegexes.delSpan(Content).length();
        int picCount = (allPic != null) ? allPic.size() : noPicCount;
        checkBtnStatus(textLength, picCount, addfollow_sure);
    }

    /**
     * 选择图片回传之后再上传的数据
     */
    private class UploadPicTask extends AsyncTask<Void, Void, List<UploadSitePicture>> {

        /**
         * Created and shown in the constructor; onPreExecute shows it again before the work
         * starts.
         */
        Dialog showDialog;

        public UploadPicTask() {
            showDialog = Utils.showProcessDialog(mContext, "正在提交...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog.show();
        }

        @Override
        protected List<UploadSitePicture> doInBackground(Void... params) {
            // Uploads each picture in the current batch on the background thread and appends each
            // success to allPic, potoAllList and photolist.
            try {
                for (int i = 0; i < potoAllListdefault.size(); i++) {
                    PictureImageInfo pic = potoAllListdefault.get(i);
                    UtilsLog.i("----图片的路径--", pic.ImagePath);
                    long size = getSize(pic.ImagePath);
                    UtilsLog.i("----图片的大小--", size + "");
                    String url;
                    // Files over 500 KB go through the compressing upload; for example, 800 KB
                    // uses uploadCompressImage and 300 KB uses uploadFilen.
                    if (size > 500) {
                        url = AgentApi.uploadCompressImage(pic.ImagePath);
                    } else {
                        url = AgentApi.uploadFilen(pic.ImagePath);
                    }

                    if (!StringUtils.isNullOrEmpty(url)) {
                        // Only a returned URL beginning with "http" counts as an upload; anything
                        // else shows a per-picture failure using a 1-based index.
                        if ("http".equals(url.substring(0, 4))) {
                            UploadSitePicture usp = new UploadSitePicture();
                            usp.picurl = url;
                            allPic.add(usp);
                            potoAllList.add(pic);
                            photolist.add(url);
                        } else {
                            Utils.toast(AddFollowUpActivity.this, "第" + (i + 1) + "张上传失败！");
                        }
                    } else {
                        Utils.toast(AddFollowUpActivity.this, "添加图片失败，检查网络！");
                    }
                }
            } catch (Exception ex) {

            }
            return allPic;
        }

        @Override
        protected void onPostExecute(List<UploadSitePicture> result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while the activity is not finishing, and the batch is
            // cleared so it is not uploaded again.
            if (AddFollowUpActivity.this != null && !AddFollowUpActivity.this.isFinishing()) {
                showDialog.dismiss();
            }
            potoAllListdefault.clear();

            if (result != null) {
                setGridView();
                imageAdapter.notifyDataSetChanged();
            } else {
                Utils.toast(AddFollowUpActivity.this, "网络有问题，请重新上传！");
            }
        }

    }

    /**
     * 联网获取定位
     */
    class GetBusinesAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Progress dialog shown for the duration of the reverse-geocode request.
         */
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = Utils.showProcessDialog(mContext, "正在获取定位...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Builds a geocoder request asking for XML output; result stays null when the request
            // throws.
            String result = null;
            Map<String, String> map = new HashMap<String, String>();
            map.put("messagename", "geocoder");
            map.put("output", "xml");
            map.put("key", "YOUR_GEOCODER_KEY");
            // Puts the smaller coordinate first: latitude 31.2 and longitude 121.5 give
            // "31.2,121.5".
            if (latitude < longitude) {
                map.put("location", latitude + "," + longitude);
            } else {
                map.put("location", longitude + "," + latitude);
            }
            try {
                result = AgentApi.getString(map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    // Reads the "result" element into Geocoder; an empty formatted_address counts
                    // as failure and shows the red text.
                    Geocoder entity = XmlParserManager.getBean(result, "result", Geocoder.class);
                    String location;
                    if (StringUtils.isNullOrEmpty(entity.formatted_address)) {
                        location = "定位失败！";
                    } else {
                        location = entity.formatted_address;
                    }
                    if (location.equals("定位失败！")) {
                        addfollow_station.setText(sp);
                        dialog.dismiss();
                    } else {
                        addfollow_station.setText(location);
                        dialog.dismiss();
                    }
                    // Stores the address URL-encoded in gb2312; a parse or encoding exception goes
                    // to the catch, which still dismisses the dialog.
                    locationnew = URLEncoder.encode(location.trim(), "gb2312");
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            } else {
                addfollow_station.setText(sp);
                dialog.dismiss();
            }
        }
    }

    /**
     * 图片展示适配器
     */
    class getImageAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public getImageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Rows come straight from potoAllList, so a notify after any change to that list
            // redraws the strip.
            return potoAllList.size();
        }

        @Override
        public Object getItem(int position) {
            return potoAllList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.nodeacceptance_item, null);
                holder.iv_sitephoto = (ImageView) convertView.findViewById(R.id.iv_sitephoto);
                holder.iv_sitephoto_delete = (ImageView) convertView.findViewById(R.id.iv_sitephoto_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PictureImageInfo info = potoAllList.get(position);

            // Type 1 (camera) shows the original file by URI, stretched to fit; Type 2 (album)
            // decodes a 100 × 100 thumbnail from ImagePath.
            if (info != null && info.Type == 1) {
                holder.iv_sitephoto.setImageURI(info.uri);
                holder.iv_sitephoto.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            if (info.Type == 2) {
                holder.iv_sitephoto.setImageBitmap(ImageUtils.extractThumbnail(ImageUtils.fitSizeImg(info.ImagePath), 100, 100));
            }

            // Removes the same position from both lists, which keeps the two aligned. Example:
            // deleting index 1 of 3 leaves 2 entries in each, and the width, button state and rows
            // are then refreshed.
            holder.iv_sitephoto_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    potoAllList.remove(position);
                    allPic.remove(position);
                    int textLength = StringUtils.isNullOrEmpty(Content) ? 0 : SFRegexes.delSpan(Content).length();
                    int picCount = (allPic != null) ? allPic.size() : 0;
                    checkBtnStatus(textLength, picCount, addfollow_sure);
                    setGridView();
                    imageAdapter.notifyDataSetChanged();

                }
            });

            return convertView;
        }

        class ViewHolder {
            private ImageView iv_sitephoto, iv_sitephoto_delete;
        }

    }

    /**
     * gridView适配器
     */
    class AddFollowAdapter extends BaseAdapter {
        private Context context;
        private List<String> mlist;
        private List<Integer> mlist_id;
        /**
         * -1 means nothing is highlighted; the activity's item click listener sets this field
         * directly and then notifies.
         */
        private int select;
        private LayoutInflater inflater;

        public AddFollowAdapter(Context context, List<String> mlist, List<Integer> mlist_id, int select) {
            this.context = context;
            this.mlist = mlist;
            this.mlist_id = mlist_id;
            this.select = select;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.acceptance_item, null);
                holder.screen_btn = (TextView) convertView.findViewById(R.id.screen_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.screen_btn.setText(mlist.get(position));
            // The selected stage gets blue text on the followup_on background, and the others get
            // black text on followup_off.
            if (select == position) {
                holder.screen_btn.setTextColor(Color.parseColor("#4b95f2"));
                holder.screen_btn.setBackgroundResource(R.drawable.followup_on);
            } else {
                holder.screen_btn.setTextColor(Color.parseColor("#000000"));
                holder.screen_btn.setBackgroundResource(R.drawable.followup_off);
            }

            return convertView;
        }

        class ViewHolder {
            TextView screen_btn;
        }
    }

    public class CompanyListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;

        public CompanyListAdapter(Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Row count equals companyList's size, which is 0 while the list is empty.
            return companyList.size() == 0 ? 0 : companyList.size();
        }

        @Override
        public Object getItem(int position) {
            return companyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_company_list, null);
                holder.item_company_name = (TextView) convertView.findViewById(R.id.item_company_name);
                holder.cb_company_select = (CheckBox) convertView.findViewById(R.id.cb_company_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item_company_name.setText(companyList.get(position).companyName);
            // setChecked during binding does not trigger the OnClickListener, which fires only on
            // user clicks, so binding never writes back to the model.
            holder.cb_company_select.setChecked(companyList.get(position).isSelected);
            holder.cb_company_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox's new state is copied into isSelected, and the list is
                    // refreshed so recycled rows rebind from the model.
                    if (((CheckBox) v).isChecked()) {
                        companyList.get(position).isSelected = true;
                        companyListAdapter.notifyDataSetChanged();
                        companyListAdapter.notifyDataSetInvalidated();
                    } else {
                        companyList.get(position).isSelected = false;
                        companyListAdapter.notifyDataSetChanged();
                        companyListAdapter.notifyDataSetInvalidated();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView item_company_name;
            CheckBox cb_company_select;
        }
    }

}
