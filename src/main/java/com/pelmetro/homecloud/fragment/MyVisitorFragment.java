/*
 * Shows a list of visitor records in one of three display modes chosen by the public `index` field
 * (0, 1 or 2), which the owner sets. The list is not loaded here. A swipe refresh asks the parent
 * activity to reload for this fragment's `index`, and the activity hands the result back through
 * `updataList`. `updataList` switches between the list and an empty placeholder and gives the
 * records to the inner adapter. In mode 0 a row shows the last locally stored chat message for
 * that visitor and opens a chat screen on tap. In mode 1 a row shows whether the visitor can still
 * be contacted and opens a reply screen, while mode 2 only shows a toast on tap.
 */
package com.pelmetro.homecloud.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.hc.MyVisitorListActivity;
import com.pelmetro.homecloud.activity.hc.ReplayVisitorActivity;
import com.pelmetro.homecloud.entity.MyVisitorEntity;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.RemoteImageView;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.manager.ChatDbManager;

import java.util.ArrayList;
import java.util.Random;

public class MyVisitorFragment extends Fragment {

    private ListView lv_visitor_item;

    private MyVisitorListActivity parentActivity;

    private MyListViewAdapter myListViewAdapter;

    private ChatDbManager chatDbManager;

    /**
     * Display mode, read on every row bind and every row click rather than once, so a change only
     * shows after the list redraws. For a value other than 0, 1 or 2, no description text is set
     * and clicks do nothing.
     */
    public int index;

    private Random random;

    /**
     * Six avatar drawables. `getView` indexes this with `random.nextInt(6)`, so the bound 6 must
     * match the array length.
     */
    private int[] imageId = {R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.f};

    private SwipeRefreshLayout srl_visitor;
    private LinearLayout ll_none;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_my_visitor, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lv_visitor_item = (ListView) view.findViewById(R.id.lv_visitor_item);
        ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
        // The cast requires the host activity to be a MyVisitorListActivity; any other host throws
        // ClassCastException here.
        parentActivity = (MyVisitorListActivity) getActivity();
        chatDbManager = new ChatDbManager(parentActivity);
        random = new Random();
        srl_visitor = (SwipeRefreshLayout) view.findViewById(R.id.srl_visitor);
        srl_visitor.setColorSchemeResources(R.color.blue_75aefc);
        srl_visitor.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner keeps spinning until the activity calls `updataList`, which is the
                // only place it is stopped.
                parentActivity.updataWithFragment(index);
            }
        });
        // The adapter starts empty, so no rows appear until the first `updataList` call.
        initData();
    }


    private void initData() {
        myListViewAdapter = new MyListViewAdapter();
        lv_visitor_item.setAdapter(myListViewAdapter);
    }

    /**
     * Must be called after `onCreateView`, because it touches the swipe layout and adapter created
     * there. An empty list hides the list and shows `ll_none`. The context is kept by the adapter
     * for inflating rows and starting activities.
     */
    public void updataList(ArrayList<MyVisitorEntity> myVisitorEntity, Context context) {
        if (srl_visitor.isRefreshing()) {
            srl_visitor.setRefreshing(false);
        }
        if (myVisitorEntity.size() > 0) {
            srl_visitor.setVisibility(View.VISIBLE);
            ll_none.setVisibility(View.GONE);
        } else {
            srl_visitor.setVisibility(View.GONE);
            ll_none.setVisibility(View.VISIBLE);
        }
        myListViewAdapter.setData(myVisitorEntity, context);
    }

    private class MyListViewAdapter extends BaseAdapter {
        private ArrayList<MyVisitorEntity> myVisitorEntityArrayList = new ArrayList<>();

        private Context context;

        public void setData(ArrayList<MyVisitorEntity> myVisitorEntityArrayList, Context context) {
            this.context = context;
            // Keeps the caller's list object itself, so the caller's later changes to that list
            // reach the adapter on its next redraw.
            this.myVisitorEntityArrayList = myVisitorEntityArrayList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return myVisitorEntityArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Reuses a recycled row and its cached `ViewHolder` when the ListView supplies one,
            // and inflates a new row only when it does not.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.visitor_list_item, null);
                holder.iv_visitor = (RemoteImageView) view.findViewById(R.id.iv_visitor);
                holder.tv_visitor_name = (TextView) view.findViewById(R.id.tv_visitor_name);
                holder.tv_visitor_desc = (TextView) view.findViewById(R.id.tv_visitor_desc);
                holder.tv_visitor_time = (TextView) view.findViewById(R.id.tv_visitor_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A new random pick is made on every bind, so a visitor's picture is not tied to the
            // visitor and can differ each time the row is redrawn.
            int num = random.nextInt(6);
            holder.iv_visitor.setImageResource(imageId[num]);
            holder.tv_visitor_time.setText(myVisitorEntityArrayList.get(i).getSpan());
            // A null or empty temporary user name falls back to a fixed placeholder label.
            if (StringUtils.isNullOrEmpty(myVisitorEntityArrayList.get(i).getTempUserName())) {
                holder.tv_visitor_name.setText("访客");
            } else {
                holder.tv_visitor_name.setText(myVisitorEntityArrayList.get(i).getTempUserName());
            }
            if (index == 0) {
                // The chat key is the own chat user name, then "_l:", the visitor's temporary name
                // and "chat_". For own name "u1" and visitor "v9" the key is "u1_l:v9chat_". The
                // last element of the returned list is the message shown.
                String key = ChatInit.getImusername() + "_l:" + myVisitorEntityArrayList.get(i).getTempUserName() + "chat_";
                ArrayList<TelviVel> chatArrayList = chatDbManager.getChatList(key, 0);
                if (chatArrayList.size() > 0) {
                    holder.tv_visitor_desc.setText(chatArrayList.get(chatArrayList.size() - 1).message);
                } else {
                    holder.tv_visitor_desc.setText("来源：" + myVisitorEntityArrayList.get(i).getHouseTitle());
                }
            } else if (index == 1) {
                // A `CanContacted` value of exactly "0" marks the visitor as expired in mode 1;
                // any other value, null included, shows the source house title.
                if ("0".equals(myVisitorEntityArrayList.get(i).getCanContacted())) {
                    holder.tv_visitor_desc.setText("已过期");
                } else {
                    holder.tv_visitor_desc.setText("来源：" + myVisitorEntityArrayList.get(i).getHouseTitle());
                }
            } else if (index == 2) {
                holder.tv_visitor_desc.setText("来源：" + myVisitorEntityArrayList.get(i).getHouseTitle());
            }

            // The listener is re-set on every bind so that it captures this bind's position `i`
            // rather than the position the recycled view first had.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (index == 0) {
                        Intent intent = new Intent(context, ChatActivity.class);
                        // The "form" extra uses the same "l:" plus visitor name that forms the
                        // middle of the chat key built for mode 0.
                        intent.putExtra("form", "l:" + myVisitorEntityArrayList.get(i).getTempUserName());
                        startActivity(intent);
                    } else if (index == 1) {
                        if ("0".equals(myVisitorEntityArrayList.get(i).CanContacted)) {
                            Utils.toast(context, "该访客已过期");
                        } else {
                            // Passes the visitor's resource type, house id (sent as `visitorId`),
                            // name, time span and record id to the reply screen.
                            Intent intent = new Intent(context, ReplayVisitorActivity.class);
                            intent.putExtra("ResourceType", myVisitorEntityArrayList.get(i).getResourceType());
                            intent.putExtra("visitorId", myVisitorEntityArrayList.get(i).getHouseId());
                            intent.putExtra("visitorName", myVisitorEntityArrayList.get(i).getTempUserName());
                            intent.putExtra("visitorDate", myVisitorEntityArrayList.get(i).getSpan());
                            intent.putExtra("id", myVisitorEntityArrayList.get(i).getId());
                            startActivity(intent);
                        }
                    } else if (index == 2) {
                        Utils.toast(context, "您已经应答过该访客了，请耐心等待访客回复您吧!");
                    }
                }
            });
            return view;
        }

        /**
         * Caches the four child views of a row so that recycled rows skip `findViewById`.
         */
        class ViewHolder {
            RemoteImageView iv_visitor;
            TextView tv_visitor_name;
            TextView tv_visitor_desc;
            TextView tv_visitor_time;
        }
    }
}
