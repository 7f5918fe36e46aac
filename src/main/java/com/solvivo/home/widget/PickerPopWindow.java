/*
 * Wheel-style picker popup that shows one string list in a WheelView, copies the current wheel
 * entry into a label, and hands that label text to the subclass's typeSeleted when OK is pressed.
 * The constructor copies the list into mData, inflates the layout, looks up the controls, binds
 * the wheel to mData at the requested index, and wraps the layout in a ViewFlipper that becomes
 * the content view. Both the wheel's change listener and its scroll-finish listener refresh
 * tv_data from the wheel's current item. As a result, tv_data holds what OK will report.
 */
package com.solvivo.home.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvivo.home.R;
import com.pelmetro.homecloud.view.wheelview.OnWheelChangedListener;
import com.pelmetro.homecloud.view.wheelview.OnWheelScrollListener;
import com.pelmetro.homecloud.view.wheelview.WheelView;
import com.pelmetro.homecloud.view.wheelview.ArrayWheelAdapter;

import java.util.List;

/**
 * 带滚轮选择框的弹出窗口，确定时回调选中的文本
 */
public abstract class PickerPopWindow extends PopupWindow implements View.OnClickListener
{
    private WheelView wheel_data;
    private View popView;
    public String[] mData;
    private Button btn_cancel, btn_ok;
    private Activity mContext;
    private TextView tv_title;
    private TextView tv_data;
    private ViewFlipper viewfipper;
    
    /**
     * This is true only between the start and the end of a wheel scroll.
     */
    private boolean wheelScrolled = false;        // 标记:是否滑动
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener()
    {
        @Override
        public void onScrollingStarted(WheelView wheel)
        {
            wheelScrolled = true;
        }
        
        @Override
        public void onScrollingFinished(WheelView wheel)
        {
            // The label is refreshed once more at scroll end, so it matches the item where the
            // wheel came to rest.
            wheelScrolled = false;
            PickerPopWindow.this.updatePopText(wheel);
        }
    };
    
    // 第一次加载,显示选中项
    private void firstData(int selectItem)
    {
        
        // With a null or empty list the label stays empty. Otherwise selectItem must be a valid
        // index into mData, for example 0 to 2 when there are three items.
        String firstName = "";
        if (mData != null && mData.length > 0)
        {
            firstName = mData[selectItem];
        }
        tv_data.setText(firstName);
    }
    
    private void setListner()
    {
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }
    
    /*
     * 滚动更新相应的数据显示
     */
    private OnWheelChangedListener changedListener = new OnWheelChangedListener()
    {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue)
        {
            PickerPopWindow.this.updatePopText(wheel);
        }
    };
    
    public PickerPopWindow(Activity context, List<String> mList,int selectItem,String title)
    {
        super(context);
        this.mContext = context;
        // This must run before initWheel, which builds the wheel adapter from mData.
        initData(mList);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = mInflater.inflate(R.layout.pickerpopwindow, null);
        viewfipper = new ViewFlipper(context);
        viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This looks up views inside popView, so it has to follow the inflate call above.
        initData(); // 初始化各控件
        tv_title.setText(title);
        setListner();// 初始化监听事件
        initWheel(wheel_data, mData,selectItem);
        viewfipper.addView(popView);
        viewfipper.setFlipInterval(6000000);
        this.setContentView(viewfipper);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.update();
        // In initWheel, setCurrentItem runs before the change listener is added, so the initial
        // label is filled in here instead. For example, with ["A","B","C"] and selectItem 1, the
        // wheel starts at B and the label shows "B".
        firstData(selectItem);
        
    }
    
    /*
     * 获取各控件ID 初始化数据
     */
    private void initData()
    {
        tv_data = (TextView)popView.findViewById(R.id.tv_data);
        wheel_data = (WheelView)popView.findViewById(R.id.wheel_data);
        
        btn_ok = (Button)popView.findViewById(R.id.btn_ok);
        btn_cancel = (Button)popView.findViewById(R.id.btn_cancel);
        tv_title = (TextView)popView.findViewById(R.id.tv_title);
    }
    
    /**
     * 
     * @param mList 初始化数据
     */
    private void initData(List<String> mList)
    {
        // A null list leaves mData null. Otherwise mData[i] is mList.get(i), in the same order.
        if (mList != null)
        {
            mData = new String[mList.size()];
            for (int i = 0; i < mList.size(); i++)
            {
                mData[i] = mList.get(i);
            }
        }
    }
    
    /**
     * 
     * @param wv
     * @param items 滚轮显示的数据
     */
    private void initWheel(WheelView wv, String[] items ,int selectItem)
    {
        wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
         wv.setCurrentItem(selectItem);
        wv.addChangingListener(changedListener);
        wv.addScrollingListener(scrolledListener);
        wv.setCyclic(false);
    }
    
    private void updatePopText(WheelView wheel)
    {
        // The index is read from wheel_data rather than from the passed wheel; both listeners are
        // attached only to wheel_data.
        tv_data.setText(mData[wheel_data.getCurrentItem()]);
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.update();
        }
    }
    
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y)
    {
        super.showAtLocation(parent, gravity, x, y);
        viewfipper.startFlipping();
    }
    
    PopupWindow popupWindow = null;
    
    /**
     * Subclasses implement this. It receives the trimmed label text when OK is tapped, just before
     * the popup closes.
     */
    public abstract void typeSeleted(String type);
    @Override
    public void onClick(View v)
    {
        // Only OK reports a value; Cancel and any other id just dismiss the popup.
        switch (v.getId())
        {
            case R.id.btn_ok:
                PickerPopWindow.this.typeSeleted(tv_data.getText().toString().trim());
                dismiss();
                
                break;
            
            case R.id.btn_cancel:
                dismiss();
                break;
            
            default:
                dismiss();
        }
        
    }
    
}
