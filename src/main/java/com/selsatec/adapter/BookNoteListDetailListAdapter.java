/*
 * Binds each book note to a row showing its chapter and page, relative time, public flag, a
 * content preview and a grid of attached images. getView inflates the row layout only when no
 * recycled view is given, keeps the looked-up widgets in a ViewHolder stored as the view's tag,
 * and then fills every widget from the note at that position. The attachment string is split on
 * semicolons twice: once to build a grid adapter for the row, and again at click time to pick the
 * tapped image for the zoom dialog, so the grid index and the split index line up.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsatec.app.R;
import com.selsatec.bean.NoteList;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.widget.GridViewInList;

import java.util.List;

public class BookNoteListDetailListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<NoteList.Note> notes;
	/**
	 * Replaced by a new grid adapter each time a row with attachments is bound, so it refers only
	 * to the most recently bound row.
	 */
	private  BookNoteListDetailGridAdapter bGridAdapter;

	public BookNoteListDetailListAdapter(Context context,
                                         List<NoteList.Note> list) {
		notes = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class ViewHolder {
		TextView chapterText;
		TextView timeText;
		TextView publicText;
		TextView contentText;
		GridViewInList imageGrid;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled views already carry their ViewHolder tag, so findViewById runs once per
		// inflated row.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.listview_book_note_list_detail, null);
			holder = new ViewHolder();
			holder.chapterText = (TextView) convertView
					.findViewById(R.id.tvChapter);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.time_text);
			holder.publicText = (TextView) convertView
					.findViewById(R.id.public_text);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.content_text);
			holder.imageGrid = (GridViewInList) convertView
					.findViewById(R.id.image_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// Only the exact string "1" selects the first label; any other value gets the second.
		if(notes.get(position).getIsPublic().equals("1")){
			holder.publicText.setText("公开");
		}else{
			holder.publicText.setText("未公开");
		}
		// Chapter 3 and page 45 produce the text "3/P45".
		holder.chapterText.setText(notes.get(position).getBookChapter() + "/P"
				+ notes.get(position).getBookPage());
		holder.timeText.setText(StringUtils.friendly_time(notes.get(position)
				.getNoteTime()));




		// Empty content is passed through unchanged; otherwise the preview is capped, so a
		// 30-character note shows whole and an 80-character note shows its first 50 characters
		// followed by "...".
		if(StringUtils.isEmpty(notes.get(position).getContent())){
			holder.contentText.setText(notes.get(position).getContent());
		}else{
			if(notes.get(position).getContent().length()<50){
				holder.contentText.setText(notes.get(position).getContent());
			}else{
				holder.contentText.setText(notes.get(position).getContent().substring(0,50)+"...");
			}
		}


		String attUrl = notes.get(position).getAttachment();
		if(!StringUtils.isEmpty(attUrl)){
			// An attachment of "a.jpg;b.jpg" gives two grid cells.
			String[] imageItem =attUrl.split(";");
			bGridAdapter = new BookNoteListDetailGridAdapter(mContext,imageItem);
			holder.imageGrid.setAdapter(bGridAdapter);
			bGridAdapter.notifyDataSetChanged();
		}else{
			// Clearing the adapter matters because a recycled row may still show another note's
			// images.
			holder.imageGrid.setAdapter(null);
		}

		holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int imageIndex, long id) {
                // Re-reads the attachment from the note when clicked, so imageIndex maps to the
                // same split position used to build the grid.
                String[] imageItem=notes.get(position).getAttachment().split(";");
                UIHelper.showImageZoomDialog(mContext,imageItem[imageIndex]);
            }
        });

		holder.publicText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}


}
