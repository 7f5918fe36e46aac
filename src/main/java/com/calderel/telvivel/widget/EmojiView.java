package com.calderel.telvivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calderel.telvivel.utils.EmojiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel under the chat input: a tap adds the emoji's token to the text (str) and hands
 * the new text back; the last cell deletes the last character or token.
 */
public class EmojiView extends LinearLayout {

	/** The input's text, as the panel builds it. */
	public String str;
	private ICoallBack callBack;
	private final List<String> tokens = new ArrayList<String>(EmojiUtils.EMOJI.keySet());

	public interface ICoallBack {
		void onCallBack(String str);
	}

	public EmojiView(Context context, AttributeSet attrs, String str) {
		super(context, attrs);
		this.str = str == null ? "" : str;
		setOrientation(VERTICAL);
		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return tokens.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				return position < tokens.size() ? tokens.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
				int size = (int) (32 * getResources().getDisplayMetrics().density);
				iv.setLayoutParams(new AbsListViewParams(size));
				if (position < tokens.size()) {
					iv.setImageResource(EmojiUtils.EMOJI.get(tokens.get(position)));
				} else {
					iv.setImageResource(android.R.drawable.ic_input_delete);
				}
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < tokens.size()) {
					EmojiView.this.str = EmojiView.this.str + tokens.get(position);
				} else if (EmojiView.this.str.length() > 0) {
					String s = EmojiView.this.str;
					int cut = s.length() - 1;
					if (s.endsWith("]") && s.lastIndexOf('[') >= 0
							&& EmojiUtils.EMOJI.containsKey(s.substring(s.lastIndexOf('[')))) {
						cut = s.lastIndexOf('[');
					}
					EmojiView.this.str = s.substring(0, cut);
				}
				if (callBack != null) {
					callBack.onCallBack(EmojiView.this.str);
				}
			}
		});
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setonCallBack(ICoallBack callBack) {
		this.callBack = callBack;
	}

	private static class AbsListViewParams extends android.widget.AbsListView.LayoutParams {
		AbsListViewParams(int size) {
			super(size, size);
		}
	}
}
