/*
 * Shows a sectioned list of projects grouped under city headers, with a side letter index. Two
 * parallel lists drive it: mValues supplies each row's "name", and en_cityList at the same
 * position holds a label. A label of "#", "0" or one starting with A–Z makes the row a header; any
 * other label makes it a selectable project. map_Selected holds a visibility per position for a
 * project's check mark, and initData resets it to INVISIBLE on construction and on update.
 * getPositionForSection finds the first row whose label starts with the requested letter and
 * flashes that letter in the supplied TextView for five seconds.
 */
package com.pelmetro.homecloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.view.SolvivoTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectAdapter extends BaseListAdapter<Map<String, String>> implements SectionIndexer {
    protected LayoutInflater inflate;
    /**
     * Must have at least as many entries as mValues, since rows index both lists with the same
     * position.
     */
    private List<String> en_cityList;
    /**
     * Maps each label to its last position, because a later put overwrites an earlier one for a
     * repeated label.
     */
    HashMap<String, Integer> alphaIndexer;
    String[] sections;
    String currentLabel;
    private Context mContext;
    private int height;
    private TextView tv;
    /**
     * Hides the letter overlay. getPositionForSection posts it with a delay.
     */
    private final Runnable hideLetter = new Runnable() {
        @Override
        public void run() {
            tv.setVisibility(View.GONE);
        }
    };

    /**
     * Maps a position to the View visibility constant for that row's iv_selected. Callers change
     * it through getMap_Selected.
     */
    private HashMap<Integer, Integer> map_Selected;

    public ProjectAdapter(Context _context, List<Map<String, String>> cn_cityList, List<String> en_cityList, int height, TextView tv) {
        super(_context, cn_cityList);
        this.en_cityList = en_cityList;
        this.mContext = _context;
        this.height = height;
        this.tv = tv;

        alphaIndexer = new HashMap<String, Integer>();
        // Casts the context to Activity, so the adapter must be built with an Activity context or
        // this throws ClassCastException.
        inflate = ((Activity) mContext).getLayoutInflater();

        for (int x = 0; x < en_cityList.size(); x++) {
            alphaIndexer.put(en_cityList.get(x), x);
        }
        Set<String> sectionLetters = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        sections = new String[sectionList.size()];

        map_Selected = new HashMap<>();
        initData();

    }

    /**
     * Sets every current row's check mark to INVISIBLE, dropping earlier selections. Keys beyond
     * the new size, left from a longer old list, stay in the map.
     */
    private void initData() {
        for (int i = 0; i < mValues.size(); i++) {
            getMap_Selected().put(i, View.INVISIBLE);
        }
    }

    /**
     * Linear scan comparing each label's upper-cased first char with section as a char code, e.g.
     * section 66 matches labels starting with 'B' or 'b'. On a match it shows that letter, cancels
     * any pending hide and schedules a new one, so repeated touches keep the overlay visible.
     * Returns -1 when no label matches.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < mValues.size(); i++) {
            currentLabel = en_cityList.get(i);
            char firstChar = currentLabel.toUpperCase().charAt(0);
            if (firstChar == section) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(currentLabel.toUpperCase().substring(0, 1));
                tv.removeCallbacks(hideLetter);
                tv.postDelayed(hideLetter, 5000);
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    protected View getItemView(View convertView, int position) {
        Holder holder;
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.select_project_item, null);
            holder = new Holder();
            holder.tv_name_city = (TextView) convertView.findViewById(R.id.tv_name_city);
            holder.tv_name_proj = (TextView) convertView.findViewById(R.id.tv_name_proj);
            holder.rl_parent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final String label = en_cityList.get(position);
        // The non-short-circuit | evaluates all three tests, so label.charAt(0) runs for every
        // label and an empty label throws. Header rows get the darker color and smaller padding,
        // are disabled, and never show the check mark.
        if ("#".equals(label) | "0".equals(label) | ('A' <= label.charAt(0) && label.charAt(0) <= 'Z')) {
            holder.rl_parent.setBackgroundColor(Color.parseColor("#041b4b"));
            holder.rl_parent.setPadding(0, 10, 0, 10);
            holder.rl_parent.setEnabled(false);
            holder.tv_name_proj.setVisibility(View.GONE);
            holder.tv_name_city.setVisibility(View.VISIBLE);
            holder.tv_name_city.setText(mValues.get(position).get("name"));

            holder.iv_selected.setVisibility(View.INVISIBLE);
        } else {
            // Project rows take their check-mark visibility from map_Selected. A position missing
            // from the map would unbox null and throw.
            holder.rl_parent.setBackgroundColor(Color.parseColor("#022a56"));
            holder.rl_parent.setPadding(0, 20, 0, 20);
            holder.rl_parent.setEnabled(true);
            holder.tv_name_city.setVisibility(View.GONE);
            holder.tv_name_proj.setVisibility(View.VISIBLE);
            holder.tv_name_proj.setText(mValues.get(position).get("name"));
            holder.iv_selected.setVisibility(getMap_Selected().get(position));

        }


        return convertView;
    }

    /**
     * Shows text centered in a custom toast layout. Any failure while building or showing it is
     * ignored.
     */
    private void makeToast(String text) {
        try {

            Toast toast = new Toast(mContext);
            View v_loc_toast = LayoutInflater.from(mContext).inflate(R.layout.v_loc_toast, null);
            toast.setView(v_loc_toast);
            toast.setGravity(Gravity.CENTER, 0, 0);  //居中显示     否则  显示在屏幕底端
            toast.setDuration(Toast.LENGTH_SHORT);
            SolvivoTextView tv_loc_toast = (SolvivoTextView) v_loc_toast.findViewById(R.id.tv_loc_toast);
            tv_loc_toast.SetText(text);
            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces both parallel lists and resets selections. It does not rebuild alphaIndexer or call
     * notifyDataSetChanged itself.
     */
    public void update(List<String> en_cityList, List<Map<String, String>> cn_cityList) {
        this.en_cityList = en_cityList;
        mValues = cn_cityList;
        initData();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class Holder {
        TextView tv_name_city;
        TextView tv_name_proj;
        RelativeLayout rl_parent;
        public ImageView iv_selected;
    }

    public HashMap<Integer, Integer> getMap_Selected() {
        return map_Selected;
    }

    public void setMap_Selected(HashMap<Integer, Integer> map_Selected) {
        this.map_Selected = map_Selected;
    }
}
