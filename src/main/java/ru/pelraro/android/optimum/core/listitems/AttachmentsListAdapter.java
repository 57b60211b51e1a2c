/*
 * RecyclerView adapter that shows ObjectImage attachments as cards. Image files get a Picasso
 * thumbnail, and other files get a text badge with their extension. The click listener comes from
 * the constructor and the long-click listener from setOnItemLongClickListener. Both are attached
 * only when a row is bound, so a listener set later reaches only rows bound afterwards.
 * setShowComment likewise takes effect on the next bind. setFiles, open to subclasses, replaces
 * the list and redraws everything.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.ObjectImage;

public class AttachmentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * False by default: the comment view is hidden, and the file name is hidden too when a comment
	 * exists.
	 */
	private boolean _showComment = false;
	public interface IItemClickListener
    {
        void onClick(ObjectImage file);
	}

	public interface IItemLongClickListener
	{
		boolean onLongClick(View view, ObjectImage file);
	}
	protected Context _context;
    private IItemClickListener _listener;
	private IItemLongClickListener _longListener;

    private ArrayList<ObjectImage> _list;
	
    public AttachmentsListAdapter(Context context,
                                  AttachmentsListAdapter.IItemClickListener listener)
    {
        _context = context;
        // The list starts empty, so getItemCount is 0 until setFiles is called.
        _list = new ArrayList<>();
        _listener = listener;
    }

	public void setOnItemLongClickListener(IItemLongClickListener listener)
	{
		_longListener = listener;
	}

	public void setShowComment(boolean show)
	{
		_showComment = show;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment_list, parent, false);

		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int position)
	{
		final ViewHolder holder = (ViewHolder)h;
		final ObjectImage objectImage = _list.get(position);
		final File file = new File(objectImage.getFullFileName());

		// Each bind installs new listeners that capture this position's objectImage, replacing
		// those left on a recycled card.
		if (_listener != null)
		{
			holder.cardView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					_listener.onClick(objectImage);
				}
			});
		}

		if (_longListener != null)
		{
			holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					return _longListener.onLongClick(holder.cardView, objectImage);
				}
			});
		}
		
		// Cancels any load still pending for this recycled ImageView, so an earlier item's image
		// cannot arrive after the rebind.
		Picasso.get().cancelRequest(holder.thumbnail);
		
		if (objectImage.isImage())
		{
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);

			// Decodes the file scaled to the view and center-cropped, neither reading from nor
			// storing into Picasso's memory cache, so every bind loads the file again.
			Picasso.get().load(file).fit().centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(holder.thumbnail,
                    new Callback() {
                @Override
                public void onSuccess() {
	                // Do nothing
                }

                @Override
                public void onError(Exception e) {
	                // On failure, tries once more without fit/centerCrop and falls back to
	                // R.drawable.empty if that fails too.
	                Picasso.get().load(file).error(R.drawable.empty).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(holder.thumbnail);
                }
            });
		}
		else 
		{
			holder.thumbnail.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);

			String fileExt = FileUtils.getExtension(objectImage.getFileName());
			// A missing or empty extension shows "?" so the badge is never blank.
			if (fileExt == null || fileExt.isEmpty())
				fileExt = "?";

			holder.icon.setText(fileExt);
        }

		String comment = objectImage.getComment();
		// In name-only mode a card with a non-empty comment shows neither name nor comment,
		// leaving just the thumbnail or badge.
		if (_showComment == false)
		{
			if (comment != null && ! comment.isEmpty())
			{
				holder.fileName.setVisibility(View.GONE);
			}
			else
			{
				holder.fileName.setVisibility(View.VISIBLE);
				holder.fileName.setText(file.getName());
			}
			holder.fileComment.setVisibility(View.GONE);
		}
		else
		{
			holder.fileName.setVisibility(View.VISIBLE);
			holder.fileName.setText(file.getName());
			holder.fileComment.setVisibility(View.VISIBLE);
			holder.fileComment.setText(comment);
		}
	}

	@Override
	public int getItemCount()
	{
		return _list.size();
	}
	
	protected void setFiles(ArrayList<ObjectImage> files)
	{
		// The adapter keeps the caller's list itself, so later changes to that list show up here
		// after a notify.
		_list = files;
		notifyDataSetChanged();
	}

	/**
	 * Caches the card's child views once per inflated row, so binding does no view lookups.
	 */
	class ViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView thumbnail;
		public TextView icon;
		public CardView cardView;
		public TextView fileName;
		public TextView fileComment;
		
		public ViewHolder(View row)
		{
			super(row);

			cardView = (CardView)row.findViewById(R.id.cardView);
			thumbnail = (ImageView)row.findViewById(R.id.thumbnail);
			icon = (TextView)row.findViewById(R.id.icon);
			fileName = (TextView)row.findViewById(R.id.file_name);
			fileComment = (TextView)row.findViewById(R.id.file_comment);
		}
	}
}
