package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	private MainActivity main;
	private AccountInputActivity input;

	@Before
	public void reset() throws Exception {
		MeApplication.MAIN_CURRECT_TIME = Utils.ymd.format(new Date());
		MeApplication.BOOK_TYPE = 0;
		main = AppHost.launchMain();
		input = AccountInputActivity.INSTENCE;
	}

	static View find(View root, String text, int id) {
		if (root instanceof TextView && root.getId() == id && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text, id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static void tile(Activity a, String name) {
		View tv = find(a.getWindow().getDecorView(), name, R.id.mytype_tv_name);
		((View) tv.getParent()).performClick();
	}

	static void keys(Activity a, String money) {
		for (char c : money.toCharArray()) {
			find(a.findViewById(R.id.input_lin_keys), "" + c, -1).performClick();
		}
	}

	@Test
	public void job2_recordExpense() throws Exception {
		keys(input, "12.5");
		tile(input, "餐饮");
		input.findViewById(R.id.input_btn_save).performClick();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		Cursor c = new DbManger(main).selctorDate("ACCOUNT", "isDel=0", null);
		System.out.println("ROWS " + c.getCount());
		System.out.println("NEXT " + shadowOf(main).getNextStartedActivity());
	}
}
