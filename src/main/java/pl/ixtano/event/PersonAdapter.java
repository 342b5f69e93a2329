/*
 * Backs an alphabetical person list with fast-scroll sections. The constructor groups persons by
 * the uppercased first letter of the surname, else the name, else the title, else "A". It keeps
 * the first position for each letter and sorts the letters with UIUtils.plCollator. getView fills
 * a recycled two-line row through a PersonHolder, and getPositionForSection maps a section back to
 * that first position.
 */
package pl.ixtano.event;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import pl.ixtano.event.data.Person;
import pl.ixtano.event.zptchp.R;

public class PersonAdapter extends ArrayAdapter<Person> implements SectionIndexer {

	int layoutResourceId;
	HashMap<String, Integer> alphaIndexer;
	String[] sections;

	public PersonAdapter(Context context, int layoutResourceId, List<Person> data) {
		super(context, layoutResourceId, data);

		this.layoutResourceId = layoutResourceId;
		
		this.alphaIndexer = new HashMap<String, Integer>();

		final int size = data.size();
		// The first index seen for a letter wins: with rows Adams, Brown, Baker, section B maps to
		// position 1.
		for (int i = 0; i < size; i++) {
			Person item = data.get(i);
			
			String secName = "A";
			if (!TextUtils.isEmpty(item.surname)) {
				secName = item.surname.substring(0, 1);
			} else if (!TextUtils.isEmpty(item.name)) {
				secName = item.name.substring(0, 1);
			} else if (!TextUtils.isEmpty(item.title)) {
				secName = item.title.substring(0, 1);
			}
			
			// toUpperCase without arguments uses the default locale.
			secName = secName.toUpperCase();
			
			if (!alphaIndexer.containsKey(secName)) {
				this.alphaIndexer.put(secName, i);
			}
		}

		Set<String> sectionLetters = this.alphaIndexer.keySet();
		
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		
		// Section order follows UIUtils.plCollator rather than plain String comparison.
		Collections.sort(sectionList,new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return UIUtils.plCollator.compare(lhs, rhs);
			}
		});
		
	    sections = new String[sectionList.size()]; 
	    sectionList.toArray(sections);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PersonHolder holder = null;

		// A new row gets a holder with its three views, stored as the row's tag; recycled rows
		// reuse that holder and skip findViewById.
		if (row == null) {
			LayoutInflater inflater = ((Activity) super.getContext()).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new PersonHolder();
			holder.txtTitle = (TextView) row.findViewById(R.id.firstLine);
			holder.txtSubtitle = (TextView) row.findViewById(R.id.secondLine);
			holder.ivArrow = (ImageView) row.findViewById(R.id.arrow);

			row.setTag(holder);
		} else {
			holder = (PersonHolder) row.getTag();
		}

		Person item = super.getItem(position);
		// The ensure call must come before displayStringWithoutAffiliation is read.
		item.ensureDisplayStringWithoutAffiliationSet();
		UIUtils.setTextMaybeHtmlWithoutMovementMethod(holder.txtTitle, item.displayStringWithoutAffiliation);
		holder.txtSubtitle.setText(item.affiliation);
		// The subtitle is GONE when there is no affiliation, so the row shrinks to one line.
		holder.txtSubtitle.setVisibility( TextUtils.isEmpty(item.affiliation) ? View.GONE : View.VISIBLE );
		
		// The arrow is hidden on every row of this list.
		holder.ivArrow.setVisibility( View.GONE );
		
		return row;
	}

	public static class PersonHolder {
		TextView txtTitle;
		TextView txtSubtitle;
		ImageView ivArrow;
	}

	public Object[] getSections() {
	    return sections; 
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// sectionIndex must lie within sections; the result is the first position recorded for
		// that letter.
		return alphaIndexer.get(sections[sectionIndex]);
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}
	
}
