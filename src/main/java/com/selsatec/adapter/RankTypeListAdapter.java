/*
 * Shows each rank type as a title over a grid of its books. Every bind creates a new
 * RankGridAdapter for that rank's books and rewires two listeners. Tapping the title opens the
 * whole rank through UIHelper.showNetRankTypeBook; tapping a cell opens that book's detail through
 * UIHelper.showBookDetail.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsatec.app.R;
import com.selsatec.bean.RankTypeList;
import com.selsatec.common.UIHelper;
import com.selsatec.widget.GridViewInList;

import java.util.ArrayList;
import java.util.List;

public class RankTypeListAdapter extends BaseAdapter {
	/**
	 * The empty list is replaced by the constructor's argument, which is kept by reference.
	 */
	private List<RankTypeList.RankType>rankTypeList=new ArrayList<RankTypeList.RankType>();
	private Context context;
	public RankTypeListAdapter(Context context,List<RankTypeList.RankType>rankTypeList){
		this.context=context;
		this.rankTypeList=rankTypeList;
	}
	@Override
	public int getCount() {
		return rankTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the rank type.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.listview_out_rank_list, null);
			holder=new ViewHolder();
			holder.rankTypeText=(TextView) convertView.findViewById(R.id.rank_type_text);
			holder.gridView=(GridViewInList) convertView.findViewById(R.id.gridview);
			convertView.setTag(holder);
		}
		else{
		    holder=(ViewHolder) convertView.getTag();
		}
		//设置跳转排行标题	
		holder.rankTypeText.setText(rankTypeList.get(position).getRankTitle());			
		//加载排行榜的图书内容		
		RankGridAdapter listAdapter=new RankGridAdapter(context,rankTypeList.get(position).getRankBookList());
		// A new adapter is made on every bind, so a recycled row never shows the previous rank's
		// books.
		holder.gridView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		//排行单击监听事件，跳转
		holder.rankTypeText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Sends the rank id, title and whole book list, read at click time for this row's
				// position.
				UIHelper.showNetRankTypeBook(context, rankTypeList.get(position).getRankId(),
						rankTypeList.get(position).getRankTitle(),rankTypeList.get(position).getRankBookList());
				
			}
		});
		//排行grideview单击监听事件,跳转
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			
				// position selects the rank row and pos the cell in its grid. For example, row 2,
				// cell 0 sends the isbn of the first book in the third rank.
				Bundle bundle=new Bundle();
				bundle.putString("isbn",rankTypeList.get(position).
						getRankBookList().get(pos).getIsbn());
				bundle.putInt("position", pos);
				bundle.putString("from","rank");
				// Fixed values mark the detail as opened from the ranking. remark is the text
				// "null", not a null reference, and bookVisible is empty.
				bundle.putString("readStatus", "排行");
				bundle.putString("bookVisible","");
				bundle.putString("remark","null");	
				bundle.putString("category","排行");
				UIHelper.showBookDetail(context, bundle);
			}
		});			
		return convertView;
	}

	class ViewHolder{
		TextView rankTypeText;
		GridViewInList gridView;
	}
}
