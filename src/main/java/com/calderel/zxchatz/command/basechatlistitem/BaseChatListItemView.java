package com.calderel.zxchatz.command.basechatlistitem;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;

import java.util.List;

/**
 * Base row of the conversation list: builds the shared header, lets a subclass supply the message
 * view, then fills the common fields.
 */
public abstract class BaseChatListItemView extends LinearLayout {

    protected TextView tv_name;
    protected TextView tv_time;
    protected TextView tv_pic;
    protected ImageView iv_left_icon;
    protected TextView tv_tag;
    protected View childView;
    protected Context context;
    private LayoutInflater inflater;
    private ImageView iv_ignore_groupmsg;
    private String ignoreFlag;
    private SharedPreferences sharedPreferences;
    protected ImageView iv_identity;
    public ImDbManager imDbManager;

    public BaseChatListItemView(Context context) {
        super(context);
        this.context = context;
        imDbManager = new ImDbManager(context);
    }

    public abstract View initView();

    public abstract void initData(TelviVel chat, int position, List<TelviVel> mValues);

    /**
     * Subclasses are expected to have their fields ready by the time initView() is called here,
     * because it returns the view that goes below the header.
     */
    public void initView(TelviVel chat) {

        View v = getInflater().inflate(R.layout.telvivel_chat_list_item_new, null);

        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_pic = (TextView) v.findViewById(R.id.tv_pic);
        tv_time = (TextView) v.findViewById(R.id.tv_time);
        iv_left_icon = (ImageView) v.findViewById(R.id.iv_left_icon);
        tv_tag = (TextView) v.findViewById(R.id.tv_tag);
        iv_identity = (ImageView) v.findViewById(R.id.iv_identity);
        iv_identity.setVisibility(View.GONE);
        iv_ignore_groupmsg = (ImageView) v.findViewById(R.id.iv_ignore_groupmsg);
        // Ignore flags live in a per-user preferences file, keyed by houseid; "0" means messages
        // of that group are ignored.
        sharedPreferences = context.getSharedPreferences(ChatInit.getImusername() + "_msgignore",
                Context.MODE_PRIVATE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = TelviVelUtils.dip2px(getContext(), 5);
        // Places the subclass view below the header row and between the avatar and the ignore
        // icon.
        params.addRule(RelativeLayout.BELOW, R.id.rl_first);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_left_icon);
        params.addRule(RelativeLayout.LEFT_OF, R.id.iv_ignore_groupmsg);
        int padding = TelviVelUtils.dip2px(getContext(), 10);

        childView = initView();
        childView.setPadding(padding, 0, padding, 0);
        childView.setLayoutParams(params);
        ((ViewGroup) v).addView(childView);
        addView(v);
    }

    /**
     * Creates the inflater lazily; synchronized so it is created once even if called from two
     * threads.
     */
    protected synchronized LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    /**
     * Fills common fields, then calls the subclass initData with position and item in swapped
     * argument order.
     */
    public void initData(int position, TelviVel chatItem, List<TelviVel> mValues) {
        // The mark follows the item each time the row is filled, a reused row's view included.
        ignoreFlag = TelviVelStringUtils.isNullOrEmpty(chatItem.houseid) ? "1" : sharedPreferences.getString(chatItem.houseid, "1");
        if (!TelviVelStringUtils.isNullOrEmpty(ignoreFlag) && "0".equals(ignoreFlag)) {
            iv_ignore_groupmsg.setVisibility(View.VISIBLE);
        } else {
            iv_ignore_groupmsg.setVisibility(View.INVISIBLE);
        }
        if (tv_tag != null)
            ChatManager.getInstance().getChatInterFaces()
                    .getChatListItemTag(tv_tag, chatItem);

        if (Tools.isGroupChat(chatItem)) {

            TelviVelUtils.showAvatar(context, imDbManager.getgroupavatar(chatItem.houseid),
                    R.drawable.telvivel_newicon_group_default, iv_left_icon);
        } else {
            TelviVelUtils.showAvatar(context, imDbManager.getphotourlforchat(chatItem),
                    R.drawable.telvivel_newicon_avatar_default, iv_left_icon);
        }

        tv_time.setText(Tools.getChatImListDate(chatItem.messagetime));
        String name = "";
        if (Tools.isChat(chatItem)) {

            try {
                if (Tools.isGroupChat(chatItem)) {
                    ImChatGroup group = imDbManager.getChatGroupByID(chatItem.houseid);
                    if (!TelviVelStringUtils.isNullOrEmpty(chatItem.housetitle))
                        name = chatItem.housetitle;
                    // Group name priority is group.name from the database, then housetitle, then
                    // the fixed text "群聊".
                    if (group != null && !TelviVelStringUtils.isNullOrEmpty(group.name))
                        name = group.name;
                    if (TelviVelStringUtils.isNullOrEmpty(name)) {
                        name = "群聊";
                    }
                } else {
                    if (1 == chatItem.isComMsg) {
                        name = Tools.getNickName(chatItem, context);
                    } else {
                        name = Tools.getChatNickName(chatItem, context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without a resolved name the sender field form is shown instead, trimmed to 10
            // characters plus "..." when longer.
            if (TelviVelStringUtils.isNullOrEmpty(name)) {
                if (!TelviVelStringUtils.isNullOrEmpty(TelviVelStringUtils.deleteMH(chatItem.form)) &&
                        TelviVelStringUtils.deleteMH(chatItem.form).length() > 10) {
                    tv_name.setText(TelviVelStringUtils.deleteMH(chatItem.form).substring(0, 10)
                            + "...");
                } else {
                    if (!TelviVelStringUtils.isNullOrEmpty(chatItem.form))
                        tv_name.setText(TelviVelStringUtils.deleteMH(chatItem.form));
                }
            } else {
                try {
                    if (TelviVelStringUtils.deleteMH(name).length() > 10) {
                        tv_name.setText(TelviVelStringUtils.deleteMH(name).substring(0, 10)
                                + "...");
                    } else {
                        tv_name.setText(TelviVelStringUtils.deleteMH(name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ("1".equals(chatItem.state)) {
                tv_pic.setVisibility(View.VISIBLE);
                tv_pic.setBackgroundResource(R.drawable.telvivel_new_message_count_icon);
                // The badge caps at "99" for counts above 99, and is hidden when the count is 0 or
                // less or state is not "1".
                if (chatItem.newcount > 99) {
                    tv_pic.setVisibility(View.VISIBLE);
                    tv_pic.setText("99");
                } else if (chatItem.newcount > 0) {
                    tv_pic.setVisibility(View.VISIBLE);
                    tv_pic.setText(chatItem.newcount + "");

                } else {
                    tv_pic.setVisibility(View.GONE);
                }
            } else {
                tv_pic.setVisibility(View.GONE);
            }
        } else {
            // Non-chat items always use form, which is not checked for empty here, unlike the
            // branch above.
            if (TelviVelStringUtils.deleteMH(chatItem.form).length() > 10) {
                tv_name.setText(TelviVelStringUtils.deleteMH(chatItem.form).substring(0, 10)
                        + "...");
            } else {
                tv_name.setText(TelviVelStringUtils.deleteMH(chatItem.form));
            }
        }

        iv_identity.setVisibility(View.GONE);
        initData(chatItem, position, mValues);
    }

    protected void showIdentityIcon(TelviVel chatItem) {
        ChatManager.getInstance().getChatInterFaces()
                .showIdentityIcon(iv_identity, chatItem);
    }

}
