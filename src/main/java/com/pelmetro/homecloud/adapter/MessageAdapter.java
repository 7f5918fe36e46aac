/*
 * Builds one row per MessageInfo, showing an icon, a title line, a detail line, a time and an
 * unread marker. getItemView inflates message_list fresh on each call without using convertView.
 * It then picks the icon and texts by matching OrderState against five fixed status strings.
 * Reservation, check-out and cancelled-reservation states show the customer name plus project and
 * amount. The pending and paid expense states show the payee.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.MessageInfo;
import com.pelmetro.homecloud.utils.StringUtils;

import java.util.List;

public class MessageAdapter extends BaseListAdapter<MessageInfo> {
    private Context mContext;
    private List<MessageInfo> list;

    public MessageAdapter(Context _context, List<MessageInfo> values) {
        super(_context, values);
        mContext = _context;
        list = values;
    }

    @Override
    protected View getItemView(View convertView, int position) {
        MessageInfo messageInfo = list.get(position);
        // A new row is inflated each call, so no state from an earlier position carries over.
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_list, null);
        ImageView message_img = (ImageView) view.findViewById(R.id.message_img);
        ImageView message_unread = (ImageView) view.findViewById(R.id.message_unread);
        TextView message_type = (TextView) view.findViewById(R.id.message_type);
        TextView message_money = (TextView) view.findViewById(R.id.message_money);
        TextView message_time = (TextView) view.findViewById(R.id.message_time);

        if (!StringUtils.isNullOrEmpty(messageInfo.CommitTime)) {
            message_time.setText(messageInfo.CommitTime);
        }
        if (!StringUtils.isNullOrEmpty(messageInfo.OrderState)) {
            // An OrderState matching none of the five strings leaves the icon and both text lines
            // as inflated.
            if ("已认筹".equals(messageInfo.OrderState)) {
                message_img.setBackgroundResource(R.drawable.message_fu);
                message_type.setText("认筹客户:" + messageInfo.CName);
                // The detail line joins project name and amount with "| ", e.g. projName "A" and
                // Money "500" give "A| 500".
                message_money.setText(messageInfo.projName + "| " + messageInfo.Money);
            } else if ("退房".equals(messageInfo.OrderState)) {
                message_img.setBackgroundResource(R.drawable.message_tui);
                message_type.setText("退房客户:" + messageInfo.CName);
                message_money.setText(messageInfo.projName + "| " + messageInfo.Money);
            } else if ("退认筹".equals(messageInfo.OrderState)) {
                message_img.setBackgroundResource(R.drawable.message_tui);
                message_type.setText("退认筹客户:" + messageInfo.CName);
                message_money.setText(messageInfo.projName + "| " + messageInfo.Money);
            } else if ("待审核".equals(messageInfo.OrderState)) {
                message_img.setBackgroundResource(R.drawable.message_check);
                message_type.setText("您有一笔支出:待审核");
                message_money.setText("收款方:" + messageInfo.CName);
            } else if ("已支付".equals(messageInfo.OrderState)) {
                message_type.setText("您有一笔支出:已支付");
                message_money.setText("收款方:" + messageInfo.CName);
                message_img.setBackgroundResource(R.drawable.message_pay);
            }
        }

        // Any non-empty value other than "1" shows the marker. An empty IsAppRead leaves the
        // layout's default visibility.
        if (!StringUtils.isNullOrEmpty(messageInfo.IsAppRead)) {
            if ("1".equals(messageInfo.IsAppRead)) {
                message_unread.setVisibility(View.GONE);
            } else {
                message_unread.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }
}
