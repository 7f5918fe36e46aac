/*
 * Feeds a list widget with clue rows (customer phone, clue time, clue source) from lineList and
 * presents them as an endless loop. getCount reports Integer.MAX_VALUE whenever lineList has
 * entries, and getView maps each position back with position % size, so rows repeat in order.
 * setLineList replaces the contents, while addLineList and addLine append. All three call
 * notifyDataSetChanged so the widget redraws. textSpace is applied as top and bottom padding on
 * each row's content layout.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.ProjectExtraEntity;

import java.util.ArrayList;
import java.util.List;

public class LineAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private float textSize;// 字体大小
    private int textSpace;// file间额外的空间值,用于调整file间的间隔 值越大，间隔越大
    private int textColor;// 文字的颜色
    /**
     * Public and changed in place by the setters. The constructor starts it empty, so getCount
     * returns 0 until data arrives.
     */
    public List<ProjectExtraEntity.LastCluesEntity> lineList;

    public LineAdapter(Context ctx, float textSize, int textSpace, int textColor) {
        super();
        inflater = LayoutInflater.from(ctx);
        lineList = new ArrayList<>();
        context = ctx;
        this.textSize = textSize;
        this.textSpace = textSpace;
        this.textColor = textColor;
    }

    /**
     * Real number of clues, unlike getCount, which reports the looped count.
     */
    public int lines() {
        return lineList.size();
    }

    /**
     * Copies the given items into the existing list rather than keeping the caller's list, so
     * later changes to the argument don't reach the adapter.
     */
    public void setLineList(List<ProjectExtraEntity.LastCluesEntity> lineList) {
        this.lineList.clear();
        this.lineList.addAll(lineList);
        this.notifyDataSetChanged();
    }

    public void addLineList(List<ProjectExtraEntity.LastCluesEntity> lineList) {
        this.lineList.addAll(lineList);
        this.notifyDataSetChanged();
    }

    public void addLine(ProjectExtraEntity.LastCluesEntity lineItem) {
        lineList.add(lineItem);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports an effectively endless count (none while lineList is empty) so the list can
        // scroll forever; getView wraps positions back into lineList.
        return lineList.isEmpty() ? 0 : Integer.MAX_VALUE;// 这里用最大值
    }

    @Override
    public Object getItem(int position) {
        // Uses the raw position without the modulo, so only positions below lines() are valid
        // here. Larger looped positions throw IndexOutOfBoundsException.
        return lineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LineTag lineTag;
        // Inflates line_item only when no recycled view is offered and caches its four children in
        // a LineTag. Reused views read the tag back instead of searching again.
        if (convertView == null) {
            lineTag = new LineTag();
            convertView = inflater.inflate(R.layout.line_item, null);
            lineTag.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            lineTag.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            lineTag.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            lineTag.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            convertView.setTag(lineTag);
        } else {
            lineTag = (LineTag) convertView.getTag();
        }

        // Wraps the looped position into the list: with 3 clues, position 7 gives 7 % 3 = 1, the
        // second clue. size is never 0 here, because getCount returns 0 while the list is empty.
        int size = lineList.size();
        ProjectExtraEntity.LastCluesEntity lineItem = lineList.get(position % size);
        lineTag.tv_phone.setText(lineItem.CustomerPhone);
        lineTag.tv_date.setText(lineItem.ClueTime);
        lineTag.tv_type.setText(lineItem.ClueFrom);

        // Set on every bind, so a recycled row always gets the current textSpace.
        lineTag.ll_content.setPadding(0, textSpace, 0, textSpace);// 调整file间的间隔

        return convertView;
    }

    class LineTag {
        public TextView tv_phone;
        public TextView tv_date;
        public TextView tv_type;
        public LinearLayout ll_content;
    }
}
