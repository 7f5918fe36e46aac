/*
 * Displays one order, identified by the "orderid" extra, and lets the user cancel it, pay for it,
 * download its contract documents and browse a day-by-day plan for each city and place. onCreate
 * starts several AsyncTasks that run independently. One stores the server clock in serverTime, one
 * loads the order and hands it to setDisplay, and one loads the audit state and the document list.
 * Another loads the cities and chains to the places of the first city, then to the calendar of the
 * first place. All of these tasks share the single dialog field: a task creates a progress dialog
 * only when none exists, and the step that ends a chain dismisses it and clears the field.
 * setDisplay reads serverTime to choose the bottom buttons and also builds cListTemp, the fallback
 * month that GetADCalenderAsy shows when the server returns no plan.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.hc.OrderPaymentActivity;
import com.pelmetro.homecloud.adapter.BaseListAdapter;
import com.pelmetro.homecloud.entity.ADCalenderDetailsEntity;
import com.pelmetro.homecloud.entity.ADCalenderEntity;
import com.pelmetro.homecloud.entity.ADCityDetailsEntity;
import com.pelmetro.homecloud.entity.ADCityEntity;
import com.pelmetro.homecloud.entity.ADPlaceDetailsEntity;
import com.pelmetro.homecloud.entity.ADPlaceEntity;
import com.pelmetro.homecloud.entity.AuditStatusEntity;
import com.pelmetro.homecloud.entity.AuditStatusItemEntity;
import com.pelmetro.homecloud.entity.AuthResultEntity;
import com.pelmetro.homecloud.entity.NewCancelEntity;
import com.pelmetro.homecloud.entity.OrderDetailsEntity;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.HorizontalListView;
import com.pelmetro.homecloud.view.MyGridView;
import com.pelmetro.homecloud.view.MyListView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Relies on MainActivity for setView, setTitle, mApp, mContext, startActivityForAnima and the
 * header back hook that is overridden below.
 */
public class ADOrderDetailsActivity extends MainActivity {

    /**
     * One progress dialog shared by every task in this activity. A task creates it only while this
     * is null, so whichever step finishes a loading chain must dismiss it and set it back to null;
     * otherwise the next chain shows no dialog.
     */
    private Dialog dialog;

    private RelativeLayout rl_ad_main;
    private ScrollView scrollview;
    private TextView tv_ad_purchase;
    private TextView tv_ad_project;
    private TextView tv_ad_ordertime;
    private TextView tv_ad_servicetime;
    private TextView tv_ad_price;

    private LinearLayout ll_ad_contract;
    private LinearLayout ll_ad_contract_download;
    private TextView tv_ad_material;
    private LinearLayout ll_ad_material_content;
    private TextView tv_ad_material_content;
    private MyGridView gridview_contract;
    private MyGridAdapter gridAdapter;
    /**
     * Documents listed in the contract grid. GetAuditStatusAsy fills this list, and gridAdapter
     * holds the same object.
     */
    private List<AuditStatusItemEntity> gridList = new ArrayList<>();

    private RelativeLayout rl_hlistview;
    private HorizontalListView hlistview;
    private MyHListAdapter hListAdapter;
    /**
     * Places of the selected city, shown in the horizontal strip. hListAdapter holds this same
     * list object, so it is cleared and refilled in place rather than replaced.
     */
    private List<ADPlaceEntity> hList = new ArrayList<>();

    private MyListView listview_calender;
    private MyCalenderAdapter calenderAdapter;
    /**
     * Months shown by the calendar list; GetADCalenderAsy clears and refills it in place.
     */
    private ArrayList<ADCalenderEntity> cList = new ArrayList<>();
    /**
     * Single-month fallback built from the service start date in setDisplay. It stays empty until
     * the order details have arrived.
     */
    private ArrayList<ADCalenderEntity> cListTemp = new ArrayList<>();

    private LinearLayout ll_ad_place;
    private LinearLayout ll_ad_change_city;
    private TextView tv_ad_change_city;
    /**
     * Cities returned by GetADCityAsy. The whole list is passed to ADChangeCityActivity as a
     * serializable extra.
     */
    private ArrayList<ADCityEntity> cityList = new ArrayList<>();
    /**
     * City picked in ADChangeCityActivity, or the first city from the server before any pick.
     */
    private String backCityId = "";
    private String backCityName = "";
    /**
     * Set once the user taps a place, so every later calendar load shows a progress dialog; the
     * first automatic load does not set it.
     */
    private boolean isPlaceCity;

    private LinearLayout ll_ad_bottom;
    private View view_ad_order;
    private TextView tv_ad_modify_order;
    private TextView tv_ad_sure_order;
    /**
     * Set after a successful cancel, so the details reload that follows shows and then dismisses a
     * progress dialog. The first load runs without one.
     */
    private boolean isCancel;
    /**
     * Chosen by setDisplay. When true, the right-hand button only shows a toast; when false, it
     * opens payment.
     */
    private boolean isUpdateState;
    /**
     * Value of the "from" extra, 0 when absent. The value 111 makes back navigation simply finish;
     * any other value reopens OrderManagementActivity first.
     */
    private int from;

    private LinearLayout ll_none;
    private ImageView iv_none;
    private TextView tv_none;

    private String orderid = "";
    private String category = "";
    private String producttype = "";
    /**
     * Service length in 30-day months from computingTime, passed to the payment screen.
     */
    private int months;

    /**
     * Server clock text from GetDateTimeAsy. setBottom compares the service dates against it, and
     * it stays empty if that request fails or has not returned yet.
     */
    private String serverTime = "";

    /**
     * Amount parsed from the order and passed to payment; 0 when the server sends none.
     */
    private double price;
    /**
     * Latest details request, kept so that a reload can cancel one that is still running.
     */
    private GetOrderDetailsAsy detailsAsy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_ad_order_details, true);
        initData();
        initView();
        registerlistener();
        // These requests run in parallel, so their results can arrive in any order. setDisplay
        // uses serverTime only if GetDateTimeAsy has already finished.
        new GetDateTimeAsy().execute();
        getInformation();
        new GetAuditStatusAsy().execute();
        new GetADCityAsy().execute();
        new GetDateTimeAsy().execute();
    }

    private void initData() {
        // A missing "from" extra defaults to 0, which takes the OrderManagementActivity branch
        // when the user goes back.
        orderid = getIntent().getStringExtra("orderid");
        from = getIntent().getIntExtra("from", 0);
    }

    private void initView() {
        setTitle("\u8ba2\u5355\u8be6\u60c5");
        rl_ad_main = (RelativeLayout) findViewById(R.id.rl_ad_main);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        tv_ad_purchase = (TextView) findViewById(R.id.tv_ad_purchase);
        // Focus goes to the top text and the embedded lists below are made non-focusable. This
        // keeps the scroll view from jumping to a list when the list takes focus.
        tv_ad_purchase.setFocusable(true);
        tv_ad_purchase.setFocusableInTouchMode(true);
        tv_ad_purchase.requestFocus();
        tv_ad_project = (TextView) findViewById(R.id.tv_ad_project);
        tv_ad_ordertime = (TextView) findViewById(R.id.tv_ad_ordertime);
        tv_ad_servicetime = (TextView) findViewById(R.id.tv_ad_servicetime);
        tv_ad_price = (TextView) findViewById(R.id.tv_ad_price);
        ll_ad_contract = (LinearLayout) findViewById(R.id.ll_ad_contract);
        ll_ad_contract_download = (LinearLayout) findViewById(R.id.ll_ad_contract_download);
        tv_ad_material = (TextView) findViewById(R.id.tv_ad_material);
        ll_ad_material_content = (LinearLayout) findViewById(R.id.ll_ad_material_content);
        tv_ad_material_content = (TextView) findViewById(R.id.tv_ad_material_content);
        gridview_contract = (MyGridView) findViewById(R.id.gridview_contract);
        gridview_contract.setFocusable(false);
        gridAdapter = new MyGridAdapter(this, gridList);
        gridview_contract.setAdapter(gridAdapter);

        rl_hlistview = (RelativeLayout) findViewById(R.id.rl_hlistview);
        hlistview = (HorizontalListView) findViewById(R.id.hlistview);
        hlistview.setFocusable(false);
        hListAdapter = new MyHListAdapter(this, hList);
        hlistview.setAdapter(hListAdapter);

        listview_calender = (MyListView) findViewById(R.id.listview_calender);
        listview_calender.setFocusable(false);
        calenderAdapter = new MyCalenderAdapter(cList);
        listview_calender.setAdapter(calenderAdapter);
        setListViewHeightBasedOnChildren(listview_calender);

        ll_ad_place = (LinearLayout) findViewById(R.id.ll_ad_place);
        ll_ad_change_city = (LinearLayout) findViewById(R.id.ll_ad_change_city);
        tv_ad_change_city = (TextView) findViewById(R.id.tv_ad_change_city);
        ll_ad_bottom = (LinearLayout) findViewById(R.id.ll_ad_bottom);
        view_ad_order = findViewById(R.id.view_ad_order);
        // The bottom action bar stays hidden until setDisplay decides which buttons apply.
        ll_ad_bottom.setVisibility(View.GONE);
        view_ad_order.setVisibility(View.GONE);
        tv_ad_modify_order = (TextView) findViewById(R.id.tv_ad_modify_order);
        tv_ad_sure_order = (TextView) findViewById(R.id.tv_ad_sure_order);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        iv_none = (ImageView) findViewById(R.id.iv_none);
        tv_none = (TextView) findViewById(R.id.tv_none);
    }

    private void registerlistener() {
        ll_ad_change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the city picker with the current city name and the full city list. The
                // reply arrives in onActivityResult under request code 10086.
                Intent changeIntent = new Intent(ADOrderDetailsActivity.this, ADChangeCityActivity.class);
                changeIntent.putExtra("city", backCityName);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", cityList);
                changeIntent.putExtra("bundleTemp", bundle);
                startActivityForResult(changeIntent, 10086);
            }
        });

        hlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks the tapped place as selected before its calendar loads. isPlaceCity makes
                // that load, and every later one, show a progress dialog.
                hListAdapter.upPosition(i);
                isPlaceCity = true;
                new GetADCalenderAsy(hList.get(i).getAdplaceId()).execute();
            }
        });
    }

    /**
     * Sets the ListView height to the sum of its item heights and dividers.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, three rows of 100 px with 2 px
        // dividers give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void getInformation() {
        // Cancelling a request that is still running stops its onPostExecute from firing, so an
        // older response cannot overwrite a newer reload.
        if (detailsAsy != null && !detailsAsy.isCancelled()) {
            detailsAsy.cancel(true);
        }
        detailsAsy = new GetOrderDetailsAsy();
        detailsAsy.execute();
    }


    private void getPDFInformation(String name, String position) {
        // Builds the download URL for one contract document and hands it to DownloaderTask.
        // position is the document's cid from the grid, and name is its display name.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("orderid", orderid);
        String endpointSuffix = "";
        // Positions other than "1".."3" leave endpointSuffix empty and request "get" with no endpoint suffix.
        switch (position) {
            // Positions "1" to "3" pick getA1.do to getA3.do. For example, "2" gives a path ending
            // in getA2.do, followed by the signed query from buildUrl.
            case "1":
                endpointSuffix = "A1.do";
                break;
            case "2":
                endpointSuffix = "A2.do";
                break;
            case "3":
                endpointSuffix = "A3.do";
                break;
        }
        String url = "";

        // UtilsLog.isTest picks which default server is used. In both cases a "solvivo.server"
        // system property replaces it.
        if (UtilsLog.isTest) {
            url = System.getProperty("solvivo.server", "http://203.0.113.10:8925") + "/uniformInterfaceJiaJu/KFYAPI/OrderService/get" + endpointSuffix + buildUrl(maps);
        } else {
            url = System.getProperty("solvivo.server", "https://orders.example") + "/uniformInterfaceJiaJu/KFYAPI/OrderService/get" + endpointSuffix + buildUrl(maps);
        }
        // The document name becomes part of the saved file name, so the same document of the same
        // order always maps to one file.
        DownloaderTask task = new DownloaderTask(orderid, name);
        task.execute(url);

    }

    /**
     * Copies the stream into a file under the external storage root. DownloaderTask calls it on
     * its background thread and then checks whether the file exists to learn the outcome.
     */
    public void writeToSDCard(String fileName, InputStream input) {
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File file = android.os.Environment.getExternalStorageDirectory();
            File file2 = new File(file, fileName);
            // Rejects a name whose canonical path leaves the storage root, such as one containing
            // ../.
            if (!isInsideDirectory(file, file2)) {
                Log.i("tag", "Invalid file name.");
                return;
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file2);
                // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                byte[] b = new byte[2048];
                int j = 0;
                while ((j = input.read(b)) != -1) {
                    fos.write(b, 0, j);
                }
                fos.flush();
                fos.close();
                // Clearing fos marks success. The finally block finds it non-null only after an
                // exception, and then closes it and deletes the partial file.
                fos = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    file2.delete();
                }
            }
        } else {
            // Without mounted storage nothing is written, and the caller's existence check turns
            // this into a null result.
            Log.i("tag", "NO SDCard.");
        }

    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test. An IOException counts as outside.
     */
    private boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // A separator is added to the base, so "/base2/x" does not pass for the base "/base".
            // The base itself fails, and only paths strictly below it pass.
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a view intent from a file URI and the type chosen by getMIMEType.
     * FLAG_ACTIVITY_NEW_TASK lets it start outside an activity task.
     */
    public Intent getFileIntent(File file) {
        Uri uri = Uri.fromFile(file);
        String type = getMIMEType(file);
        UtilsLog.i("download", "uri====" + uri);
        UtilsLog.i("download", "type====" + type);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type);
        return intent;
    }

    // MIME type chosen by file extension
    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        UtilsLog.i("download", "fName====" + fName);
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        UtilsLog.i("download", "end====" + end);
        if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
                end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
                end.equals("jpeg") || end.equals("bmp")) {
            type = "image/*";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (end.equals("doc") || end.equals("docx")) {
            type = "application/vnd.ms-word";
        } else {
            type = "*/*";
        }
        return type;
    }

    /**
     * Downloads one PDF in the background and returns the saved file name, or null on failure. On
     * the UI thread it then dismisses the dialog and opens the file in a viewer app.
     */
    private class DownloaderTask extends AsyncTask<String, Void, String> {
        private String orderid;
        private String name;

        public DownloaderTask(String orderid, String name) {
            this.orderid = orderid;
            this.name = name;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            UtilsLog.d("url", url);
            // The file name joins the order id and the document name. For example, order 123 and
            // the name "contract" give 123_contract.pdf. Percent escapes in the name are decoded
            // and + becomes a space.
            String fileName = orderid + "_" + name + ".pdf";
            fileName = java.net.URLDecoder.decode(fileName);
            UtilsLog.i("download", "fileName=" + fileName);

            File file = android.os.Environment.getExternalStorageDirectory();
            File file2 = new File(file, fileName);
            UtilsLog.i("download", "file===" + file2);
            if (!isInsideDirectory(file, file2)) {
                return null;
            }
            // An existing file with the same name is reused without downloading again, so a stale
            // file is opened as if it were fresh.
            if (file2.exists()) {
                UtilsLog.i("download", "The file has already exists.");
                return fileName;
            }
            try {
                // Any network or I/O exception falls through to the catch below and yields null.
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response = client.execute(get);
                // Only HTTP 200 is accepted; any other status returns null without writing a file.
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    HttpEntity entity = response.getEntity();
                    InputStream input = entity.getContent();

                    // writeToSDCard swallows its own I/O errors and deletes a partial file, so a
                    // failed write leaves no file and returns null.
                    writeToSDCard(fileName, input);

                    // The stream is closed here because writeToSDCard only reads from it.
                    input.close();
                    // This existence check is what reports a failed write, since writeToSDCard
                    // returns nothing.
                    if (!file2.exists()) {
                        fileName = null;
                    }
                } else {
                    fileName = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                fileName = null;
            }
            return fileName;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // isFinishing keeps the dialog from being dismissed while the activity is closing.
            if (dialog != null && !isFinishing()) {
                dialog.dismiss();
            }

            // null covers a rejected name, a non-200 status and any I/O failure alike, so they all
            // get the same toast.
            if (result == null) {
                Utils.toast(mContext, "\u8fde\u63a5\u9519\u8bef\uff01\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_LONG);
            } else {
                Utils.toast(mContext, "\u5df2\u4fdd\u5b58\u5230SD\u5361\u3002", Toast.LENGTH_LONG);
                File file = android.os.Environment.getExternalStorageDirectory();
                File file2 = new File(file, result);
                UtilsLog.i("download", "file=" + file2);
                UtilsLog.i("download", "Path=" + file2.getAbsolutePath());
                Intent intent = getFileIntent(file2);
                // startActivity throws ActivityNotFoundException when no installed app can view
                // this type.
                startActivity(intent);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An existing dialog is reused rather than a second one being stacked on top.
            if (dialog == null) {
                dialog = Utils.showProcessDialog(mContext, "\u6b63\u5728\u52a0\u8f7d\u2026\u2026");
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Builds the query string from the non-empty entries and appends its signature.
     */
    public String buildUrl(Map<String, String> hp) {
        StringBuilder sb = new StringBuilder();
        if (hp != null) {
            try {
                // An empty or null map adds nothing, and the method returns an empty string.
                if (hp.size() > 0) {
                    sb.append("?");
                    for (Map.Entry<String, String> entry : hp.entrySet()) {
                        // Null or empty values are dropped, so their keys appear in neither the
                        // URL nor the signature.
                        if (StringUtils.isNullOrEmpty(entry.getValue()))
                            continue;
                        String value = entry.getValue();
                        // Values are percent-encoded as UTF-8; keys are used as they are given.
                        value = URLEncoder.encode(value, "UTF-8");
                        sb.append(entry.getKey())
                                .append("=")
                                .append(value)
                                .append("&");
                    }
                    // Removes the trailing &. If every value was empty, this removes the ? instead
                    // and leaves the builder empty, so no signature is added.
                    sb.deleteCharAt(sb.length() - 1);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The signature covers the query text after ?, in the map's iteration order, with the
            // salt appended. For example, ?orderid=123 is signed over orderid=123 plus the salt
            // and becomes ?orderid=123&wirelesscode= followed by the hash from
            // StringUtils.getMD5Str.
            if (!StringUtils.isNullOrEmpty(sb.toString()) || sb.toString().length() > 0) {
                String signMD5 = sb.toString().substring(1, sb.toString().length());
                signMD5 = StringUtils.getMD5Str(signMD5 + "YOUR_SIGN_SALT");
                sb.append("&wirelesscode=" + signMD5);
            }
        }
        return sb.toString();
    }

    /**
     * Fills the order fields from the details response and sets up the bottom buttons from
     * setBottom. When the product id is empty, it returns early and leaves all views, cListTemp,
     * price and months unchanged.
     */
    private void setDisplay(OrderDetailsEntity.DataBean.OrderInfoVOBean data) {
        if (StringUtils.isNullOrEmpty(data.getProductID())) {
            return;
        }
        switch (data.getProductID()) {
            case "51":
                tv_ad_purchase.setText("\u5929\u4e0b\u6f5c\u5ba2-\u5bb6\u5c45");
                break;
            case "52":
                tv_ad_purchase.setText("\u5929\u4e0b\u6f5c\u5ba2-\u5bb6\u5c45");
                break;
            case "53":
                tv_ad_purchase.setText("\u5929\u4e0b\u4f18\u63a8-\u5efa\u6750");
                break;
            case "54":
                tv_ad_purchase.setText("\u5efa\u6750\u5e2e");
                break;
            case "55":
                tv_ad_purchase.setText("\u5bb6\u5c45\u5e7f\u544a");
                break;
            case "59":
                if ("4".equals(mApp.getUserInfo().identityTypeVosId)) {
                    tv_ad_purchase.setText("\u88c5\u4fee\u5e2e");
                } else if ("7".equals(mApp.getUserInfo().identityTypeVosId)) {
                    tv_ad_purchase.setText("\u88c5\u4fee\u5e2e");
                }
                break;
            default:
                tv_ad_purchase.setText("");
                break;
        }

        if (!StringUtils.isNullOrEmpty(data.getProductName())) {
            tv_ad_purchase.setText(data.getProductName());
        } else {
            tv_ad_purchase.setText("");
        }
        if (!StringUtils.isNullOrEmpty(data.getAddTime())) {
            tv_ad_ordertime.setText(data.getAddTime());
        } else {
            tv_ad_ordertime.setText("");
        }
        if (!StringUtils.isNullOrEmpty(data.getServiceDateStart()) && !StringUtils.isNullOrEmpty(data.getServiceDateEnd())) {
            // Both service dates are shown with / in place of -, joined by " - ". If either date
            // is missing, the field is blank.
            tv_ad_servicetime.setText(data.getServiceDateStart().replace("-", "/") + " - " + data.getServiceDateEnd().replace("-", "/"));
        } else {
            tv_ad_servicetime.setText("");
        }
        // fallback calendar for the start month when the server returns no plan
        cListTemp = setEmpityCalender(data.getServiceDateStart());
        // parseDouble throws NumberFormatException if the amount text is not numeric.
        if (!StringUtils.isNullOrEmpty(data.getRealityAmount())) {
            tv_ad_price.setText("\uffe5" + data.getRealityAmount());
            price = Double.parseDouble(data.getRealityAmount());
        } else {
            tv_ad_price.setText("");
            price = 0;
        }
        // months and producttype are kept only for the payment intent. producttype prefers the
        // product name, then the product type, and is otherwise empty.
        months = computingTime(data.getServiceDateStart(), data.getServiceDateEnd());
        if (!StringUtils.isNullOrEmpty(data.getProductName())) {
            producttype = data.getProductName();
        } else if (!StringUtils.isNullOrEmpty(data.getProductType())) {
            producttype = data.getProductType();
        } else {
            producttype = "";
        }

        // Result 0 offers cancel and material update, 1 offers only the update, 2 hides the bar,
        // and 3 offers cancel and payment.
        int paynum = setBottom(data.getPayStatus(), serverTime, data.getServiceDateStart(), data.getServiceDateEnd(), data.getValidState());
        switch (paynum) {
            case 0:
                view_ad_order.setVisibility(View.VISIBLE);
                ll_ad_bottom.setVisibility(View.VISIBLE);
                tv_ad_modify_order.setVisibility(View.VISIBLE);
                tv_ad_sure_order.setVisibility(View.VISIBLE);
                tv_ad_sure_order.setText("\u66f4\u65b0\u7d20\u6750");
                isUpdateState = true;
                break;
            case 1:
                view_ad_order.setVisibility(View.VISIBLE);
                ll_ad_bottom.setVisibility(View.VISIBLE);
                tv_ad_modify_order.setVisibility(View.INVISIBLE);
                tv_ad_sure_order.setVisibility(View.VISIBLE);
                tv_ad_sure_order.setText("\u66f4\u65b0\u7d20\u6750");
                isUpdateState = true;
                break;
            case 2:
                view_ad_order.setVisibility(View.GONE);
                ll_ad_bottom.setVisibility(View.GONE);
                break;
            case 3:
                view_ad_order.setVisibility(View.VISIBLE);
                ll_ad_bottom.setVisibility(View.VISIBLE);
                tv_ad_modify_order.setVisibility(View.VISIBLE);
                tv_ad_sure_order.setVisibility(View.VISIBLE);
                tv_ad_sure_order.setText("\u53bb\u4ed8\u6b3e");
                isUpdateState = false;
                break;
        }

        // Listeners are reattached on every display. They read isUpdateState, price and months
        // when clicked, so a reload after a cancel uses the new values.
        tv_ad_modify_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CancelOrderAsy(orderid).execute();
            }
        });

        tv_ad_sure_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUpdateState) {
                    Utils.toast(mContext, "\u8bf7\u5230PC\u7aef\u66f4\u65b0\u7d20\u6750");
                } else {
                    Intent payIntent = new Intent();
                    payIntent.setClass(ADOrderDetailsActivity.this, OrderPaymentActivity.class);
                    payIntent.putExtra("tradecode", orderid);
                    payIntent.putExtra("price", price);
                    payIntent.putExtra("months", months);
                    payIntent.putExtra("category", "ad");
                    payIntent.putExtra("producttype", producttype);
                    startActivityForAnima(payIntent);
                }
            }
        });
    }

    // 0: paid, before the service period; 1: paid, within the service period;
    // 2: hide the bottom bar; 3: valid but not paid yet
    private int setBottom(String state, String nowtime, String starttime, String endtime, String validState) {
        // -1 is never returned, because every branch below assigns a value.
        int back = -1;

        long nowdate = 0, startDate = 0, endDate = 0;
        String nowdatetime = nowtime;
        // Service dates arrive as yyyy-MM-dd, so a midnight time is appended to fit the yyyy-MM-dd
        // HH:mm:ss pattern that getDateTime parses.
        String startdatetime = starttime + " 00:00:00";
        String enddatetime = endtime + " 00:00:00";

        // Status 10 or 20 with validState 1 is checked first and gives 3. Otherwise validState 2
        // gives 2 whatever the status is.
        if (!StringUtils.isNullOrEmpty(state) && ("10".equals(state) || "20".equals(state)) && "1".equals(validState)) {
            back = 3;
        } else if (!StringUtils.isNullOrEmpty(validState) && "2".equals(validState)) {
            back = 2;
        } else {
            // Only status 30 with validState 1 reaches the date comparison; every other
            // combination gives 2.
            if (!StringUtils.isNullOrEmpty(state) && "30".equals(state) && "1".equals(validState)) {
                // If serverTime is empty, the parse block is skipped and all three values stay 0.
                // Neither comparison below is then true, so the result is 1.
                if (!StringUtils.isNullOrEmpty(nowdatetime) && !StringUtils.isNullOrEmpty(startdatetime) && !StringUtils.isNullOrEmpty(enddatetime)) {
                    // Each time is cut down to a yyyy/MM/dd day, so the comparison is by whole
                    // day. A current day equal to the start or end day counts as within the period
                    // and gives 1.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                    try {
                        // getDateTime falls back to the current date when its input does not
                        // parse. For example, a null end date becomes "null 00:00:00" and is read
                        // as today.
                        nowdate = formatter.parse(getDateTime(nowdatetime)).getTime();
                        startDate = formatter.parse(getDateTime(startdatetime)).getTime();
                        endDate = formatter.parse(getDateTime(enddatetime)).getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A start after the end gives 2. Otherwise: before the start gives 0, after the
                // end gives 2, and anything in between gives 1.
                if (startDate <= endDate) {
                    if (nowdate < startDate) {
                        back = 0;
                    } else if (nowdate > endDate) {
                        back = 2;
                    } else {
                        back = 1;
                    }
                } else {
                    back = 2;
                }
            } else {
                back = 2;
            }
        }

        return back;
    }

    // number of 30-day months between the two dates, rounded
    private int computingTime(String startDateTime, String endDateTime) {
        // Missing dates give 0 months, which is then passed to payment.
        int months = 0;
        if (StringUtils.isNullOrEmpty(startDateTime) || StringUtils.isNullOrEmpty(endDateTime)) {
            return months;
        }
        float d1 = 0, d2 = 0;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Millisecond values are held in float. A parse failure leaves that end at 0, so the
            // span measures from or to the epoch.
            d1 = f.parse(startDateTime).getTime();
            d2 = f.parse(endDateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        UtilsLog.d("url", "\u6708\u6570 = " + (d2 - d1) / 30 / 24 / 60 / 60.0f / 1000);
        // Divides the span by 30-day months and rounds. For example, 182 days give 6.07, rounded
        // to 6, and 45 days give 1.5, rounded to 2.
        months = Math.round((d2 - d1) / 30 / 24 / 60 / 60.0f / 1000);
        return months;
    }

    /**
     * Reformats yyyy-MM-dd HH:mm:ss text to yyyy/MM/dd HH:mm:ss. Unparseable input gives the
     * current time rather than an error, and empty input gives "".
     */
    private String getLongDateTime(String StringDate) {
        String s = "";
        if (StringUtils.isNullOrEmpty(StringDate)) {
            return s;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        Date d = new Date();
        try {
            d = formatter.parse(StringDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        s = f.format(d);
        return s;
    }

    /**
     * Reduces yyyy-MM-dd HH:mm:ss text to a yyyy/MM/dd day. Unparseable input gives today's date,
     * and empty input gives "".
     */
    private String getDateTime(String StringDate) {
        String s = "";
        if (StringUtils.isNullOrEmpty(StringDate)) {
            return s;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");

        Date d = new Date();
        try {
            d = formatter.parse(StringDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        s = f.format(d);
        return s;
    }

    /**
     * Builds a one-month list from yyyy-MM-dd text, setting only the year and month of the entry.
     * Empty input gives an empty list, and input without a - throws ArrayIndexOutOfBoundsException
     * at s[1].
     */
    private ArrayList<ADCalenderEntity> setEmpityCalender(String startDateTime) {
        ArrayList<ADCalenderEntity> list = new ArrayList<>();
        ADCalenderEntity temp = new ADCalenderEntity();
        if (!StringUtils.isNullOrEmpty(startDateTime)) {
            String[] s = startDateTime.split("-");
            temp.years = s[0];
            temp.months = s[1];
            list.add(temp);
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies from the city picker that carry data are handled; any other result changes
        // nothing.
        if (requestCode == 10086 && data != null) {
            backCityName = data.getStringExtra("backCityName");
            backCityId = data.getStringExtra("backCityId");
            tv_ad_change_city.setText(backCityName);

            // isBackCity makes the place load show a progress dialog, since no other task has
            // created one for this chain.
            isBackCity = true;
            new GetADPlaceAsy(backCityId).execute();
            // The place strip and the calendar stay hidden until the new city's places arrive.
            // GetADPlaceAsy shows the strip again and GetADCalenderAsy shows the calendar.
            hlistview.setVisibility(View.GONE);
            rl_hlistview.setVisibility(View.GONE);
            listview_calender.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed here so that it is not left attached to a destroyed
        // window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void handleHeaderEventlift() {
        super.handleHeaderEventlift();
        // The header back action and the hardware back key follow the same rule: with from 111 the
        // activity only finishes, and any other value returns to OrderManagementActivity first.
        if (from != 111) {
            Intent intent = new Intent(mContext, OrderManagementActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean key = false;
        // Only the back key is consumed here; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (from != 111) {
                Intent intent = new Intent(mContext, OrderManagementActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
            key = true;
        } else {
            key = super.onKeyDown(keyCode, event);
        }
        return key;
    }

    /**
     * Asks the server to close the order and reloads the details when it succeeds.
     */
    private class CancelOrderAsy extends AsyncTask<String, Void, NewCancelEntity> {
        private String oid;

        public CancelOrderAsy(String id) {
            this.oid = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NewCancelEntity doInBackground(String... strings) {
            NewCancelEntity cancelEntity = null;
            HashMap<String, String> hp = new HashMap<String, String>();
            // hp carries only the fixed test parameter. The order id is sent as a JSON body built
            // from hp2.
            hp.put("test", "-1");
            HashMap<String, String> hp2 = new HashMap<String, String>();
            hp2.put("orderID", oid);
            String xmlPath = new Gson().toJson(hp2);
            // Session values from the logged-in user are added to the common headers as sfut and
            // sfyt.
            Map<String, String> headers = Apn.getHeads();
            headers.put("sfut", mApp.getUserInfo().getSfutCookie());
            headers.put("sfyt", mApp.getUserInfo().getSfyt());
            try {
                // Any exception leaves cancelEntity null, which onPostExecute reports as a failed
                // cancel.
                cancelEntity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/api/edit/closePaidOrder", true, hp, headers, xmlPath, NewCancelEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cancelEntity;
        }

        @Override
        protected void onPostExecute(NewCancelEntity result) {
            super.onPostExecute(result);
            if (result != null && "1".equals(result.getCode())) {
                Utils.toast(mContext, "\u53d6\u6d88\u6210\u529f");
                // isCancel makes the details reload below show a progress dialog.
                isCancel = true;
                getInformation();
            } else {
                Utils.toast(mContext, "\u53d6\u6d88\u5931\u8d25");
            }
        }
    }

    /**
     * Follows the same flow as CancelOrderAsy against another path. It sends the order id, order
     * code and city name in the JSON body and treats a code of "1" as success.
     */
    private class SGCancelOrderAsy extends AsyncTask<String, Void, AuthResultEntity> {
        private String oid;
        private String ordercode = "";
        private String cityname = "";

        public SGCancelOrderAsy(String oid, String ordercode, String cityname) {
            this.oid = oid;
            this.ordercode = ordercode;
            this.cityname = cityname;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AuthResultEntity doInBackground(String... strings) {
            AuthResultEntity cancelEntity = null;
            HashMap<String, String> hp = new HashMap<String, String>();
            hp.put("test", "0");
            HashMap<String, String> hp2 = new HashMap<String, String>();
            hp2.put("orderid", oid);
            hp2.put("ordercode", ordercode);
            hp2.put("cityname", cityname);
            String xmlPath = new Gson().toJson(hp2);
            Map<String, String> headers = Apn.getHeads();
            headers.put("sfut", mApp.getUserInfo().getSfutCookie());
            headers.put("sfyt", mApp.getUserInfo().getSfyt());
            try {
                cancelEntity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "order/orderSuccessClose", true, hp, headers,
                        xmlPath, AuthResultEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cancelEntity;
        }

        @Override
        protected void onPostExecute(AuthResultEntity result) {
            super.onPostExecute(result);
            if (result != null && "1".equals(result.code)) {
                Utils.toast(mContext, "\u53d6\u6d88\u6210\u529f");
                isCancel = true;
                getInformation();
            } else {
                Utils.toast(mContext, "\u53d6\u6d88\u5931\u8d25");
            }
        }
    }

    /**
     * Fetches the server clock. A result of "100" counts as success and its message is stored in
     * serverTime. A failure leaves serverTime as it was.
     */
    private class GetDateTimeAsy extends AsyncTask<String, String, QueryResult> {
        @Override
        protected QueryResult doInBackground(String... params) {
            QueryResult queryResultByPullXml;
            try {
                Map<String, String> map = new HashMap<>();
                map.put("test", "0");
                queryResultByPullXml = HttpApi.getQueryResultByPullXml("/System/GetDateTime", map, "sdd",
                        QueryResult.class);
            } catch (Exception e) {
                e.printStackTrace();
                queryResultByPullXml = null;
            }
            return queryResultByPullXml;
        }

        @Override
        protected void onPostExecute(QueryResult entity) {
            super.onPostExecute(entity);
            if (entity != null && "100".equals(entity.result)) {
                serverTime = entity.message;
            }
        }
    }

    private class GetOrderDetailsAsy extends AsyncTask<String, Void, OrderDetailsEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first load shows no dialog here; only reloads after a cancel do.
            if (dialog == null && isCancel) {
                dialog = Utils.showProcessDialog(ADOrderDetailsActivity.this, "\u6b63\u5728\u83b7\u53d6\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...");
            }
        }

        @Override
        protected OrderDetailsEntity doInBackground(String... strings) {
            OrderDetailsEntity result = null;
            HashMap<String, String> hashs = new HashMap<String, String>();
            hashs.put("orderID", orderid);

            Map<String, String> headers = Apn.getHeads();
            headers.put("sfyt", mApp.getUserInfo().getSfyt());
            headers.put("sfut", mApp.getUserInfo().getSfutCookie());

            try {
                result = HttpApi.HttpGet("/api/display/single", hashs, headers, OrderDetailsEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(OrderDetailsEntity result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing() && isCancel) {
                dialog.dismiss();
                dialog = null;
            }
            // The content view and the empty-state view are both hidden first, and then exactly
            // one of them is shown below.
            rl_ad_main.setVisibility(View.GONE);
            ll_none.setVisibility(View.GONE);
            if (result != null) {
                // Code "1" with an order object shows the details. Code "1" without one shows the
                // no-data image. Any other code shows the error image, and so does a null
                // response, but each case uses its own text.
                if ("1".equals(result.getCode())) {
                    if (result.getData() != null && result.getData().getOrderInfoVO() != null) {
                        rl_ad_main.setVisibility(View.VISIBLE);
                        setDisplay(result.getData().getOrderInfoVO());
                    } else {
                        ll_none.setVisibility(View.VISIBLE);
                        iv_none.setImageResource(R.drawable.data_null);
                        tv_none.setText("\u6682\u65e0\u8be6\u60c5");
                    }
                } else {
                    ll_none.setVisibility(View.VISIBLE);
                    iv_none.setImageResource(R.drawable.net_error);
                    tv_none.setText("\u63a5\u53e3\u51fa\u9519");
                }
            } else {
                ll_none.setVisibility(View.VISIBLE);
                iv_none.setImageResource(R.drawable.net_error);
                tv_none.setText("\u6682\u65e0\u7f51\u7edc");
            }
        }
    }

    private class GetAuditStatusAsy extends AsyncTask<String, Void, AuditStatusEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AuditStatusEntity doInBackground(String... strings) {
            AuditStatusEntity auditEntity = null;
            HashMap<String, String> hp = new HashMap<String, String>();
            hp.put("orderid", orderid);
            auditEntity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "KFYAPI/OrderService/getApi_Plan_State.do",
                    false, hp, AuditStatusEntity.class);
            return auditEntity;
        }

        @Override
        protected void onPostExecute(AuditStatusEntity result) {
            super.onPostExecute(result);
            // The contract section appears only for a successful response with an object. The
            // explanation row appears only when there is explanation text, and the download row
            // only when rows exist.
            if (result != null && result.isSuccess() && result.getObj() != null) {
                ll_ad_contract.setVisibility(View.VISIBLE);
                if (!StringUtils.isNullOrEmpty(result.getObj().getStateName())) {
                    tv_ad_material.setText(result.getObj().getStateName());
                } else {
                    tv_ad_material.setText("");
                }
                if (!StringUtils.isNullOrEmpty(result.getObj().getExplain())) {
                    ll_ad_material_content.setVisibility(View.VISIBLE);
                    tv_ad_material_content.setText(result.getObj().getExplain());
                } else {
                    ll_ad_material_content.setVisibility(View.GONE);
                    tv_ad_material_content.setText("");
                }

                if (gridList != null) {
                    gridList.clear();
                }

                // gridList is refilled in place, so gridAdapter, which holds the same list, sees
                // the new rows.
                gridList.addAll(result.getObj().getRows());
                if (gridList != null && gridList.size() > 0) {
                    ll_ad_contract_download.setVisibility(View.VISIBLE);
                    gridAdapter.upGridData(gridList);
                } else {
                    ll_ad_contract_download.setVisibility(View.GONE);
                }
            } else {
                ll_ad_contract.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Grid of downloadable documents that shows each entry's name; tapping a cell downloads that
     * document.
     */
    private class MyGridAdapter extends BaseListAdapter {
        private LayoutInflater inflater;
        private List<AuditStatusItemEntity> list;

        public MyGridAdapter(Context context, List list) {
            super(context, list);
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        /**
         * Replaces the adapter's list and redraws. Here it is called with the list it already
         * holds, so it only triggers the redraw.
         */
        public void upGridData(List<AuditStatusItemEntity> data) {
            this.list = data;
            notifyDataSetChanged();
        }

        @Override
        protected View getItemView(View view, final int position) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_ad_gridview, null);
                holder.tv_ad_item = (TextView) view.findViewById(R.id.tv_ad_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final AuditStatusItemEntity entity = list.get(position);
            if (!StringUtils.isNullOrEmpty(entity.getName())) {
                holder.tv_ad_item.setText(entity.getName());
            } else {
                holder.tv_ad_item.setText("");
            }

            // The listener is reattached on every bind, so a recycled cell downloads its current
            // entity. The entity's cid decides which endpoint getPDFInformation uses.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilsLog.d("url", "\u70b9\u51fb " + position);
                    getPDFInformation(entity.getName(), entity.getCid());
                }
            });

            return view;
        }

        class ViewHolder {
            private LinearLayout ll_ad_item;
            private ImageView iv_ad_item;
            private TextView tv_ad_item;
        }
    }

    /**
     * Set after the user picks a city, so later place loads show a progress dialog. The first load
     * relies on the dialog already opened by GetADCityAsy.
     */
    private boolean isBackCity;

    private class GetADCityAsy extends AsyncTask<String, Void, ADCityDetailsEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the dialog for the city, place and calendar chain. GetADCalenderAsy dismisses
            // it, as does any step that ends the chain early because of empty or failed data.
            if (dialog == null) {
                dialog = Utils.showProcessDialog(ADOrderDetailsActivity.this, "\u6b63\u5728\u83b7\u53d6\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...");
            }
        }

        @Override
        protected ADCityDetailsEntity doInBackground(String... strings) {
            ADCityDetailsEntity cityDetailsEntity = null;
            HashMap<String, String> hp = new HashMap<String, String>();
            hp.put("orderid", orderid);
            cityDetailsEntity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "KFYAPI/OrderService/getApi_Plan_City.do",
                    false, hp, ADCityDetailsEntity.class);
            return cityDetailsEntity;
        }

        @Override
        protected void onPostExecute(ADCityDetailsEntity result) {
            super.onPostExecute(result);
            if (result != null) {
                if (cityList != null) {
                    cityList.clear();
                }
                if (result.getObj() != null && result.getObj().size() > 0) {
                    // cityList is replaced by the list from the server, which must be an ArrayList
                    // for this cast to succeed.
                    cityList = (ArrayList<ADCityEntity>) result.getObj();
                    // With a single city there is nothing to switch to, so the change-city row is
                    // hidden.
                    if (result.getObj().size() == 1) {
                        ll_ad_change_city.setVisibility(View.GONE);
                    } else {
                        ll_ad_change_city.setVisibility(View.VISIBLE);
                    }
                    // Loads the places of the first city, which stays the displayed city until the
                    // user picks another.
                    new GetADPlaceAsy(cityList.get(0).getCityId()).execute();
                    backCityName = cityList.get(0).getCityName();
                    tv_ad_change_city.setText(backCityName);
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    ll_ad_change_city.setVisibility(View.GONE);
                }
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                ll_ad_change_city.setVisibility(View.GONE);
            }
        }
    }

    private class GetADPlaceAsy extends AsyncTask<String, Void, ADPlaceDetailsEntity> {
        private String cityid;

        public GetADPlaceAsy(String cityid) {
            this.cityid = cityid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null && isBackCity) {
                dialog = Utils.showProcessDialog(ADOrderDetailsActivity.this, "\u6b63\u5728\u83b7\u53d6\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...");
            }
        }

        @Override
        protected ADPlaceDetailsEntity doInBackground(String... strings) {
            ADPlaceDetailsEntity placeDetailsEntity = null;
            HashMap<String, String> hp = new HashMap<String, String>();
            hp.put("orderid", orderid);
            hp.put("cityid", cityid);
            placeDetailsEntity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "KFYAPI/OrderService/getApi_Plan_AdPlace.do",
                    false, hp, ADPlaceDetailsEntity.class);
            return placeDetailsEntity;
        }

        @Override
        protected void onPostExecute(ADPlaceDetailsEntity result) {
            super.onPostExecute(result);
            if (result != null) {
                if (hList != null) {
                    hList.clear();
                }

                if (result.getObj() != null && result.getObj().size() > 0) {
                    rl_hlistview.setVisibility(View.VISIBLE);
                    hlistview.setVisibility(View.VISIBLE);
                    hList.addAll(result.getObj());
                    // Resets the selection to the first place and loads its calendar. The dialog
                    // stays up until that calendar returns.
                    hListAdapter.upHListData(hList, 0);
                    new GetADCalenderAsy(hList.get(0).getAdplaceId()).execute();
                } else {
                    // With no places the chain ends here, so this step dismisses the dialog itself
                    // and the calendar is not requested.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    hlistview.setVisibility(View.GONE);
                    rl_hlistview.setVisibility(View.GONE);

                }
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                hlistview.setVisibility(View.GONE);
                rl_hlistview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Horizontal strip of places in which the item at mPosition is drawn highlighted. The
     * selection resets to 0 on each new place list and moves with upPosition when the user taps.
     */
    private class MyHListAdapter extends BaseListAdapter {
        private LayoutInflater inflater;
        private List<ADPlaceEntity> list = new ArrayList<>();
        private int mPosition = 0;

        public MyHListAdapter(Context context, List list) {
            super(context, list);
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        public void upHListData(List<ADPlaceEntity> moudle, int position) {
            this.list = moudle;
            this.mPosition = position;
            notifyDataSetChanged();
        }

        public void upPosition(int position) {
            this.mPosition = position;
            notifyDataSetChanged();
        }

        @Override
        protected View getItemView(View view, final int position) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_ad_hlistview, null);
                holder.ll_ad_hlist = (LinearLayout) view.findViewById(R.id.ll_ad_hlist);
                holder.tv_ad_hlist_1 = (TextView) view.findViewById(R.id.tv_ad_hlist_1);
                holder.tv_ad_hlist_2 = (TextView) view.findViewById(R.id.tv_ad_hlist_2);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Both branches set the background and the text colors, so a recycled view never keeps
            // the previous item's highlight.
            if (position == mPosition) {
                holder.ll_ad_hlist.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_item_hlist_lan));
                holder.tv_ad_hlist_1.setTextColor(Color.parseColor("#ffffff"));
                holder.tv_ad_hlist_2.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.ll_ad_hlist.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_item_hlist_bai));
                holder.tv_ad_hlist_1.setTextColor(Color.parseColor("#596062"));
                holder.tv_ad_hlist_2.setTextColor(Color.parseColor("#596062"));
            }


            ADPlaceEntity entity = list.get(position);
            if (!StringUtils.isNullOrEmpty(entity.getChannelName())) {
                holder.tv_ad_hlist_1.setText(entity.getChannelName());
            } else {
                holder.tv_ad_hlist_1.setText("");
            }
            if (!StringUtils.isNullOrEmpty(entity.getAdplaceName())) {
                holder.tv_ad_hlist_2.setText(entity.getAdplaceName());
            } else {
                holder.tv_ad_hlist_2.setText("");
            }

            return view;
        }

        class ViewHolder {
            private LinearLayout ll_ad_hlist;
            private TextView tv_ad_hlist_1;
            private TextView tv_ad_hlist_2;
        }
    }


    /**
     * Loads the month-by-month plan for one place and fills the calendar list.
     */
    private class GetADCalenderAsy extends AsyncTask<String, Void, ADCalenderDetailsEntity> {
        private String adplaceid;

        public GetADCalenderAsy(String adplaceid) {
            this.adplaceid = adplaceid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null && isPlaceCity) {
                dialog = Utils.showProcessDialog(ADOrderDetailsActivity.this, "\u6b63\u5728\u83b7\u53d6\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...");
            }
        }

        @Override
        protected ADCalenderDetailsEntity doInBackground(String... strings) {
            ADCalenderDetailsEntity placeDetailsEntity = null;
            HashMap<String, String> hp = new HashMap<String, String>();
            hp.put("orderid", orderid);
            hp.put("adplaceid", adplaceid);
            placeDetailsEntity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "KFYAPI/OrderService/getApi_Plan_Detail.do",
                    false, hp, ADCalenderDetailsEntity.class);
            return placeDetailsEntity;
        }

        @Override
        protected void onPostExecute(ADCalenderDetailsEntity result) {
            super.onPostExecute(result);
            // This is the last step of every loading chain, so it always dismisses the shared
            // dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            if (result != null) {
                listview_calender.setVisibility(View.VISIBLE);
                if (cList != null) {
                    cList.clear();
                }

                // An empty plan falls back to cListTemp so the service start month still shows. If
                // the details have not arrived yet, that fallback is empty too and the list shows
                // nothing.
                if (result.getObj() != null && result.getObj().size() > 0) {
                    cList.addAll(result.getObj());
                } else {
                    cList.addAll(cListTemp);
                }
                calenderAdapter.upCalenderData(cList);
            } else {
                listview_calender.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows one row per month: a title with the year and month, and a grid of day cells built from
     * that month's d1..d31 fields.
     */
    private class MyCalenderAdapter extends BaseAdapter {
        private List<ADCalenderEntity> list;
        private LayoutInflater inflater;
        /**
         * Scratch values that getTime and getDayState recompute for each row; a row's values are
         * used only while that row is bound.
         */
        private int monthNum = 0;
        private int weekNum = 0;

        private boolean isTemp;

        public MyCalenderAdapter(List values) {
            this.list = values;
            this.inflater = LayoutInflater.from(mContext);
        }

        public void upCalenderData(List<ADCalenderEntity> moudle) {
            this.list = moudle;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_ad_calender, null);
                holder.tv_ad_calender = (TextView) convertView.findViewById(R.id.tv_ad_calender);
                holder.cal_week = (LinearLayout) convertView.findViewById(R.id.cal_week);
                holder.gridview_calender = (MyGridView) convertView.findViewById(R.id.gridview_calender);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ADCalenderEntity entity = list.get(position);

            // Keyed by day number 1..31. A field that cannot be read is left out of the map.
            Map<Integer, String> mapTemp = new HashMap<>();

            // read the day fields d1..d31 of the entity by reflection
            for (int a = 1; a <= 31; a++) {
                try {
                    // getField finds only public fields named d1..d31. Each value is used as text,
                    // and a non-empty value marks that day as planned.
                    Field field = entity.getClass().getField("d" + a);
                    String at = (String) field.get(entity);
                    UtilsLog.d("url", a + " = " + at);
                    mapTemp.put(a, at);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // getMonthFormat pads the month to two digits, so "3" becomes "03" in both the title
            // and the date strings.
            List<Integer> longList = getTime(entity.years, getMonthFormat(entity.months), holder.tv_ad_calender);
            Map<Integer, Boolean> mapState = getDayState(entity.years, getMonthFormat(entity.months), mapTemp);
            // A new grid adapter is built on every bind, so a recycled row always shows its own
            // month.
            MyCalenderGridAdapter gridAdapter = new MyCalenderGridAdapter(mContext, longList, mapState);
            holder.gridview_calender.setAdapter(gridAdapter);

            return convertView;
        }


        /**
         * Returns the cells of the grid: one 0 for each blank before the 1st, then the day
         * numbers, and also writes the row title. For example, a 30-day month whose 1st is a
         * Wednesday gives 3 zeros and then 1..30, 33 cells in all.
         */
        private List getTime(String year, String month, TextView textview) {
            List<Integer> list = new ArrayList<>();
            textview.setText(year + "\u5e74" + month + "\u6708");
            String date = year + "-" + month + "-01";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // On a parse failure the previous row's monthNum and weekNum are kept and used
                // again.
                monthNum = getDaysOfMonth(sdf.parse(date));
                weekNum = getDaysOfWeek(sdf.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (list != null) {
                list.clear();
            }

            for (int a = 0; a < weekNum; a++) {
                list.add(0);
            }

            for (int b = 1; b <= monthNum; b++) {
                list.add(b);
            }

            return list;
        }

        /**
         * Maps each cell position to whether that day is planned, using the same positions as the
         * list from getTime. In the 33-cell example, positions 0..2 are false and position b reads
         * day b - 3 + 1.
         */
        private Map<Integer, Boolean> getDayState(String year, String month, Map<Integer, String> listTemp) {
            Map<Integer, Boolean> temp = new HashMap<>();
            String date = year + "-" + month + "-01";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                monthNum = getDaysOfMonth(sdf.parse(date));
                weekNum = getDaysOfWeek(sdf.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (listTemp == null) {
                for (int a = 0; a < monthNum; a++) {
                    listTemp.put(a, "");
                }
            }

            if (listTemp != null && listTemp.size() != 0) {
                if (listTemp.size() < monthNum) {
                    for (int a = listTemp.size(); a < monthNum; a++) {
                        listTemp.put(a, "");
                    }
                }
            }

            for (int a = 0; a < weekNum; a++) {
                temp.put(a, false);
            }

            // Cell b holds day b - weekNum + 1, so day 1 sits right after the blank cells.
            for (int b = weekNum; b < weekNum + monthNum; b++) {
                if (!StringUtils.isNullOrEmpty(listTemp.get(b - weekNum + 1))) {
                    temp.put(b, true);
                } else {
                    temp.put(b, false);
                }
            }
            return temp;
        }


        // number of days in the month of the given date
        private int getDaysOfMonth(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        // weekday of the given date, 0 for Sunday
        private int getDaysOfWeek(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1
            // gives 0..6, the number of blank cells in a week that starts on Sunday.
            return calendar.get(Calendar.DAY_OF_WEEK) - 1;
        }

        private String getMonthFormat(String month) {
            // Integer.parseInt throws NumberFormatException on null or non-numeric text.
            int num = Integer.parseInt(month);
            java.text.Format f = new DecimalFormat("00");
            return f.format(num);
        }

        class ViewHolder {
            private LinearLayout cal_week;
            private TextView tv_ad_calender;
            private MyGridView gridview_calender;
        }
    }

    /**
     * Day cells of one month. list holds the day numbers, with 0 for blanks, and mapBoolean holds
     * the planned state of each position. Both come from the same month dates, so every position
     * has an entry in the map.
     */
    private class MyCalenderGridAdapter extends BaseAdapter {
        private Context context;
        private List<Integer> list;
        private Map<Integer, Boolean> mapBoolean = new HashMap<>();

        public MyCalenderGridAdapter(Context context, List list, Map<Integer, Boolean> listTemp) {
            this.context = context;
            this.list = list;
            this.mapBoolean = listTemp;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_calender_gridview, null);
                holder.rl_calender_square = (RelativeLayout) convertView.findViewById(R.id.rl_calender_square);
                holder.tv_calender_num = (TextView) convertView.findViewById(R.id.tv_calender_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_calender_num.setText("" + String.valueOf(list.get(position)));
            // Blank cells stay in the grid but are made invisible, which keeps each later day
            // under its weekday column.
            if (list.get(position) == 0) {
                holder.rl_calender_square.setVisibility(View.INVISIBLE);
            } else {
                holder.rl_calender_square.setVisibility(View.VISIBLE);
            }

            // highlight the days that have a plan
            if (list.size() > 0) {
                // getDayState fills an entry for every position 0 to list.size() - 1, so unboxing
                // the lookup here never meets null.
                if (mapBoolean.size() > 0 && mapBoolean.get(position)) {
                    holder.rl_calender_square.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_item_calender_lan));
                    holder.tv_calender_num.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    holder.rl_calender_square.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_item_calender_bai));
                    holder.tv_calender_num.setTextColor(Color.parseColor("#333333"));
                }
            }

            return convertView;
        }

        class ViewHolder {
            private RelativeLayout rl_calender_square;
            private TextView tv_calender_num;
        }
    }

}
