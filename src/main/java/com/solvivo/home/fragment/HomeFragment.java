package com.solvivo.home.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The workbench tab of H's main screen. cardList holds the workbench cards of the current role
 * (replaced when the role is switched).
 */
public class HomeFragment extends Fragment {
	public static List<Object> cardList = new ArrayList<Object>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}
}
