/*
 * Reuses FriendListAdapter's row binding with the listview_public layout, so rows show the other
 * side of each relation, including tvLibName when that layout has it.
 */
package com.selsatec.adapter;

import android.content.Context;

import com.selsatec.app.R;
import com.selsatec.bean.FriendRelationList;

import java.util.List;

/**
 * 关注的公共图书馆列表：每行显示关系中的图书馆，与好友列表相同，另有图书馆名
 */
public class PublicListAdapter extends FriendListAdapter {

	public PublicListAdapter(Context context, String memberId,
			List<FriendRelationList.FriendRelation> list) {
		// uid is passed as null; memberId must be non-null because the parent compares against it.
		super(context, list, null, memberId, R.layout.listview_public);
	}
}
