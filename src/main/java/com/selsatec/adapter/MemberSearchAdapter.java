/*
 * Reuses PopMemberListAdapter unchanged for a member list, showing each member's rounded avatar
 * and name.
 */
package com.selsatec.adapter;

import android.content.Context;

import com.selsatec.bean.MemberList.Member;

import java.util.List;

/**
 * 发现页的成员列表：头像和名称，与弹出的成员列表相同
 */
public class MemberSearchAdapter extends PopMemberListAdapter {

	public MemberSearchAdapter(Context context, List<Member> members) {
		super(context, members);
	}
}
