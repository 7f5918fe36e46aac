/*
 * Provides a search screen where the user types into a filtered text field and picks an entry,
 * returning the pick to the caller through setResult with RESULT_CODE. Input is checked twice:
 * AdnNameLengthFilter caps the weighted length as keys arrive, and the TextWatcher afterwards cuts
 * the text at the first character that is not a CJK ideograph, ASCII letter, digit or apostrophe.
 * Typing toggles the clear button, cancel label and match list and stores the text in keyWord. A
 * row click returns the row's newcode and title, and the IME Done action returns whatever newCode
 * and estateName hold. Back returns RESULT_CODE with no data.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.CommunityInBidding;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchOwnerActivity extends BaseActivity{
	public static final int RESULT_CODE=1;

	private EditText et_community;
	private TextView tv_cancel;
	private ListView lv_match;
	private Button cleanButton;

	/**
	 * Rows read by the item click handler; the clicked position indexes this list directly.
	 */
	private List<CommunityInBidding> communityList;
	private String keyWord;

	private String type;
	private String city;
	/**
	 * Start empty, so a Done action before any row click returns empty "newcode" and "estateName"
	 * extras.
	 */
	private String newCode = "";
	private String estateName="";
	/**
	 * Time in milliseconds of the last accepted tap, used by isClickable; 0 means the first tap
	 * always passes.
	 */
	private long lastClick;
	private View headView;

	/**
	 * Optional callback, checked for null before each use, notified alongside the activity result
	 * on both the row-click and Done paths.
	 */
	public OnCommunitySelectedListener onCommunitySelectedListener;

	 OnViewClickListener onViewClickListener;
	private CommunityAdapter adapter;
	

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.search_designer_overman_activity);
		baseLayout.setLeft1("返回");
		setTitle("选择业主");
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		et_community = (EditText) findViewById(R.id.et_community);
		cleanButton = (Button) findViewById(R.id.cleanButton);
		lv_match = (ListView) findViewById(R.id.lv_match);
		setListener();


		city = mApp.getUserInfo().cityname;
		// A typed character can end up being counted twice, once by this filter for length and
		// once by the TextWatcher for allowed characters.
		InputFilter[] filters ={new AdnNameLengthFilter()};
		et_community.setFilters(filters);
		 et_community.setFocusable(true); 
        et_community.setFocusableInTouchMode(true); 
         et_community.requestFocus(); 
          // The keyboard is requested 300 ms later instead of at once, after the field has taken
          // focus above; the task cancels its own timer, so it runs only once.
          final Timer timer = new Timer(); 
         timer.schedule(new TimerTask(){ 

              public void run() { 
                   InputMethodManager inputManager = 
                         (InputMethodManager)et_community.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
                   inputManager.showSoftInput(et_community, 0); 
                   timer.cancel();
              }        
          }, 300);
         et_community.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
    
    @Override
    public void onBackPressed()
    {
    	// A null data Intent lets the caller tell a back press apart from a selection, since both
    	// use RESULT_CODE.
    	setResult(RESULT_CODE, null);
    	finish();
    }
    /**
     * 防止快速多次点击
     */
    private boolean isClickable(){
		long currentClick = System.currentTimeMillis();
		if(currentClick-lastClick>1000){
			lastClick = currentClick;
			return true;
		}
		return false;
	}
    
	private void getMatchFields() {
    }

    private void setListener() {
    	 onViewClickListener = new OnViewClickListener();
		tv_cancel.setOnClickListener(onViewClickListener);
		cleanButton.setOnClickListener(onViewClickListener);
		
		et_community.addTextChangedListener(new TextWatcher() {
			// 输入文字后监听
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != "") {
					cleanButton.setVisibility(View.VISIBLE);
					tv_cancel.setVisibility(View.VISIBLE);
					lv_match.setVisibility(View.VISIBLE);
					keyWord = s.toString();
					getMatchFields();
				} else {
					tv_cancel.setVisibility(View.GONE);
					cleanButton.setVisibility(View.GONE);
					lv_match.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}


			@Override
			public void afterTextChanged(Editable s) {
				// An empty field hides the clear button, the list and the cancel label, the same
				// set that onTextChanged shows.
				if (s.length() < 1) {
					cleanButton.setVisibility(View.GONE);
					lv_match.setVisibility(View.GONE);
					tv_cancel.setVisibility(View.GONE);
				}
				if (s.length() > 0) {
					int k = s.length() - 1;
					// Stops at the first rejected character and deletes it and everything after
					// it, so "ab#cd" becomes "ab"; the deletion re-enters this watcher, which then
					// finds nothing to remove.
					for (int i = 0; i < k + 1; i++) {
						char temp = s.charAt(i);

						if (!Character.toString(temp).matches("^[\u4e00-\u9fa5]+$")
								&& !Character.toString(temp).matches("^[a-zA-Z]+$")
								&& !Character.toString(temp).matches("^[0-9]+$")
								&& !Character.toString(temp).matches("^[']+$")) {	
							s.delete(i, k + 1);
							Utils.toast(SearchOwnerActivity.this, "只能输入字母、数字和中文！");
							return;
						}
					}
				}

			}
		});
		
		// 点击联想列表
		lv_match.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isClickable()) {
					IntentUtils.hideSoftKeyBoard(SearchOwnerActivity.this);
					// Data comes from communityList by position, while the name passed to the
					// listener is the row's displayed text, district plus title.
					newCode = communityList.get(position).newcode;
					estateName=communityList.get(position).title;
					TextView tv = (TextView) view.findViewById(R.id.tv_match);
					
					if(null != onCommunitySelectedListener){
						onCommunitySelectedListener.onCommunitySelected(tv.getText().toString(), newCode);
					}
					Intent intent=new Intent();
					intent.putExtra("estateName",estateName);
					intent.putExtra("newcode", newCode);
					setResult(RESULT_CODE,intent);
					finish();
				}
			}
		});
		
		//输入法的回车点击监听
		et_community.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (isClickable()) {
						IntentUtils.hideSoftKeyBoard(SearchOwnerActivity.this);
						if(null != onCommunitySelectedListener){
							// The typed text goes only to the listener; the result Intent carries
							// the newCode and estateName left by an earlier row click, or the
							// empty defaults.
							onCommunitySelectedListener.onCommunitySelected(et_community.getText().toString(), "");
						}
						// Clearing the field fires the TextWatcher, which hides the clear button,
						// cancel label and list.
						et_community.setText("");
						Intent intent=new Intent();
						
						intent.putExtra("newcode", newCode);
						intent.putExtra("estateName", estateName);
						setResult(RESULT_CODE,intent);
						finish();					
					}
					return true;
				}
				return false;
			}
		});
		et_community.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}
	/**
	 * Shared by the cancel label and the clear button, which do the same thing: empty the field
	 * and hide the clear button and the list.
	 */
	class OnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
			case R.id.cleanButton:
				et_community.setText("");
				cleanButton.setVisibility(View.GONE);
				lv_match.setVisibility(View.GONE);
				break;
			}
		}
	}

	interface OnCommunitySelectedListener {
		void onCommunitySelected(String name, String newCode);
	}
	/**
	 * Creates a new row view on every getView call without reusing convertView, and shows each
	 * entry as district, a space, then title; a null list gives zero rows.
	 */
	private class CommunityAdapter extends BaseAdapter{


		private List<CommunityInBidding> communityList;
		
		public CommunityAdapter(List<CommunityInBidding> communityList) {
			this.communityList = communityList;
		}

		@Override
		public int getCount() {
			return communityList!=null?communityList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(SearchOwnerActivity.this, R.layout.choose_community_in_bidding_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_match);
			tv.setText(communityList.get(position).district+" "+communityList.get(position).title);
			return view;
		}
		
	}
	/**
	 * Limits the field to 40 weight units, where a character that isChinese accepts costs 2 and
	 * any other costs 1. len is the room left once the replaced range is removed, e.g. 38 ASCII
	 * characters with nothing replaced leaves 2. Returning null keeps the input as typed, and ""
	 * rejects all of it.
	 */
	public class AdnNameLengthFilter implements InputFilter { 
		int max=40;        
	    @Override 
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
	    	int source_count = countChinese(source.toString());
	    	int dest_count = countChinese(dest.toString());
	        int len = max - dest_count-(dest.length()-(dend-dstart));         
	        if(len<=0){
	            return ""; 
	        }else if (len - source_count < end - start){//如果要添加的字符串长度大于限制的长度
	        	char chatAry[]=source.toString().toCharArray();
	        	// 中文字符占两个长度，其余占一个
	        	int k = len;
	        	int i = 0;
	        	// Counts how many leading characters fit. With k = 2, "中" brings k to 0, so i = 1
	        	// and the loop breaks, keeping "中". A 2-unit character that overshoots a single
	        	// unit left makes k -1, so it is dropped.
	        	for (int j = 0; j < chatAry.length; j++) {
	        		if(isChinese(chatAry[j]))  
	        	         k=k-2;  
	        	    	else   
	        	     k--;  
	        	     if(k>=0)  
	        	    	i++;  
	        	     if(k<=0)  
	        	    	break;  
	        	}  
	        	return source.subSequence(start, start + i);        	
	        }
	        return null; 
	    }private boolean isChinese(char c) {
	        // Besides ideographs, general punctuation, CJK symbols and half/full-width forms also
	        // count as 2 units.
	        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c); 
	        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS  
	                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS  
	                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A  
	                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION  
	                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION  
	                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;  
	    }  
	    int countChinese(String strName) {  
	    	char[] ch = strName.toCharArray();
	    	int count = 0;
	    	for (int i = 0; i < ch.length; i++) {
	    	 char c = ch[i];
	    	  if (isChinese(c)) {
	    	   count++;
	    	  }
	    	}
	    	return count;
	    }
	}  
	
}
