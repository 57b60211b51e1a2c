/*
 * Adds section header rows to the base adapter's attachment list. setData sorts the sections by
 * first item, gives each header a position in the combined list, keys them by that position, then
 * passes the files to the base adapter. Each adapter position is either a header, bound from the
 * sparse array, or a file row, mapped back to a base position by subtracting the headers at or
 * before it. Without sections, every override defers to the base adapter.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.ItemTouchCallback;
import ru.pelraro.android.optimum.logic.ObjectImage;

public class SectionedAttachmentsListAdapter extends AttachmentsListAdapter 
{

	/**
	 * Keyed by sectioned position; SparseArray keeps its keys sorted, so valueAt runs in ascending
	 * order, which sectionedPositionToPosition relies on.
	 */
	private SparseArray<SectionAttachment> _sections;

	public SectionedAttachmentsListAdapter(Context context, IItemClickListener listener) 
	{    
		super(context, listener);

		_sections = new SparseArray<SectionAttachment>();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
	{
		if (!useSections())
			return super.onCreateViewHolder(parent, viewType);
		
		RecyclerView.ViewHolder holder;
					
		if (viewType == SECTION_TYPE) 
		{
			View view = LayoutInflater.from(_context).inflate(R.layout.item_section_attachments, parent, false);
			holder = new SectionViewHolder(view);
		}
		else 
		{
			// Card rows are built by the base adapter with the view type given here.
			holder = super.onCreateViewHolder(parent, viewType);
		}		

		return holder;
	}

	private boolean useSections()
	{
		return _sections.size() > 0;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
	{
		 // With no sections the array is empty, so this check is always false and every position
		 // goes to the base adapter.
		 if (isSectionHeaderPosition(position)) 
		 { 
		     ((SectionViewHolder)holder).title.setText(_sections.get(position).getTitle());
		 }
		 else 
		 {
			 //Section title occupied one cell it is not necessary to 
			 //reference it in a positions list
			 super.onBindViewHolder(holder, sectionedPositionToPosition(position));
		 }		 
	}

	private static final int SECTION_TYPE = 1000;
	private static final int CARD_TYPE    = 2000;
	
	@Override
	public int getItemViewType(int position) 
	{	
		if (!useSections())
			return CARD_TYPE;
		else
			return isSectionHeaderPosition(position) ? SECTION_TYPE : CARD_TYPE;
	}
	
	public void setData(
			ArrayList<ObjectImage> files, 
			ArrayList<SectionAttachment> sections)
	{
		_sections.clear();
		
		if (sections != null && !sections.isEmpty())
		{
			Collections.sort(sections, new Comparator<SectionAttachment>() 
			{
				@Override
				public int compare(SectionAttachment section1, SectionAttachment section2) 
				{
					int res = 0;
					
					int pos1 = section1.getFirstPosition();
					int pos2 = section2.getFirstPosition();
					if (pos1 != pos2)
						res = pos1 < pos2 ? -1 : 1;
					
					return res; 
				}
			});
			
			// Example: sections starting at files 0 and 3 get headers at 0 and 4; files 0 to 2 sit
			// at 1 to 3, and file 3 sits at 5.
			int offset = 0; // every preceding header shifts the position by one

			for (SectionAttachment sec : sections)
			{
				sec.setSectionedPosition(sec.getFirstPosition() + offset);
				_sections.append(sec.getSectionedPosition(), sec);

				offset++;
			} 
		}
		
		setFiles(files);
	}
	
	/**
	 * With headers at 0 and 4, position 5 has two headers at or before it and maps to file 3,
	 * position 2 maps to file 1, and a header position returns -1.
	 */
	public int sectionedPositionToPosition(int sectionedPosition) 
	{
		if (isSectionHeaderPosition(sectionedPosition)) 
			return -1;

		int offset = 0;
		for (int i = 0; i < _sections.size(); i++) 
		{
			if (_sections.valueAt(i).getSectionedPosition() <= sectionedPosition)
				offset--;
			else 
				break;
		}

		return sectionedPosition + offset;
	}

	public boolean isSectionHeaderPosition(int position) 
	{
		return _sections.get(position) != null;
	}

	@Override
	public long getItemId(int position) 
	{   
	   // Header ids are Integer.MAX_VALUE minus the header's index, so the second header gets
	   // MAX_VALUE - 1; file rows take the base id of their mapped position.
	   if (!useSections())
		   return super.getItemId(position);
	   else		   
		   return isSectionHeaderPosition(position) 
                    ? Integer.MAX_VALUE - _sections.indexOfKey(position)
                    : super.getItemId(sectionedPositionToPosition(position));
	}	
	
	public SparseArray<SectionAttachment> getSections()
	{
		return _sections;
	}

	@Override
	public int getItemCount() 
	{    
		if (!useSections())
			return super.getItemCount();
		else
		{
			int count = super.getItemCount();
			// With no files, no headers are counted and the count is 0.
			return count > 0 ? count + _sections.size() : 0;
		}
	}

	/**
	 * Header row holder; during touch handling it turns light gray when selected and loses its
	 * background when cleared.
	 */
	public static class SectionViewHolder extends RecyclerView.ViewHolder implements ItemTouchCallback.ITouchViewHolder 
	{
		public TextView title;

		public SectionViewHolder(View itemView) 
		{
			super(itemView);

			title = (TextView) itemView.findViewById(R.id.section);
		}

		@Override
		public void onItemSelected() 
		{
			itemView.setBackgroundColor(Color.LTGRAY);
		}

		@Override
		public void onItemClear() 
		{
			itemView.setBackgroundColor(0);
		}
	}	
	
}
