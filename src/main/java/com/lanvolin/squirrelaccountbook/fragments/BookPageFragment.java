/*
 * Builds its grid each time its view is created, reading every book from the database and keeping
 * only this page's slice.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.AccountBookAdapter;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;

import java.util.List;

/**
 * One page of AccountBookSelectView: books page*8 to page*8+7 (argument "page") for the entry
 * page, so a tap switches the current book (AccountBookAdapter type 0).
 */
public class BookPageFragment extends Fragment {

	private static final int PAGE_SIZE = 8;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bookpage, container, false);
		int page = getArguments().getInt("page");
		// Read again on every view creation, so the page shows the books as they are now.
		List<AccountBookInfo> books = new AccountBookDbManger(getActivity()).getAllAccountBook();
		// Both ends are clamped to the list size, so a page past the end is empty instead of
		// throwing. Example: with 10 books, page 1 gives subList(8, 10) and page 2 gives
		// subList(10, 10).
		List<AccountBookInfo> list = books.subList(Math.min(page * PAGE_SIZE, books.size()),
				Math.min((page + 1) * PAGE_SIZE, books.size()));
		((GridView) view.findViewById(R.id.bookpage_gv_main))
				.setAdapter(new AccountBookAdapter(getActivity(), list, 0));
		return view;
	}
}
