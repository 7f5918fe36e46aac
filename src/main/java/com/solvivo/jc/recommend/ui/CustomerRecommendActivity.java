package com.solvivo.jc.recommend.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.activity.CustomerRecommendHistoryActivity;
import com.solvivo.jc.activity.TuiJianHouseActivity;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.Demands;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 潜客推荐 (首页图标 104 与 LeadManagementActivity 的潜客推荐按钮打开, 无 extras): 服务端今日推荐的潜客
 * (PushCaseNew), 每个潜客的发送按钮打开 TuiJianHouseActivity (house 为该潜客, position 为第几个) 选案例推荐给他,
 * 今日已推荐过的 (issend "1") 不能再发; 右上按钮打开推荐历史; 没有潜客 (今日名额已用完) 时显示 no_num
 */
public class CustomerRecommendActivity extends BaseActivity {
	private static final int[] RANK_ICONS = { R.drawable.qk_1, R.drawable.qk_2, R.drawable.qk_3, R.drawable.qk_4,
			R.drawable.qk_5 };
	private ListView listView;
	private View noNumLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customer_recommend);
		setLeft1("返回");
		setTitle("潜客推荐");
		setRight1("推荐历史");
		listView = (ListView) findViewById(R.id.lv_customer_recommend);
		noNumLayout = findViewById(R.id.no_num);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新加载, 推荐过的潜客随之变为已发送
		loadDemands();
	}

	@Override
	protected void handleHeaderEventRight1(View v) {
		startActivity(new Intent(mContext, CustomerRecommendHistoryActivity.class));
	}

	private void loadDemands() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "PushCaseNew");
		map.put("soufunid", mApp.getUserInfo2().soufunid);
		mHttpApi.get(map, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				loadStart();
			}

			@Override
			public void onSuccess(String t) {
				loadSuccess();
				QueryResult<Demands> result = null;
				try {
					result = JsonParser2.parseQueryResult(t, "demand", Demands.class);
				} catch (Exception e) {
					e.printStackTrace();
					loadFailure(new View.OnClickListener() {
						public void onClick(View v) {
							loadDemands();
						}
					});
					return;
				}
				List<Demands> demands = result == null ? null : result.getList();
				boolean empty = demands == null || demands.isEmpty();
				noNumLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
				listView.setVisibility(empty ? View.GONE : View.VISIBLE);
				if (empty) {
					return;
				}
				listView.setAdapter(new RecommendAdapter(mContext, demands));
				int sent = 0;
				for (Demands d : demands) {
					if ("1".equals(d.issend)) {
						sent++;
					}
				}
				if (sent == demands.size()) {
					ToastUtils2.showToast(mContext, "本日运气已用完 请明日再来碰运气");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loadFailure(new View.OnClickListener() {
					public void onClick(View v) {
						loadDemands();
					}
				});
			}
		}, true);
	}

	/** 价格 (元) 以万为单位, 保留一位小数: 379000 为 37.9 */
	private static String formatPrice(String price) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);
		return nf.format(Double.valueOf(price) / 10000);
	}

	class RecommendAdapter extends BaseListAdapter<Demands> {

		public RecommendAdapter(Context context, List<Demands> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View v, final int position) {
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.customer_recommend_item, null);
			}
			final Demands customer = mValues.get(position);
			((TextView) v.findViewById(R.id.customer_recommend_item_title)).setText(customer.userid);
			// 风格 户型 面积 预算(万)/装修方式
			StringBuilder wishes = new StringBuilder();
			if (!StringUtils.isNullOrEmpty(customer.casestylename)) {
				wishes.append(customer.casestylename.trim()).append("  ");
			}
			if (!StringUtils.isNullOrEmpty(customer.caseroomname)) {
				wishes.append(customer.caseroomname).append("  ");
			}
			if (!StringUtils.isNullOrEmpty(customer.area)) {
				wishes.append(customer.area).append("平   ");
			}
			if (!StringUtils.isNullOrEmpty(customer.price)) {
				wishes.append(formatPrice(customer.price.trim())).append("万");
			}
			if (!StringUtils.isNullOrEmpty(customer.decorationname)) {
				wishes.append("/").append(customer.decorationname);
			}
			((TextView) v.findViewById(R.id.customer_recommend_item_type1)).setText(wishes);
			((TextView) v.findViewById(R.id.customer_recommend_item_type2)).setText(customer.realestate);
			((TextView) v.findViewById(R.id.customer_recommend_item_page)).setText((position + 1) + "/" + getCount());
			((TextView) v.findViewById(R.id.customer_recommend_sfzx)).setText(customer.isonline);
			int rank = StringUtils.isNullOrEmpty(customer.rank) ? 0 : Integer.parseInt(customer.rank.trim());
			if (rank >= 1 && rank <= RANK_ICONS.length) {
				((ImageView) v.findViewById(R.id.customer_recommend_item_img)).setBackgroundResource(RANK_ICONS[rank - 1]);
			} else {
				((ImageView) v.findViewById(R.id.customer_recommend_item_img)).setBackgroundResource(0);
			}
			Button sendButton = (Button) v.findViewById(R.id.customer_recommend_item_button);
			// 今日已推荐过的潜客不能再发
			sendButton.setEnabled(!"1".equals(customer.issend));
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, TuiJianHouseActivity.class);
					intent.putExtra("house", customer);
					intent.putExtra("position", String.valueOf(position + 1));
					startActivity(intent);
				}
			});
			return v;
		}
	}
}
