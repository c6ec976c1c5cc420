/*
 * Builds a grid of category tiles from the list passed in its arguments under "datelist1".
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;

import java.util.List;

/**
 * AccountTypeView page showing the categories of argument "datelist1" as a tile grid.
 */
public class TypePageTwoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_typepage, container, false);
		// The list is unparcelled into new CategoryInfo copies; if the key is missing, null
		// reaches the adapter unchanged.
		List<CategoryInfo> list = getArguments().getParcelableArrayList("datelist1");
		((GridView) view.findViewById(R.id.typepage_gv_main))
				.setAdapter(new AccountTypeAdapter(getActivity(), list));
		return view;
	}
}
