package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's "天下潜客" cloud page (the home page's 天下潜客 icon, for a company that bought it): the paid
 * product-51 order of api/display/pagedList gives the version (from its jdata) and the service
 * period, the company's figures and the city's ranking by the chosen figure are shown; the customer
 * management entry opens the customer list of that source.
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

        // the company's figures (GetCompanyEfficacyData) and the city's ranking by 分发数 (RankOfCity)
        HcLogin.waitFor(() -> figures.getAdapter() != null && rank.getAdapter() != null);
        assertEquals("120", cell(figures, 0, R.id.tv_num));
        assertEquals("90", cell(figures, 1, R.id.tv_num));
        assertEquals("72", cell(figures, 2, R.id.tv_num));
        assertEquals(2, rank.getAdapter().getCount());
        assertEquals("测试装饰公司", cell(rank, 0, R.id.name_tv));
        assertEquals("320", cell(rank, 0, R.id.num_tv));

        // 联系数: the ranking by that figure, its first three
        activity.findViewById(R.id.home_cloud_select_rank_tv).performClick();
        ListView spans = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(spans).performItemClick(1);
        HcLogin.waitFor(() -> "望京家装".equals(cell(rank, 0, R.id.name_tv)));
        assertEquals(3, rank.getAdapter().getCount());
        assertEquals("望京家装", cell(rank, 0, R.id.name_tv));
        assertEquals("210", cell(rank, 0, R.id.num_tv));

        activity.findViewById(R.id.home_cloud_customer_management_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewCustomerListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("flag", -1));
    }

    private static String cell(android.widget.AdapterView<?> list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
