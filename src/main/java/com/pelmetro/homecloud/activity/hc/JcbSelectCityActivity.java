/*
 * Lets the user pick a city from a list passed in the launching Intent under "cityList", and
 * returns the chosen city's name as "selectCity" with result code 2. onCreate first sorts the list
 * by the pinyin of each name. In the same pass it fills pinyin_list with one upper-case initial
 * per row. Only then is the adapter built, because it shares both lists and reads them by row
 * index. The adapter draws a letter header above each row whose initial differs from the row
 * before, and the side bar jumps to the first row with the touched letter.
 */
package com.pelmetro.homecloud.activity.hc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.BaseListAdapter;
import com.pelmetro.homecloud.entity.JcbBuyProductCityInfo;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.view.CityListSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class JcbSelectCityActivity extends BaseActivity {
    private ListView lv_citylist;
    /**
     * Holds one initial per city, in the same order as the sorted cityLists; row i's header letter
     * is element i, so any change to cityLists must be followed by rebuilding this list.
     */
    private List<Character> pinyin_list;
    /**
     * Starts empty but is replaced in onCreate by the list from the Intent; the sorter, the
     * adapter and the click listener all use this same object, so sorting it in place reorders
     * what each of them sees.
     */
    private List<JcbBuyProductCityInfo.DataBean> cityLists = new ArrayList<>();
    private CityListAdapter allcityAdapter;
    private CityListSideBar sideBarV2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_select_city_jcb);
        setTitle("城市选择");
        lv_citylist = (ListView) findViewById(R.id.lv_citylist);
        sideBarV2 = (CityListSideBar) findViewById(R.id.sideBarV2);

        // Unchecked cast of the serialized extra; if the extra is absent this is null, and
        // sortGroupItem then skips both the sort and the filling of pinyin_list.
        cityLists = (List<JcbBuyProductCityInfo.DataBean>) getIntent().getSerializableExtra("cityList");
        pinyin_list = new ArrayList<Character>();
        // Must run before the adapter is created, so the rows are already in pinyin order and
        // pinyin_list already lines up with them.
        sortGroupItem(cityLists);                                                      // 排序
        allcityAdapter = new CityListAdapter(JcbSelectCityActivity.this, cityLists, pinyin_list);
        lv_citylist.setAdapter(allcityAdapter);
        //分组列表的右侧索引条点击的监听
        sideBarV2.setOnTouchingLetterChangedListener(new CityListSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter's char code is passed as the section; for "C" this finds the
                // first row whose initial is 'C', or -1 when no city starts with it, in which case
                // the list stays where it is.
                int position = allcityAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_citylist.setSelection(position);
                }
            }
        });
        //ListView的Item的点击监听
        lv_citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes the sorted cityLists, which is the same order the adapter
                // draws, so the name returned is the one shown in the tapped row.
                intent.putExtra("selectCity", cityLists.get(position).city);
                setResult(2, intent);
                finish();
            }
        });
    }


    /**
     * Adapter over the sorted cities that also serves the side bar's letter lookup; it keeps
     * references to the activity's city list and initials list.
     */
    class CityListAdapter extends BaseListAdapter<JcbBuyProductCityInfo.DataBean> implements SectionIndexer {
        private List<JcbBuyProductCityInfo.DataBean> values;
        private List<Character> pinyin_list;
        private Context context;

        public class ViewHolder {
            TextView tv_category_for_search;
            TextView tv_menu_child;
            ImageView iv_isselect;
            TextView tv_cityname;
        }

        public CityListAdapter(Context context, List<JcbBuyProductCityInfo.DataBean> values, List<Character> pinyin_list) {
            super(context, values);
            this.context = context;
            this.values = values;
            this.pinyin_list = pinyin_list;
        }

        @Override
        protected View getItemView(View convertView, int position) {
            ViewHolder viewHolder = null;
            JcbBuyProductCityInfo.DataBean bean = values.get(position);
            try {
                // A new row inflates the layout and stores its views in a ViewHolder tag, while a
                // recycled row takes the holder back from its tag and skips findViewById. If
                // inflation throws, the view is returned as it is.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    try {
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_selectcity, null);
                        viewHolder.tv_category_for_search = (TextView) convertView.findViewById(R.id.tv_category_for_search);
                        viewHolder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
                        viewHolder.iv_isselect = (ImageView) convertView.findViewById(R.id.iv_isselect);
                        viewHolder.tv_cityname = (TextView) convertView.findViewById(R.id.tv_cityname);
                        convertView.setTag(viewHolder);
                    } catch (Exception e) {
                        return convertView;
                    }

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // A recycled row may keep a visible header or icon from a row drawn earlier, so
                // every branch below sets the visibility explicitly.
                viewHolder.iv_isselect.setVisibility(View.GONE);
                viewHolder.tv_cityname.setText(cityLists.get(position).city);

                // 分组编号
                if (position == 0) {
                    // The first row always gets a header, and later rows get one only when their
                    // initial differs from the previous row's. With initials B, B, C, #, the
                    // headers read 'B' on row 0, none on row 1, 'C' on row 2 and '#' on row 3.
                    viewHolder.tv_category_for_search.setVisibility(View.VISIBLE);
                    viewHolder.tv_category_for_search.setText("" + pinyin_list.get(position));
                } else {
                    // This lookup relies on pinyin_list lining up one to one with the rows; cities
                    // with an empty name are given '#' so no later row's header shifts.
                    if (pinyin_list.get(position).equals(pinyin_list.get(position - 1))) {
                        viewHolder.tv_category_for_search.setVisibility(View.GONE);
                    } else {
                        viewHolder.tv_category_for_search.setVisibility(View.VISIBLE);
                        viewHolder.tv_category_for_search.setText("" + pinyin_list.get(position));
                    }
                }
            } catch (Exception e) {

            }
            return convertView;
        }

        public void updateData(List<JcbBuyProductCityInfo.DataBean> cbList) {
            this.values = cbList;
            notifyDataSetChanged();
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            // The side bar passes a letter's char code, so casting it back gives the letter.
            // indexOf yields the first row with that initial, and for A to Z this is the start of
            // its group, because rows are sorted by the same upper-case pinyin the initials come
            // from.
            char c = (char) section;
            if (pinyin_list.contains(c)) {
                return pinyin_list.indexOf(c);
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int i) {
            return 0;
        }
    }

    // 对获取到的信息进行排序
    private void sortGroupItem(List<JcbBuyProductCityInfo.DataBean> list_member) {
        if (list_member != null) {
            Collections.sort(list_member, new Comparator<JcbBuyProductCityInfo.DataBean>() {
                @Override
                public int compare(JcbBuyProductCityInfo.DataBean lhs, JcbBuyProductCityInfo.DataBean rhs) {
                    // The order follows the pinyin of the name after the first ":".
                    String lstr = deleteMH(lhs.city);
                    String rstr = deleteMH(rhs.city);
                    // Upper-casing makes the comparison ignore case for Latin text. For example,
                    // "广州" gives "GUANGZHOU" and sorts before "SHANGHAI" from "上海". The pinyin is
                    // worked out again on every comparison.
                    return getPinyin(lstr).toUpperCase().compareTo(getPinyin(rstr).toUpperCase());
                }
            });
        }
        // Cleared before refilling so initials from an earlier call never pile up; exactly one
        // entry is added per city, keeping index i aligned with row i.
        pinyin_list.clear();
        if (list_member != null) {
            for (JcbBuyProductCityInfo.DataBean member : list_member) {
                if (!StringUtils.isNullOrEmpty(member.city)) {
                    if (!StringUtils.isNullOrEmpty(member.city)) {
                        // The initial is the first character of the upper-cased pinyin, and
                        // anything outside A–Z becomes '#': "上海" gives 'S', while "3号" gives
                        // "3HAO" and so '#'.
                        Character initial = getPinyin(deleteMH(member.city)).toUpperCase().charAt(0);
                        if (initial > 'Z' || initial < 'A') {
                            initial = '#';
                        }
                        pinyin_list.add(initial);
                    } else {
                        Character initial = getPinyin(deleteMH(member.city)).toUpperCase().charAt(0);
                        if (initial > 'Z' || initial < 'A') {
                            initial = '#';
                        }
                        pinyin_list.add(initial);
                    }
                } else {
                    pinyin_list.add('#');
                }
            }
        }
    }

    // 去掉第一个":"及其之前的内容
    public static String deleteMH(String str) {
        String rstrs = "";
        // Null or empty input returns an empty string.
        if (StringUtils.isNullOrEmpty(str)) {
            return rstrs;
        } else {
            // With no ":" indexOf gives -1, so substring(0) keeps the whole string; "A:北京" gives
            // "北京", and "x:y:z" gives "y:z".
            int i = str.indexOf(":");
            rstrs = str.substring(i + 1);
        }
        return rstrs;
    }

    /**
     * 汉字转换为汉语拼音
     */
    public static String getPinyin(String chinese) {
        StringBuilder pybf = new StringBuilder();

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        char[] arr = chinese.toCharArray();

        // Each char is converted on its own. A Chinese character becomes its toneless pinyin, and
        // anything with no pinyin, such as Latin letters, digits or punctuation, is copied
        // unchanged, so "北京2" gives "beijing2".
        for (int i = 0; i < arr.length; i++) {
            String tempPinyin = getCharacterPinyin(arr[i], format);

            if (tempPinyin == null) {
                pybf.append(arr[i]);
            } else {
                pybf.append(tempPinyin);
            }
        }

        return pybf.toString();
    }

    /**
     * 将汉字转换为汉语拼音，只取第一个
     */
    public static String getCharacterPinyin(char c, HanyuPinyinOutputFormat format) {
        String[] pinyin = null;
        try {
            // Returns every reading of a character that has several, or null for a character with
            // no pinyin.
            pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        if (pinyin == null)
            return null;

        // Only the first reading is used, so a character with several readings always maps to the
        // same one, whatever word it appears in.
        return pinyin[0];
    }

}
