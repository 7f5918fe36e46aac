package com.solvivo.home.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The customer tab of H's main screen, with the category the list is filtered by (chosen on a
 * screen that returns it to the main screen).
 */
public class OrderFragment extends Fragment {
	private final CategorySelector categorySelector = new CategorySelector();

	/** The chosen category: its text and position in the category list (-1: none). */
	public static class CategorySelector {
		private String content;
		private int index = -1;

		public void select(String content, int index) {
			this.content = content;
			this.index = index;
		}
	}

	public CategorySelector getCategorySelector() {
		return categorySelector;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}
}
