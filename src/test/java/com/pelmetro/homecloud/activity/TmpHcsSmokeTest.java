package com.pelmetro.homecloud.activity;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class TmpHcsSmokeTest {
    @Test
    public void all() throws Exception {
        String[] names = {"com.pelmetro.homecloud.activity.ADChangeCityActivity","com.pelmetro.homecloud.activity.AboutUsActivity","com.pelmetro.homecloud.activity.CSInputVideoPlayActivity","com.pelmetro.homecloud.activity.ChangePhoneActivity","com.pelmetro.homecloud.activity.ConfirmInfoActivity","com.pelmetro.homecloud.activity.GetCompanyStoreActivity","com.pelmetro.homecloud.activity.HomeChartActivity","com.pelmetro.homecloud.activity.PlayVideoActivity","com.pelmetro.homecloud.activity.SelectCityActivity","com.pelmetro.homecloud.activity.SetMessageActivity","com.pelmetro.homecloud.activity.ShakingRoomHuoDongtActivity","com.pelmetro.homecloud.activity.CaptureActivity","com.pelmetro.homecloud.activity.ResetPasswordNewActivity","com.pelmetro.homecloud.activity.AdviceFeedbackActivity","com.pelmetro.homecloud.activity.CaptureConfirmLoginActivity","com.pelmetro.homecloud.activity.CapitalPoolActivity","com.pelmetro.homecloud.activity.ConsultantBindingActivity","com.pelmetro.homecloud.activity.ConsultantBindingRecordActivity","com.pelmetro.homecloud.activity.ConsultantManageActivity","com.pelmetro.homecloud.activity.ConsultantSettingActivity","com.pelmetro.homecloud.activity.MineInfoActivity","com.pelmetro.homecloud.activity.UploadHeadPortraitActivity","com.pelmetro.homecloud.activity.hc.WebWindowActivity","com.pelmetro.homecloud.activity.hc.AddCustomerActivity","com.pelmetro.homecloud.activity.hc.AddressBookActivity","com.pelmetro.homecloud.activity.hc.BindPhoneActivity","com.pelmetro.homecloud.activity.hc.ChangeCityOfDealInfoActivity","com.pelmetro.homecloud.activity.hc.ChooseCityActivity","com.pelmetro.homecloud.activity.hc.ClientDetailActivity","com.pelmetro.homecloud.activity.hc.CompletionPhoneNumActivity","com.pelmetro.homecloud.activity.hc.DataCenterActivity","com.pelmetro.homecloud.activity.hc.DepartmentMemberActivity","com.pelmetro.homecloud.activity.hc.DistributeOderActivity","com.pelmetro.homecloud.activity.hc.DynamicStateListActivity","com.pelmetro.homecloud.activity.hc.EopAssignOrderActivity","com.pelmetro.homecloud.activity.hc.EopAssignStaffActivity","com.pelmetro.homecloud.activity.hc.FBRechargeActivity","com.pelmetro.homecloud.activity.hc.JCBCustomerDetailsActivity","com.pelmetro.homecloud.activity.hc.JcbSelectCityActivity","com.pelmetro.homecloud.activity.hc.NoQRcodeAddClientActivity","com.pelmetro.homecloud.activity.hc.OutCallActivity","com.pelmetro.homecloud.activity.hc.PublishDynamicState","com.pelmetro.homecloud.activity.hc.ReplayVisitorActivity","com.pelmetro.homecloud.activity.hc.RevisitActivity","com.pelmetro.homecloud.activity.hc.SearchAddressBookActivity","com.pelmetro.homecloud.activity.hc.SearchDFLoupanActivity","com.pelmetro.homecloud.activity.hc.SearchEstateActivity","com.pelmetro.homecloud.activity.hc.UserHuaxiangActivity","com.pelmetro.homecloud.activity.hc.CustomerListActivity","com.pelmetro.homecloud.activity.hc.JcbSelectTypeActivity"};
        standin.StandInServer.start();
        Userinfo u = new Userinfo(); u.PassportID = "30001"; u.PassportUserName = "hc_test"; u.NewCode = "2010000001";
        SolviVoApplication.getSelf().setUserInfo(u);
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            try {
                Class c = Class.forName(n);
                if (!android.app.Activity.class.isAssignableFrom(c) || java.lang.reflect.Modifier.isAbstract(c.getModifiers())) continue;
                Robolectric.buildActivity(c).setup();
                System.out.println("SMOKE OK " + n);
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                StackTraceElement[] st = r.getStackTrace();
                String where = "";
                for (StackTraceElement e : st) if (e.getClassName().startsWith("com.")) { where = e.toString(); break; }
                System.out.println("SMOKE FAIL " + n + " : " + r + " @ " + where);
            }
        }
    }
}
