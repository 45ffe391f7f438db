/*
 * Callbacks an implementer receives for a downward-pull refresh and for loading more.
 */
package com.selsatec.widget;

public interface OnRefreshListener {

	void onDownPullRefresh();

	void onLoadingMore();

}
