/*
 * Displays TwoLine rows (title, optional subtitle, arrow, star or chalice icon, greyed colouring)
 * in a list and filters them by text. items is the list currently shown and sourceItems the full
 * list; both start as the list passed in. The filter searches sourceItems and replaces items with
 * the matches, and getCount, getItem, getPosition and getView all read items, so the list shows
 * the last filter result. Title and subtitle are rendered as HTML when the constructor flag is
 * set.
 */
package pl.ixtano.event;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.ixtano.event.zptchp.R;

public class TwoLineAdapter extends ArrayAdapter<TwoLineAdapter.TwoLine> implements Filterable {

	int layoutResourceId;
	private List<TwoLine> items;
	private List<TwoLine> sourceItems;
	
	/**
	 * Both are resolved once in the constructor from body_text_1 and body_text_2.
	 */
	int normalTextColor = 0;
	int greyedTextColor = 0;
	
	private final boolean useHtml;
	
	public TwoLineAdapter(Context context, int layoutResourceId, List<TwoLine> objects) {
		this(context, layoutResourceId, objects, false);
	}
	
	public TwoLineAdapter(Context context, int layoutResourceId, List<TwoLine> objects, boolean html) {
		super(context, layoutResourceId, objects);
		// Both fields start as the caller's list itself, not copies, so later changes to that list
		// change what the adapter holds.
		this.items = objects;
		this.sourceItems = objects;
		this.layoutResourceId = layoutResourceId;
		this.greyedTextColor = context.getResources().getColor(R.color.body_text_2);
		this.normalTextColor = context.getResources().getColor(R.color.body_text_1);
		this.useHtml = html;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		TwoLineHolder holder = null;	

		if (row == null) {
			// The cast requires the adapter's context to be an Activity.
			LayoutInflater inflater = ((Activity) super.getContext()).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new TwoLineHolder();
			holder.txtText = (TextView)row.findViewById(R.id.firstLine);
			holder.txtSubtitle = (TextView)row.findViewById(R.id.secondLine);
			holder.ivArrow = (ImageView) row.findViewById(R.id.arrow);
			holder.ivLeftImage = (ImageView) row.findViewById(R.id.ivLeft);

			// The holder is stored on the row so recycled rows skip the findViewById lookups.
			row.setTag(holder);
		} else {
			holder = (TwoLineHolder) row.getTag();
		}

		TwoLine currentTwoLine = items.get(position);
		
		if (useHtml) {
			holder.txtText.setText(Html.fromHtml(currentTwoLine.title));
		} else {
			holder.txtText.setText(currentTwoLine.title);
		}
		
		// A null or empty subtitle hides the second line with GONE, so it takes no space.
		if (!TextUtils.isEmpty(currentTwoLine.subtitle)) {
			if (useHtml) {
				holder.txtSubtitle.setText(Html.fromHtml(currentTwoLine.subtitle));
			} else {
				holder.txtSubtitle.setText(currentTwoLine.subtitle);
			}
			holder.txtSubtitle.setVisibility(View.VISIBLE);
		} else {
			holder.txtSubtitle.setVisibility(View.GONE);	
		}

		holder.ivArrow.setVisibility(currentTwoLine.hasArrow ? View.VISIBLE : View.GONE);

		// Star takes precedence over chalice: a row with both flags shows only the star.
		if (currentTwoLine.hasStar) {
			holder.ivLeftImage.setVisibility(View.VISIBLE);
			holder.ivLeftImage.setImageResource(R.drawable.btn_star_on_normal);
		} else if (currentTwoLine.hasChalice) {
			holder.ivLeftImage.setVisibility(View.VISIBLE);
			holder.ivLeftImage.setImageResource(R.drawable.ic_chalice);
		} else {
			holder.ivLeftImage.setVisibility(View.GONE);	
		}
		
		// Colours are set on every bind because a recycled row keeps the colours of the row it
		// showed before.
		if (currentTwoLine.isGreyed) {
			holder.txtText.setTextColor(greyedTextColor);
			holder.txtSubtitle.setTextColor(greyedTextColor);
		} else {
			holder.txtText.setTextColor(normalTextColor);
			holder.txtSubtitle.setTextColor(normalTextColor);		
		}
		
		return row;
	}

	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TwoLine getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getPosition(TwoLine item) {
		return items.indexOf(item);
	}

	@Override
	public void addAll(Collection<? extends TwoLine> collection) {
		// Appends to whichever list items currently refers to.
		for (TwoLine item : collection) {
			items.add(item);
		}
	}

	public static class TwoLineHolder {
		TextView txtText;
		TextView txtSubtitle;
		ImageView ivArrow;
		ImageView ivLeftImage;
    }
	
	/**
	 * Row model; keywords are searched by the filter but never shown, and tag holds any caller
	 * object for the row.
	 */
	public static class TwoLine {

		public String title;
		public String subtitle;
		public Object tag;
		public boolean hasArrow;
		public boolean hasStar;
		public boolean hasChalice;
		public boolean isGreyed;
		public String keywords;
			
		/**
		 * Title-only row: arrow shown, no subtitle, icon or tag, not greyed, empty keywords.
		 */
		public TwoLine(String title) {
			this(title, null, true, null, false, false, false, "");		
		}
		
		public TwoLine(String title, String subtitle, boolean hasArrow, Object tag, boolean hasStar, boolean hasChalice, boolean isGreyed, String keywords) {
			this.title = title;
			this.subtitle = subtitle;
			this.hasArrow = hasArrow;
			this.tag = tag;
			this.hasStar = hasStar;
			this.hasChalice = hasChalice;
			this.isGreyed = isGreyed;
			this.keywords = keywords;			
		}
		
	}
	
	@Override
	public Filter getFilter() {
		return mFilter;
	}

	/**
	 * Filter runs performFiltering off the UI thread and publishResults on it.
	 */
	private Filter mFilter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults result = new FilterResults();

			// A null or empty query returns sourceItems, which restores the full list.
			if (constraint != null && constraint.length() != 0) {

				List<TwoLine> matches = new ArrayList<TwoLine>();
				
				// A row matches when any word of the query occurs in its title, subtitle or keywords
				String[] words = constraint.toString().toUpperCase().split(" ");
				
				for (TwoLine currentTwoLine : sourceItems) {

					boolean isIncluded = false;
					
					// Every query word is tested against all three fields, case-insensitively;
					// e.g. the query "heart surgery" matches a row titled "Cardiac surgery"
					// through SURGERY.
					for (String word : words) {
						if (!TextUtils.isEmpty(currentTwoLine.title) && currentTwoLine.title.toUpperCase().contains(word)) isIncluded = true;
						if (!TextUtils.isEmpty(currentTwoLine.subtitle) && currentTwoLine.subtitle.toUpperCase().contains(word)) isIncluded = true;
						if (!TextUtils.isEmpty(currentTwoLine.keywords) && currentTwoLine.keywords.toUpperCase().contains(word)) isIncluded = true;
					}
					
					if (isIncluded) {
						matches.add(currentTwoLine);
					}					
				}

				result.values = matches;
				result.count = matches.size();

			} else {

				synchronized (lock) {
					result.values = sourceItems;
					result.count = sourceItems.size();
				}
			}
			return result;
		}

		private Object lock = new Object();

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// items changes here, on the UI thread, only. With zero matches items becomes the
			// empty result and the view is invalidated.
			items = (List<TwoLine>) results.values;
			// Zero matches invalidate the view; any other count triggers a normal refresh.
			if (results.count == 0) 
				notifyDataSetInvalidated();
			else {
				notifyDataSetChanged();
			}
		}
	};
}
