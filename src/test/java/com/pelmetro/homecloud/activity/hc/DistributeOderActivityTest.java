package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * HC's order distribution (customer list → 分单): the undistributed orders come from
 * homeforb/app/order/distributelist, the chosen ones go to a department member picked from
 * getOrgManagerInfo and are posted to homeforb/app/order/distribute.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class DistributeOderActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** hc_test's login: his company (customerId 40001) is the one whose departments are asked. */
    private static void signIn() {
        HcLogin.login();
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void chosenOrdersGoToTheMemberPicker() throws Exception {
        signIn();
        final DistributeOderActivity activity = Robolectric.buildActivity(DistributeOderActivity.class, new Intent()).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.distribute_order_recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("0/2", ((TextView) activity.findViewById(R.id.distribute_order_bottom_num_tv)).getText().toString());

        View first = row(list, 0);
        assertEquals("13900000101", ((TextView) first.findViewById(R.id.distribute_order_listview_item_phonenum_tv)).getText().toString());
        first.findViewById(R.id.distribute_order_listview_item_cb).performClick();
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.distribute_order_bottom_num_tv)).getText().toString());

        activity.findViewById(R.id.distribute_order_bottom_commit_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DepartmentMemberActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> ids = next.getStringArrayListExtra("orderidList");
        assertEquals(1, ids.size());
        assertEquals("9101", ids.get(0));

        // the 已分单 tab lists the orders already handed out, with the consultant's name
        activity.findViewById(R.id.distribute_order_top_yifen_tv).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("李顾问", ((TextView) row(list, 0).findViewById(R.id.distribute_order_listview_item_name_tv)).getText().toString());
    }

    @Test
    public void thePickedMemberReceivesTheOrders() throws Exception {
        signIn();
        ArrayList<String> ids = new ArrayList<>();
        ids.add("9102");
        Intent intent = new Intent().putStringArrayListExtra("orderidList", ids);
        final DepartmentMemberActivity activity = Robolectric.buildActivity(DepartmentMemberActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.department_member_listview);
        waitUntil(() -> list.getAdapter() != null);
        // the user's own row is left out
        assertEquals(2, list.getAdapter().getCount());

        ShadowToast.reset();
        activity.findViewById(R.id.department_member_commit_tv).performClick();
        assertEquals("请选择人员", ShadowToast.getTextOfLatestToast());

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("李顾问", ((TextView) first.findViewById(R.id.distribute_order_listview_item_name_tv)).getText().toString());
        first.findViewById(R.id.distribute_order_listview_item_rl).performClick();
        list.getAdapter().getView(0, null, list); // the list redraws the chosen row
        activity.findViewById(R.id.department_member_commit_tv).performClick();
        waitUntil(() -> "分单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("分单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        String store;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_distributions").openStream()) {
            store = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(store, store.contains("9102") && store.contains("\"targetsfname\":\"李顾问\"")
                && store.contains("\"targetsfid\":\"30002\"") && store.contains("\"targetcmpbid\":\"301\""));
    }
}
