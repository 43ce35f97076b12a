/*
 * Stand-in for the section of the sectioned-RecyclerView library, which is not served here: written
 * from its callers. A section is a header row and getContentItemsTotal() item rows, inflated from
 * the two layouts given here and bound through the holders that the section makes.
 */
package sectioned.recycler.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Section {
    public final int headerLayoutId;
    public final int itemLayoutId;

    public Section(int headerLayoutId, int itemLayoutId) {
        this.headerLayoutId = headerLayoutId;
        this.itemLayoutId = itemLayoutId;
    }

    // holder of the header row
    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    // holder of an item row
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    // binds the header row
    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    // number of item rows
    public abstract int getContentItemsTotal();

    // binds the item row at this position within the section
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
