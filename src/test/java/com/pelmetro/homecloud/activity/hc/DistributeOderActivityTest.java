package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's order distribution (客户管理 → 去分单): the undistributed orders come from
 * homeforb/app/order/distributelist, the chosen ones go to a department member picked from
 * getOrgManagerInfo and are posted to homeforb/app/order/distribute, after which they are listed
 * under 已分单 with his name, no longer under 未分单.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class DistributeOderActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** The list's laid-out row at that position. */
    private static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void chosenOrdersGoToThePickedMember() throws Exception {
        // hc_test's 客户管理 (his company, customerId 40001, is the one whose departments are asked) → 去分单
        NewCustomerListActivity customers = HcLogin.customers("hc_test", "hc_pass123");
        View toDistribute = customers.findViewById(R.id.tv_goto_distribute);
        HcLogin.waitFor(() -> toDistribute.getVisibility() == View.VISIBLE);
        HSession.tap(toDistribute);
        final DistributeOderActivity activity = HcLogin.open(DistributeOderActivity.class, HcLogin.next(customers));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.distribute_order_recyclerview);
        HcLogin.waitFor(() -> list.getAdapter().getItemCount() == 2 && row(list, 1) != null);
        assertEquals("0/2", ((TextView) activity.findViewById(R.id.distribute_order_bottom_num_tv)).getText().toString());
        View first = row(list, 0);
        assertEquals("13900000101", ((TextView) first.findViewById(R.id.distribute_order_listview_item_phonenum_tv)).getText().toString());
        first.findViewById(R.id.distribute_order_listview_item_cb).performClick();
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.distribute_order_bottom_num_tv)).getText().toString());

        // 分单 opens the department members (the user's own row left out) with the chosen order
        activity.findViewById(R.id.distribute_order_bottom_commit_tv).performClick();
        final DepartmentMemberActivity members = HcLogin.open(DepartmentMemberActivity.class, HcLogin.next(activity));
        final ListView people = (ListView) members.findViewById(R.id.department_member_listview);
        HcLogin.waitFor(() -> people.getAdapter() != null && people.getChildCount() == 2);
        ShadowToast.reset();
        members.findViewById(R.id.department_member_commit_tv).performClick();
        assertEquals("请选择人员", ShadowToast.getTextOfLatestToast());

        View li = people.getChildAt(0);
        assertEquals("李顾问", ((TextView) li.findViewById(R.id.distribute_order_listview_item_name_tv)).getText().toString());
        assertEquals("周顾问", ((TextView) people.getChildAt(1).findViewById(R.id.distribute_order_listview_item_name_tv)).getText().toString());
        li.findViewById(R.id.distribute_order_listview_item_rl).performClick();
        // the list redraws with his row marked
        HcLogin.waitFor(() -> people.getChildAt(0).findViewById(R.id.distribute_order_listview_item_selected_img).getVisibility() == View.VISIBLE);
        members.findViewById(R.id.department_member_commit_tv).performClick();
        HcLogin.waitFor(() -> "分单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(members.isFinishing());

        // back on 分单, the tabs reload: 13900000101 has left 未分单 and stands in 已分单 under 李顾问
        activity.findViewById(R.id.distribute_order_top_yifen_tv).performClick();
        HcLogin.waitFor(() -> list.getAdapter().getItemCount() == 2 && row(list, 1) != null && "李顾问".equals(
                ((TextView) row(list, 0).findViewById(R.id.distribute_order_listview_item_name_tv)).getText().toString()));
        assertEquals("13900000101", ((TextView) row(list, 0).findViewById(R.id.distribute_order_listview_item_phonenum_tv)).getText().toString());
        activity.findViewById(R.id.distribute_order_top_weifen_tv).performClick();
        HcLogin.waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null);
        assertEquals("13900000102", ((TextView) row(list, 0).findViewById(R.id.distribute_order_listview_item_phonenum_tv)).getText().toString());
        String store = HcLogin.store("hc_distribute_orders");
        assertTrue(store, store.contains("\"targetsfid\":\"30002\"") && store.contains("\"targetcmpbid\":\"301\""));
    }
}
