package com.ixnevik.GoldenDiskAwards2016;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Home tab of MainActivity's FragmentTabHost. Home's content is MainActivity's own layoutHome, so
 * this fragment shows an empty view.
 */
public class FragmentEmpty extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}
}
