/*
 * Installs the bundled video effect packages into the streaming context and turns the ones that
 * install into a list of EffectItem entries for the effect picker. Six parallel arrays are read by
 * the same index i: the package and license paths feed the install, the SDK writes the resulting
 * id into the builder at i, and the name, icon and color at i describe that entry. loadFilters
 * must run before getColorByFxId, which looks colors up in the list that loadFilters builds.
 */
package com.solvivo.app.doufang.utils;

import android.util.Log;

import com.meicam.sdk.NvsStreamingContext;
import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.entity.EffectItem;

import java.util.ArrayList;
import java.util.List;

public class BuiltinFxProvider {

    /**
     * Created lazily and shared, so the builders and the filter list live on this one object and
     * every caller sees the ids from the latest install.
     */
    private static BuiltinFxProvider instance;

    // 安装特效包后由 SDK 填入对应的特效 id
    private StringBuilder[] fxBuilders = {
            new StringBuilder(), new StringBuilder(),
            new StringBuilder(), new StringBuilder(),
            new StringBuilder(), new StringBuilder(),
            new StringBuilder(), new StringBuilder(),
            new StringBuilder(), new StringBuilder(),
            new StringBuilder(), new StringBuilder()};
    /**
     * Index i here must line up with index i in the license, icon, color, name and builder arrays;
     * adding an effect means adding one entry to each, in the same position.
     */
    private String[] fxPackageUrls = {
            "assets:/C6273A8F-C899-4765-8BFC-E683EE37AA84.1.videofx", // 灵魂出窍
            "assets:/A8A4344D-45DA-460F-A18F-C0E2355FE864.2.videofx", // 抖动
            "assets:/9AC28816-639F-4A9B-B4BA-4060ABD229A2.8.videofx", // XSignal
            "assets:/1CEE3777-A813-4378-AD52-7B264BD0CC4D.2.videofx", // 波浪
            "assets:/6B7BE12C-9FA1-4ED0-8E81-E107632FFBC8.1.videofx", // 镜像
            "assets:/282275F5-B021-4728-9C2C-783254BB7C26.4.videofx", // 矩阵
            "assets:/C02204D0-F3C3-495E-B65C-9F2C79E68573.3.videofx", // 黑魔法
            "assets:/707EB4BC-2FD0-46FA-B607-ABA3F6CE7250.1.videofx", // 经典
            "assets:/0785C0D9-12E7-4A3D-9496-6199F9FDDD2C.3.videofx", // 取景器
            "assets:/327D2618-74B5-4F44-B76B-5E2E62A5870C.1.videofx", // 盛夏
            "assets:/34897DAA-8F41-4862-84CD-5573F8D6787B.1.videofx", // 紫霞
            "assets:/0D572D28-AB90-4707-98FF-C9BA84BB8422.2.videofx",}; // 纯纯

    private String[] fxLicenseUrls = {
            "assets:/C6273A8F-C899-4765-8BFC-E683EE37AA84.lic",
            "assets:/A8A4344D-45DA-460F-A18F-C0E2355FE864.lic",
            "assets:/9AC28816-639F-4A9B-B4BA-4060ABD229A2.lic",
            "assets:/1CEE3777-A813-4378-AD52-7B264BD0CC4D.lic",
            "assets:/6B7BE12C-9FA1-4ED0-8E81-E107632FFBC8.lic",
            "assets:/282275F5-B021-4728-9C2C-783254BB7C26.lic",
            "assets:/C02204D0-F3C3-495E-B65C-9F2C79E68573.lic",
            "assets:/707EB4BC-2FD0-46FA-B607-ABA3F6CE7250.lic",
            "assets:/0785C0D9-12E7-4A3D-9496-6199F9FDDD2C.lic",
            "assets:/327D2618-74B5-4F44-B76B-5E2E62A5870C.lic",
            "assets:/34897DAA-8F41-4862-84CD-5573F8D6787B.lic",
            "assets:/0D572D28-AB90-4707-98FF-C9BA84BB8422.lic",};

    private int[] fxImageIds = {
            R.drawable.df_filter_fx_soul,
            R.drawable.df_filter_fx_shake,
            R.drawable.df_filter_fx_xsignal,
            R.drawable.df_filter_fx_wave,
            R.drawable.df_filter_fx_mirror,
            R.drawable.df_filter_fx_matrix,
            R.drawable.df_filter_fx_blackmagic,
            R.drawable.df_filter_fx_mirror,
            R.drawable.df_filter_fx_mirror,
            R.drawable.df_filter_fx_mirror,
            R.drawable.df_filter_fx_mirror,
            R.drawable.df_filter_fx_mirror,
    };

    private int[] fxColors  = {
            Constants.SOUL_COLOR,
            Constants.SHAKE_COLOR,
            Constants.XSIGNAL_COLOR,
            Constants.WAVE_COLOR,
            Constants.IMAGE_COLOR,
            Constants.MATRIX_COLOR,
            Constants.BLACK_MAGIC_COLOR,
            Constants.CLASSIC_COLOR,
            Constants.VIEWFINDER_COLOR,
            Constants.MIDSUMMER_COLOR,
            Constants.ZIXIA_COLOR,
            Constants.CHUNCHUN_COLOR,
    };

    private String[] fxNames = {
            "灵魂出窍",
            "抖动",
            "XSignal",
            "波浪",
            "镜像",
            "矩阵",
            "黑魔法",
            "经典",
            "取景器",
            "盛夏",
            "紫霞",
            "纯纯",
    };

    /**
     * Null until loadFilters runs, and built again from scratch on each call.
     */
    private List<EffectItem> filterItems;

    /**
     * Linear search by exact effect id; returns 0 when nothing matches, and throws if loadFilters
     * has not yet filled the list. Example: "Video Echo" gives HALLUCINATION_COLOR, since
     * loadFilters always appends that entry.
     */
    public int getColorByFxId(String fxId) {
        for (EffectItem item : filterItems) {
            if (item.fxId.equals(fxId)) {
                return item.color;
            }
        }
        return 0;
    }

    public List<EffectItem> loadFilters(NvsStreamingContext nvsStreamingContext){
        installAssetPackages(nvsStreamingContext);
        filterItems = new ArrayList<>();
        for (int i = 0; i < fxBuilders.length; i++) {
            StringBuilder fxBuilder = fxBuilders[i];
            // An empty builder means no id was written for this package, so the effect is left
            // out; the loop index still selects the matching icon, name and color for later
            // entries.
            if (StringUtils2.isNullOrEmpty(fxBuilder.toString())) {
                continue;
            }
            EffectItem item = new EffectItem();
            item.imageId = fxImageIds[i];
            item.name = fxNames[i];
            item.fxId = fxBuilder.toString();
            item.color = fxColors[i];
            filterItems.add(item);
            continue;
        }

        // The echo effect is added after the packaged ones with a fixed id rather than one from a
        // package install, so it is present even when every install fails.
        EffectItem item = new EffectItem();
        item.imageId = R.drawable.df_filter_fx_hallucination;
        item.name = "幻觉";
        item.fxId = "Video Echo";
        item.color = Constants.HALLUCINATION_COLOR;
        filterItems.add(item);

        return filterItems;
    }

    /**
     * Tries every package in order; return codes other than 0 and 2 are logged and the loop goes
     * on to the next package. The value returned is the code of the last package only.
     */
    private int installAssetPackages(NvsStreamingContext streamingContext){
        int retCode = 0;
        for (int i = 0; i < fxPackageUrls.length; i++) {
            retCode = streamingContext.getAssetPackageManager().installAssetPackage(
                    fxPackageUrls[i], fxLicenseUrls[i], 0, true, fxBuilders[i]);
            if (retCode != 0 && retCode != 2) {
                Log.e("FilterFxData", "Failed to install package!");
                continue;
            }
        }
        return retCode;
    }

    /**
     * The first caller creates the instance; there is no locking.
     */
    public static BuiltinFxProvider getInstance() {
        if (instance == null) {
            instance = new BuiltinFxProvider();
        }
        return instance;
    }

}
