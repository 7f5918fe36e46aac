/*
 * Shows a fixed menu of feedback categories and opens the issue form for whichever one is tapped.
 * Titles and icons come from two parallel arrays and are paired into FeedBackItem objects in
 * onCreate. Those objects fill a ListView through FeedBackAdapter. The click listener reads the
 * same list by row position and passes the tapped title on as the "name" extra. The right header
 * button opens EbsMyFeedBackActivity instead.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class FeedBackActivity extends BaseActivity {

        /**
         * Filled through the ViewInject annotation, not an explicit findViewById call.
         */
        @ViewInject(id=R.id.lv_feed_back)
        private ListView feedBackList;

        /**
         * Parallel to itemIcons, so title i is shown with icon i. initFeedBackList loops over this
         * array's length, so itemIcons needs at least as many entries; both hold eight.
         */
        private String[] itemTitles = { "账号问题", "订单修改", "报价问题", "财务问题",
                        "工程问题", "主材问题", "产品建议", "其他" };
        private int[] itemIcons = { R.drawable.account_pro,
                        R.drawable.order_modify_pro, R.drawable.baojia_pro,
                        R.drawable.caiwu_pro, R.drawable.project_pro,
                        R.drawable.materail_pro, R.drawable.product_pro,
                        R.drawable.othre_pro };
        /**
         * Holds one entry per category, in array order. The adapter and the click listener both
         * index it by row position, so its order must match the rows shown.
         */
        private List<FeedBackItem> items = new ArrayList<FeedBackItem>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The layout is set before the list is built and the listener attached, because
                // both steps use feedBackList.
                setView(R.layout.feedback_list);

                initFeedBackList();
                setItemClickListener();
        }

        @Override
        protected void handleHeaderEventRight1(View v) {
                super.handleHeaderEventRight1(v);
                // The right header button leads to the user's own submitted feedback rather than a
                // new report.
                Intent intent = new Intent(context, EbsMyFeedBackActivity.class);
                startActivity(intent);
        }

        private void initFeedBackList() {
                setLeft1("返回");
                setTitle("问题反馈");
                setRight1("我的反馈");
                // Each title is paired with the icon at the same index; for example, i = 2 gives
                // the third title with R.drawable.baojia_pro.
                for (int i = 0; i < itemTitles.length; i++) {
                        FeedBackItem feedBackItem = new FeedBackItem();
                        feedBackItem.title = itemTitles[i];
                        feedBackItem.iconRes = itemIcons[i];
                        items.add(feedBackItem);
                }
                
                // The adapter receives this same list object, so rows and click positions stay
                // aligned.
                FeedBackAdapter adapter = new FeedBackAdapter(context, items);
                feedBackList.setAdapter(adapter);
        }

        private void setItemClickListener() {
                feedBackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                                Intent intent = new Intent(context,IssueCommitActivity.class);
                                // Position maps straight into items because the adapter's rows
                                // come from that list in the same order.
                                intent.putExtra("name", items.get(position).title);
                                startActivity(intent);
                        }
                });
        }
        
        /**
         * 问题反馈条目
         *
         */
        class FeedBackItem implements Serializable {
                /**
                 * Shown as the row text and forwarded as the "name" extra to IssueCommitActivity.
                 */
                String title;
                int iconRes;
        }


        /**
         * Binds each FeedBackItem to a feed_back_item row; the item data comes from the outer
         * activity's list.
         */
        class FeedBackAdapter extends BaseListAdapter2<FeedBackItem> {

                public FeedBackAdapter(Context context,List<FeedBackItem> values) {
                        super(context, values);
                }

                @Override
                protected View getItemView(View convertView, int position) {
                        ViewHolder viewHolder;
                        // A new row is inflated and its child views are cached in a ViewHolder
                        // tag. Recycled rows reuse that tag and skip the findViewById lookups.
                        if (convertView == null) {
                                convertView = inflater.inflate(R.layout.feed_back_item, null);
                                viewHolder = new ViewHolder();
                                viewHolder.titleView = (TextView) convertView
                                                .findViewById(R.id.tv_feed_back);
                                viewHolder.iconView = (ImageView) convertView
                                                .findViewById(R.id.iv_feed_back);
                                convertView.setTag(viewHolder);
                        } else {
                                viewHolder = (ViewHolder) convertView.getTag();
                        }
                        
                        // Reads the activity's items rather than the adapter's own values; both
                        // are the same list here.
                        FeedBackItem item = items.get(position);
                        viewHolder.titleView.setText(item.title);
                        // The icon is applied as the view's background, not as its image source.
                        viewHolder.iconView.setBackgroundResource(item.iconRes);
                        return convertView;
                }

                class ViewHolder {
                        TextView titleView;
                        ImageView iconView;
                }
        }
}
