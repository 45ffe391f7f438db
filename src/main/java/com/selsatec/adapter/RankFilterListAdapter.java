/*
 * Lists rank types, each with a title and a checkbox. Checked state is kept per position in a map
 * rather than in the views, so recycled rows show the right state. The constructor fills the map
 * with false; getView only reads it.
 */
package com.selsatec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.app.R;
import com.selsatec.bean.RankTypeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankFilterListAdapter extends BaseAdapter {
	//每个checkbox的选中状态
	private HashMap<Integer,Boolean> checKStatus=null;
	private List<RankTypeList.RankType> rankTypes =new ArrayList<RankTypeList.RankType>();
	public List<Boolean> mChecked; 
	private Context context;
	@SuppressLint("UseSparseArrays")
	public RankFilterListAdapter(Context context,List<RankTypeList.RankType> rankTypes ) {
		super();
		this.context=context;
		this.rankTypes=rankTypes;
		checKStatus=new HashMap<Integer,Boolean>();
		// Must run after rankTypes is assigned, since the loop bound is its size.
		initDate();
	}
	private void initDate(){
		for(int i=0;i<rankTypes.size();i++){
			getChecKStatus().put(i, false);
		}
	}
	
	
	@Override
	public int getCount() {
		return rankTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Also inflates when the recycled view is not a LinearLayout; null fails instanceof, so a
		// null convertView makes the test true as well.
		if (convertView == null|(!(convertView instanceof LinearLayout))) {
			holder =new ViewHolder();
			convertView= View.inflate(context, R.layout.listview_rank_item, null);           
			holder.linearLayout=(LinearLayout) convertView.findViewById(R.id.rankItemLinear);
			holder.lable = (TextView) convertView.findViewById(R.id.ranktitle);					
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);	
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.lable.setText(rankTypes.get(position).getRankTitle());
		// Set from the map on every bind, overwriting the recycled checkbox's state.
		holder.checkBox.setChecked(getChecKStatus().get(position));
		return convertView;
	}
	
     public HashMap<Integer,Boolean> getChecKStatus(){
    	 return checKStatus;
     }
     /**
      * A replacement map needs an entry for every position, as initDate provides.
      */
     public void setChecKStatus(HashMap<Integer,Boolean> checKStatus){
    	 this.checKStatus=checKStatus;
     }
	
	public class ViewHolder {
		public LinearLayout linearLayout;
		public TextView lable;
		public CheckBox checkBox;
	}

}
