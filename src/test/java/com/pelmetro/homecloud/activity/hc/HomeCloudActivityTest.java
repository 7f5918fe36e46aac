package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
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
 * HC's "天下潜客" cloud page (the home page's 天下潜客 icon, for a company that bought it): the paid
 * product-51 order of api/display/pagedList gives the version (from its jdata) and the service
 * period, the company's figures and the city's ranking by the chosen figure are shown; the customer
 * management entry opens the customer list of that source, 用户画像 the city's portrait page. The page
 * scrolls to 分发数 and 用户画像 below the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class HomeCloudActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theBoughtCloudIsShownAndOpensItsCustomers() {
        // hc_cloud's company holds a paid 天下潜客, so its icon opens the cloud page
        HomeMainActivity home = HcLogin.home("hc_cloud", "hc_cloud123");
        HomeCloudActivity activity = HcLogin.open(HomeCloudActivity.class, HcLogin.icon(home, "天下潜客"));
        ListView rank = (ListView) activity.findViewById(R.id.home_cloud_rank_mlv);
        GridView figures = (GridView) activity.findViewById(R.id.home_cloud_xiaoguo_data_mgv);
        TextView date = (TextView) activity.findViewById(R.id.home_cloud_date_tv);
        HcLogin.waitFor(() -> date.getText().toString().startsWith("2026"));
        assertEquals("2026-11-20-2027-11-19", date.getText().toString());
        assertEquals("标准版", ((TextView) activity.findViewById(R.id.home_cloud_banben_tv)).getText().toString());
        assertFalse(activity.findViewById(R.id.home_cloud_nodata).isShown()); // loaded: no 重新加载

        // the company's figures (GetCompanyEfficacyData) and the city's ranking by 分发数 (RankOfCity)
        HcLogin.waitFor(() -> figures.getAdapter() != null && rank.getAdapter() != null);
        assertEquals("120", cell(figures, 0, R.id.tv_num));
        assertEquals("90", cell(figures, 1, R.id.tv_num));
        assertEquals("72", cell(figures, 2, R.id.tv_num));
        assertEquals(2, rank.getAdapter().getCount());
        assertEquals("测试装饰公司", cell(rank, 0, R.id.name_tv));
        assertEquals("320", cell(rank, 0, R.id.num_tv));

        // 联系数: the ranking by that figure, its first three
        HSession.tap(activity.findViewById(R.id.home_cloud_select_rank_tv));
        ListView spans = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        HSession.tap(spans.getChildAt(1));
        HcLogin.waitFor(() -> "望京家装".equals(cell(rank, 0, R.id.name_tv)));
        assertEquals(3, rank.getAdapter().getCount());
        assertEquals("望京家装", cell(rank, 0, R.id.name_tv));
        assertEquals("210", cell(rank, 0, R.id.num_tv));

        HSession.tap(activity.findViewById(R.id.home_cloud_customer_management_tv));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewCustomerListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("flag", -1));

        HSession.tap(activity.findViewById(R.id.home_cloud_user_huaxiang_tv));
        assertEquals("用户画像", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
    }

    /**
     * hc_order opens his 天下潜客 while the server is down (its load finds no one on the port): 重新加载 alone
     * and the failure's word; the server up again, a finger on it brings the page.
     */
    @Test
    public void aFailedLoadIsRetriedByAFinger() throws Exception {
        Intent cloud = HcLogin.icon(HcLogin.home("hc_order", "hc_order123"), "天下潜客");
        HomeCloudActivity activity;
        StandInServer.stopHttp();
        try {
            activity = HcLogin.open(HomeCloudActivity.class, cloud);
            HcLogin.waitFor(() -> activity.findViewById(R.id.home_cloud_nodata).isShown());
        } finally {
            StandInServer.restartHttp();
        }
        TextView retry = (TextView) activity.findViewById(R.id.home_cloud_nodata);
        assertEquals("点击屏幕重新加载", retry.getText().toString());
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.home_cloud_content_data_ll).isShown());

        HcLogin.tap(retry);
        TextView date = (TextView) activity.findViewById(R.id.home_cloud_date_tv);
        HcLogin.waitFor(() -> date.isShown() && !retry.isShown());
        assertEquals("2026-12-01-2027-11-30", date.getText().toString());
    }

    private static String cell(android.widget.AdapterView<?> list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
