/*
 * Adapter that shows conference chapters (ModuleBag items) as two-line list rows, with the title
 * above an optional subtitle.
 */
package pl.ixtano.event;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.data.ModuleBagComparatorByIndex;
import pl.ixtano.event.zptchp.R;

public class ChaptersAdapter extends ArrayAdapter<ModuleBag> {
    int layoutResourceId;

    /**
     * Sorts the caller's list in place before rows are built, so both the adapter and the caller
     * see the chapters in ModuleBagComparatorByIndex order.
     */
    public ChaptersAdapter(Context context, int layoutResourceId, ArrayList<ModuleBag> chapters) {
        super(context, layoutResourceId, chapters);

        Collections.sort(chapters, new ModuleBagComparatorByIndex());
        this.layoutResourceId = layoutResourceId;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ChapterHolder holder = null;

        if (row == null) {
            // Rows are inflated through the context cast to Activity, so the adapter must be
            // created with an Activity context.
            LayoutInflater inflater = ((Activity) super.getContext()).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            // The holder caches both TextViews in the row's tag, so a recycled row skips
            // findViewById and only has its texts rebound.
            holder = new ChapterHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.firstLine);
            holder.txtSubtitle = (TextView) row.findViewById(R.id.secondLine);

            row.setTag(holder);

            row.setBackgroundColor(0x88ffffff);
        } else {
            holder = (ChapterHolder) row.getTag();
        }

        ModuleBag module = getItem(position);
        holder.txtTitle.setText(module.title);
        holder.txtSubtitle.setText(module.subtitle);
        // Shows the subtitle only when it is non-empty, and hides it on a reused row otherwise.
        holder.txtSubtitle.setVisibility(TextUtils.isEmpty(module.subtitle) ? View.GONE : View.VISIBLE);

        return row;
    }

    static class ChapterHolder {
        TextView txtTitle;
        TextView txtSubtitle;
    }

}
