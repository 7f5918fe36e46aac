/*
 * A LinearLayout that inflates a radio-group layout, fills it with one radio button per option
 * string, and reports the checked button's text to a listener. setOptions replaces all buttons,
 * gives each an id equal to its position, and checks the one matching defaultOption. The group's
 * checked-change callback finds the button by that id and passes its label on. Any number of
 * options is accepted, but an empty set throws.
 */
package fang.transaction.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmetro.homecloud.utils.StringUtils;
import com.solvivo.home.R;

import java.util.List;

public class TripleToggleButton extends LinearLayout {


    private static final String TAG = "TripleToggleButton";

    private Context mContext;
    private RadioGroup mRadioGroup;
    /**
     * May stay null, in which case selection changes are not reported; it can be set or replaced
     * at any time.
     */
    private onToggleListener mOnToggleListener;

    public void setOnToggleListener(onToggleListener onToggleListener) {
        mOnToggleListener = onToggleListener;
    }

    public TripleToggleButton(Context context) {
        super(context);
        init(context);
    }

    public TripleToggleButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TripleToggleButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with attachToRoot true places the layout directly under this view, so the
        // lookup of R.id.rg must come after it.
        LayoutInflater.from(mContext).inflate(R.layout.triple_toggle_button, this, true);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The null check covers a cleared selection: checkedId is then -1, and
                // findViewById returns null for that id.
                if (TripleToggleButton.this.findViewById(checkedId) != null) {
                    String s = ((TextView) TripleToggleButton.this.findViewById(checkedId)).getText().toString();
                    if (mOnToggleListener != null)
                        mOnToggleListener.onToggle(s);
                }
            }
        });
    }

    /**
     *
     * @param defaultOption 默认选中项
     * @param options
     */
    public void setOptions(String defaultOption, String... options) {
        // A null or empty options array throws before any existing buttons are removed.
        if (options == null || options.length == 0) {
            throw new IllegalArgumentException("options can't be none");
        }

        // Old buttons are removed, so repeated calls replace the options rather than add to them.
        mRadioGroup.removeAllViews();
        RadioButton item;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < options.length; i++) {
            //创建选项
            item = (RadioButton) inflater.inflate(R.layout.triple_toggle_button_item, mRadioGroup, false);

            //如果有选中项，则默认选中
            if (!StringUtils.isNullOrEmpty(defaultOption) && defaultOption.equals(options[i])) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }

            item.setText(options[i]);

            // The id equals the option's index, e.g. options "A", "B", "C" get ids 0, 1, 2; the
            // callback still reports the button text rather than the index.
            item.setId(i);
            mRadioGroup.addView(item);
        }
    }

    /**
     *
     * @param defaultOption 默认选中项
     * @param list
     */
    public void setOptions(String defaultOption, List<String> list) {
        // Same steps as the varargs overload; a null list throws the same IllegalArgumentException
        // as an empty one.
        if (list == null || list.size() == 0) {
            throw new IllegalArgumentException("options can't be none");
        }

        mRadioGroup.removeAllViews();
        RadioButton item;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < list.size(); i++) {
            //创建选项
            item = (RadioButton) inflater.inflate(R.layout.triple_toggle_button_item, mRadioGroup, false);
            //如果有选中项，则默认选中
            if (!StringUtils.isNullOrEmpty(defaultOption) && defaultOption.equals(list.get(i))) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }

            item.setText(list.get(i));
            item.setId(i);
            mRadioGroup.addView(item);
        }
    }

    public interface onToggleListener {
        void onToggle(String option);
    }
}
