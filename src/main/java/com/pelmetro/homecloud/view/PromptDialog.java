/*
 * Modal dialog with an optional title, plain or styled message, optional input field and up to two
 * buttons; which parts appear depends on the constructor used. Constructors only store values.
 * onCreate inflates the layout, shows or hides each part from those values, and wires the buttons
 * to ButtonClickListener. onStart plays an entrance animation, and dispatchTouchEvent closes the
 * soft keyboard when a press lands outside the rl_dialog area.
 */
package com.pelmetro.homecloud.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.StringUtils;

/**
 * 提示对话框
 *
 */
public class PromptDialog extends Dialog{

    /**
     * leftClick receives the input field's trimmed text even when the field is hidden; rightClick
     * receives nothing.
     */
    public interface ButtonClickListener{
        void leftClick(String str);
        void rightClick();
    }
    Context c;
    /**
     * -1 hides the input field, 0 shows it with no length limit, and a positive value shows it
     * capped at that many characters.
     */
    int editTextMaxLength = -1;
    EditText et_content;
    private LinearLayout ll_title,ll_btn;//标题栏,按钮栏
    private TextView tv_title,tv_content;//标题,内容
    private Button btn_left,btn_right;//左右按钮
    private View v_btn;//中间的分割线
    /**
     * Empty defaults let the StringUtils.isNullOrEmpty checks in onCreate hide any part a
     * constructor leaves unset.
     */
    private String title="",content="",leftBtn="",rightBtn="",et_text="";//title:标题,content:内容,leftBtn:左按钮内容,rightBtn:右按钮内容
    public ButtonClickListener listener;//监听器,实现事件响应
    /**
     * Styled message, shown only when the plain content string is null or empty.
     */
    private Spanned content1;

    public PromptDialog(Context c,String title,String content,String leftBtn,String rightBtn,ButtonClickListener bcl){
        super(c, R.style.Theme_Light_Dialog);
        this.c=c;
        this.title=title;
        this.content=content;
        this.listener=bcl;
        this.leftBtn=leftBtn;
        this.rightBtn=rightBtn;
    }
    public PromptDialog(Context c,String title,String content,int editTextMaxLength,String leftBtn,String rightBtn,ButtonClickListener bcl){
        super(c, R.style.Theme_Light_Dialog);
        this.c=c;
        this.editTextMaxLength = editTextMaxLength;
        this.title=title;
        this.content=content;
        this.listener=bcl;
        this.leftBtn=leftBtn;
        this.rightBtn=rightBtn;
    }

    /**
     * Input-only form: there is no title or message, and the field is prefilled with et_text.
     */
    public PromptDialog(Context c,String et_text,int editTextMaxLength,String leftBtn,String rightBtn,ButtonClickListener bcl){
        super(c, R.style.Theme_Light_Dialog);
        this.c=c;
        this.editTextMaxLength = editTextMaxLength;
        this.et_text = et_text;
        this.listener=bcl;
        this.leftBtn=leftBtn;
        this.rightBtn=rightBtn;
    }

    public PromptDialog(Context c,String title,Spanned content1,String leftBtn,String rightBtn,ButtonClickListener bcl){
        super(c, R.style.Theme_Light_Dialog);
        this.c=c;
        this.title=title;
        this.content1=content1;
        this.listener=bcl;
        this.leftBtn=leftBtn;
        this.rightBtn=rightBtn;
    }


    private View mDialogView;
    private AnimationSet mModalInAnim;
    /**
     * Visibility of each part is decided here from the constructor values; for the message, plain
     * content takes priority over content1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_white_zxb);
        // The content root is kept so that onStart can animate the whole dialog body.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in_zxb);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        ll_btn=(LinearLayout) findViewById(R.id.ll_btn);
        v_btn=findViewById(R.id.v_btn);
        tv_title=(TextView) findViewById(R.id.tv_title);
        tv_content=(TextView) findViewById(R.id.tv_content);
        et_content = (EditText)findViewById(R.id.et_content);
        btn_left=(Button) findViewById(R.id.btn_left);
        btn_right=(Button) findViewById(R.id.btn_right);
//        view参数,设置view样式
        if(!StringUtils.isNullOrEmpty(et_text)){
            et_content.setText(et_text);
            // Places the cursor after the prefilled text.
            et_content.setSelection(et_text.length());
        }
        if(editTextMaxLength != -1){//先处理EditText无论设置了标题 或者没设置标题都依旧显得现象
            et_content.setVisibility(View.VISIBLE);
            // For example, 20 allows at most 20 characters, while 0 skips the filter and leaves
            // input unlimited.
            if(editTextMaxLength != 0)
                et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editTextMaxLength)});
        }else{
            et_content.setVisibility(View.GONE);
        }
        if (StringUtils.isNullOrEmpty(title)) {
            ll_title.setVisibility(View.GONE);
        } else {
            ll_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
        // 处理content内容
        if(StringUtils.isNullOrEmpty(content)){
            tv_content.setVisibility(View.GONE);
            // Falls back to the styled text, so a dialog built with a Spanned still shows its
            // message.
            if(content1 != null){
               tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(content1);
            }else{
                tv_content.setVisibility(View.GONE);
            }

        }else{
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(content);
        }
        // 处理左右按钮

        if (StringUtils.isNullOrEmpty(leftBtn) && StringUtils.isNullOrEmpty(rightBtn)) {
            // With neither label, the whole button bar is hidden.
            ll_btn.setVisibility(View.GONE);
        } else {
            // An empty label beside a set one leaves the layout's own text on that button; only an
            // empty right label hides its button.
            if (!StringUtils.isNullOrEmpty(leftBtn)) {
                btn_left.setText(leftBtn);
            }
            if (!StringUtils.isNullOrEmpty(rightBtn)) {
                btn_right.setText(rightBtn);
            }else{
                // With only a left label, the right button and the divider are hidden, and the
                // left button takes the dialog_btn_bottom background.
                btn_right.setVisibility(View.GONE);
                v_btn.setVisibility(View.GONE);
                btn_left.setBackgroundResource(R.drawable.dialog_btn_bottom);
            }
        }
        // 绑定监听器
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.leftClick(et_content.getText().toString().trim());
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.rightClick();
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs on every start, so the entrance animation repeats each time the dialog is shown
        // again.
        mDialogView.startAnimation(mModalInAnim);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only presses decide about the keyboard, and they still go through normal dispatch
        // afterwards. Other actions go to the window first and reach onTouchEvent only if nothing
        // there consumed them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard only when some view holds focus.
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true when the press is outside rl_dialog's bounds in window coordinates; strict
     * comparisons make a press exactly on an edge count as outside. Example: with the dialog at
     * left 40 and top 300, sized 600x400, a press at (700, 500) gives true and one at (100, 400)
     * gives false. Without rl_dialog it returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        View view = findViewById(R.id.rl_dialog);
        if (view != null) {
            int[] leftTop = { 0, 0 };
            //获取对话框区域当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是对话框区域，不隐藏键盘
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
