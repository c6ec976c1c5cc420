/*
 * Callback through which the category grid hands the tapped category to whoever registered it.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;

/**
 * A category tile was tapped.
 */
public interface OnAccountTypeViewClickListener {
	void OnAccountTypeViewClick(CategoryInfo info);
}
