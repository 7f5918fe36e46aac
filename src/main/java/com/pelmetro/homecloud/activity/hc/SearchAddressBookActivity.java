/*
 * Lets the user filter a contact list handed over in the intent and add a chosen contact as a
 * customer through a remote call. initData reads numbers already added from the local contact
 * table into phoneList and takes SourceDateList from the intent extras; initListener then wires
 * the search box. Each non-blank edit runs filterData, which builds a sorted subset and a fresh
 * SortAdapter. Tapping a row's add button normalizes the number and calls addUser. On server
 * success, addUser stores the number locally and in phoneList and refreshes the adapter, so that
 * row switches to its added state.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.db.Contact;
import com.pelmetro.homecloud.db.ContactInfo;
import com.pelmetro.homecloud.entity.SortModel;
import com.pelmetro.homecloud.entity.zxb.RequestResult;
import com.pelmetro.homecloud.manager.ContactDBManager;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.CharacterParser;
import com.pelmetro.homecloud.utils.PinyinComparator;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.VersionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class SearchAddressBookActivity extends ZXBBaseActivity {

    private TextView tv_cancel;
    /**
     * Overlay that is visible while the search text is blank and hidden once a filter runs;
     * tapping it closes the screen.
     */
    private View view;
    /**
     * rl_lv wraps the result list and rank_rl_constructionorder is the empty-result panel;
     * onPageLoadSuccessl and onPageLoadNull always show exactly one of them.
     */
    private RelativeLayout rl_lv,rank_rl_constructionorder;
    private ListView search_addressbook_lv;
    private EditText search_addressbook_edit;
    /**
     * Replaced on every filter run, so addUser's success path refreshes whichever adapter is
     * current at that moment.
     */
    private SortAdapter adapter;
    /**
     * Full unfiltered list from the "SourceDateList" extra; filterData only reads it, so each
     * query starts from the complete set.
     */
    private List<SortModel> SourceDateList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private TextView person_num;
    private Dialog dialog;
    private Map<String,List<String>> callRecords;
    private ContactDBManager manager;
    List<ContactInfo> numList = new ArrayList<ContactInfo>();
    /**
     * Numbers already added, loaded from the local contact table and extended after each
     * successful add; the adapter compares both the raw and the stripped phone string against it.
     */
    List<String> phoneList=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.search_addressbook);
        closeTitle();
        // initData must run before initListener, because registering the listeners dereferences
        // view, tv_cancel and the search box that initData looks up.
        initData();
        initListener();
    }


    private void initListener() {
        view.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        search_addressbook_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text does not filter; it only re-shows the overlay, and the last
                // result list stays bound underneath.
                if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
                    filterData(s.toString().trim());
                }else{
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    private void initData() {
        manager=new ContactDBManager(mContext);
        List<Contact> allContact = manager.getAllContact();
        // A null or empty table leaves phoneList empty, so every row starts with an active add
        // button.
        if(allContact!=null && allContact.size()>0){
            for (int i = 0; i < allContact.size(); i++) {
                String phone = allContact.get(i).getPhone();
                phoneList.add(phone);
            }
        }
        search_addressbook_edit= (EditText) findViewById(R.id.search_addressbook_edit);
        view=findViewById(R.id.view);
        search_addressbook_lv= (ListView) findViewById(R.id.search_addressbook_lv);
        person_num= (TextView) findViewById(R.id.person_num);
        tv_cancel= (TextView) findViewById(R.id.tv_cancel);
        rank_rl_constructionorder= (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
        rl_lv= (RelativeLayout) findViewById(R.id.rl_lv);
        characterParser= CharacterParser.getInstance();
        pinyinComparator=new PinyinComparator();
        // The caller must put this list in the intent, since filterData iterates it without a null
        // check.
        SourceDateList= (List<SortModel>) getIntent().getSerializableExtra("SourceDateList");
        numList= (List<ContactInfo>) getIntent().getSerializableExtra("numList");
    }

    /**
     * Sends the name and mobile number as the "AddCustomer" request through VersionUtil's map
     * builder and an asynchronous GET. A progress dialog opens in onStart and is dismissed in both
     * the failure and success callbacks.
     */
    private void addUser(final String name, final String phoneNum) {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("Mobile",phoneNum);
        parameter.put("Name",name);
        Map<String, String> map= VersionUtil.getVersionUtilSelf().getMap("v4.8",true,"AddCustomer",parameter,true);

        AfinalHttpApi.getmHttpApi().get(map,  new AjaxCallBack<String>(){
            @Override
            public void onStart() {
                super.onStart();
                // Kept in a field so both later callbacks can dismiss the same dialog.
                dialog = Utils.showProcessDialog(mContext);
            }
            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                if(dialog != null){
                    dialog.dismiss();
                }
                Utils.toast(mContext,"网络异常，请稍后重试");

            }
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if(dialog != null){
                    dialog.dismiss();
                }
                // The local record and phone list are updated only once the server reports
                // success, so a rejected number keeps its add button.
                if(json != null){
                    RequestResult rr = JsonUtils.getJson(json, RequestResult.class);
                    if(rr != null){
                        // Only the string "1" counts as success; any other value shows the
                        // server's errormessage instead.
                        if("1".equals(rr.issuccess)){
                            Contact c=new Contact();
                            c.setPhone(phoneNum);
                            c.setSoufunname(mApp.getUserInfo().PassportUserName);
                            manager.addContact(c);
                            phoneList.add(phoneNum);
                            adapter.notifyDataSetChanged();
                            Utils.toast(mContext,name+ phoneNum);
                            if(!StringUtils.isNullOrEmpty(rr.errormessage)){
                                Utils.toast(mContext, rr.errormessage);
                            }else{
                                Utils.toast(mContext, "添加成功");
                            }
                        }else{
                            Utils.toast(mContext, rr.errormessage);
                        }
                    }else{
                        Utils.toast(mContext, "网络异常，请稍后重试");
                    }
                }
            }
        }, 0);
    }

    /**
     * Digits-only queries match as a substring of the phone number; anything else matches if the
     * name contains the query or its pinyin starts with it. For example, "138" matches both
     * "13812345678" and "+86 138 1234 5678". "+86" contains a non-digit, so it goes to the name
     * branch.
     */
    private void filterData(String s) {
        List<SortModel> filterDateList=new ArrayList<SortModel>();
        if(s.matches("[0-9]*")){
            for (SortModel sortModel : SourceDateList) {
                if (sortModel.getPhoneNum().contains( s)){
                    filterDateList.add(sortModel);
                }
            }

        }else{
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if(name.indexOf(s.toString().trim())!=-1||characterParser.getSelling(name).startsWith(s.toString())){
                    filterDateList.add(sortModel);
                }
            }
        }
        // Sorting before binding keeps rows with the same sort letter together, which the
        // adapter's header logic relies on, since getPositionForSection returns the first match
        // from the top.
        Collections.sort(filterDateList, pinyinComparator);
        adapter = new SortAdapter(this, filterDateList);
        if(filterDateList!=null && filterDateList.size()>0){
            onPageLoadSuccessl();
        }else{
            onPageLoadNull();
        }
        // The count label always shows the filtered size, including "0" when nothing matches.
        person_num.setText("共"+filterDateList.size()+"位联系人");
        search_addressbook_lv.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view:
                finish();
                overridePendingTransition(0,R.anim.slide_down_out);
                break;
            case R.id.tv_cancel:
                finish();
                overridePendingTransition(0,R.anim.slide_down_out);
                break;
            default:
                break;
        }
    }
    /**
     * Back finishes with the slide-down animation and still passes the event on to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0,R.anim.slide_down_out);
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    protected void onPageLoadNull() {
        view.setVisibility(View.GONE);
        rl_lv.setVisibility(View.GONE);
        rank_rl_constructionorder.setVisibility(View.VISIBLE);
    }

    protected void onPageLoadSuccessl() {
        view.setVisibility(View.GONE);
        rl_lv.setVisibility(View.VISIBLE);
        rank_rl_constructionorder.setVisibility(View.GONE);
    }


    /**
     * Binds the filtered contacts, shows a letter header on the first row of each group, and sets
     * each add button from phoneList.
     */
    public class SortAdapter extends BaseAdapter implements SectionIndexer {
        private List<SortModel> list = null;
        private Context mContext;

        public SortAdapter(Context mContext, List<SortModel> list) {
            this.mContext = mContext;
            this.list = list;
        }

        public void updateListView(List<SortModel> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;

            final SortModel mContent = list.get(position);
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_phone_constacts_item, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                viewHolder.add = (TextView) view.findViewById(R.id.add);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Rows sorted with letters A, A, B show headers at positions 0 and 2 only, because
            // only those positions are the first match for their section.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(mContent.getSortLetters());
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
            }
            // Re-registered on every bind so that a recycled row view acts on the position it
            // currently shows.
            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(list != null && list.size()>0){

                        SortModel info = list.get(position);
                        // The request uses getOldName, while the displayed title is built from
                        // getName.
                        String name = info.getOldName();
                        String phonenum = info.getPhoneNum();
                        // 去掉区号 +86 和空格后再校验手机号
                        if(phonenum.contains("+86")){
                            // For example, "+86 138 1234 5678" becomes "13812345678" before
                            // validation; numbers without "+86" are validated as they are, spaces
                            // included.
                            String replaceNum=phonenum.replace("+86","").replace(" ","");
                            if(StringUtils.validatePhoneNumber(replaceNum)){
                                addUser(name, replaceNum);
                            }else{
                                Utils.toast(mContext,"该联系人的手机号码不符合要求");
                            }
                        }else{
                            if (StringUtils.validatePhoneNumber(phonenum)){
                                addUser(name, phonenum);
                            }else{
                                Utils.toast(mContext,"该联系人的手机号码不符合要求");
                            }
                        }
                    }
                }
            });
            if(list != null && list.size()>0){
                SortModel info = list.get(position);
                String name = info.getName();
                String phonenum = info.getPhoneNum();
                String oldName = info.getOldName();
                String strName = "";
                // Names of 8 or more characters by StringUtils.getCharCount are cut by
                // getSubString to 8 for the title.
                if(StringUtils.getCharCount(oldName)>=8){
                    strName = StringUtils.getSubString(oldName,8,true);
                }else{
                    strName = oldName;
                }
                // Both the raw and the stripped form are checked because addUser stores the
                // stripped number; a raw "+86 138 1234 5678" row still matches the stored
                // "13812345678".
                if( phoneList.contains(phonenum) || phoneList.contains(phonenum.replace("+86","").replace(" ",""))){
                    viewHolder.add.setText("已添加");
                    viewHolder.add.setBackgroundDrawable(null);
                    viewHolder.add.setTextColor(Color.parseColor("#888888"));
                    // setOnClickListener above marks the view clickable, so this call has to come
                    // after it for the added state to hold.
                    viewHolder.add.setClickable(false);
                }else{
                    viewHolder.add.setText("添加");
                    viewHolder.add.setBackgroundResource(R.drawable.constacts_add);
                    viewHolder.add.setTextColor(Color.parseColor("#ffffff"));
                    viewHolder.add.setClickable(true);
                }
                // When getName carries more than one extra character besides oldName, those extras
                // are kept and only the oldName part is swapped for its shortened form; otherwise
                // oldName alone is shown, cut when longer than 8.
                if(StringUtils.getCharCount(name.replace(oldName,"")) > 1){
                    viewHolder.tvTitle.setText(name.replace(oldName,strName));
                }else{
                    if(StringUtils.getCharCount(oldName)>8){
                        viewHolder.tvTitle.setText(StringUtils.getSubString(oldName,8,true));
                    }else{
                        viewHolder.tvTitle.setText(oldName);
                    }
                }
            }
            return view;

        }


        class ViewHolder {
            TextView tvLetter;
            TextView tvTitle;
            TextView add;
        }


        @Override
        public int getSectionForPosition(int position) {
            // The section is the character code of the first sort letter, so 'B' gives 66.
            return list.get(position).getSortLetters().charAt(0);
        }

        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                // Compares the uppercased first letter with the section code and returns -1 when
                // no row has it.
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }


        /**
         * Takes the first trimmed character in uppercase and keeps it only if it is A–Z, otherwise
         * returns "#".
         */
        private String getAlpha(String str) {
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }

        @Override
        public Object[] getSections() {
            // No section label array is supplied, so only the position mapping methods above are
            // implemented.
            return null;
        }
    }
}
