/*
 * Stand-in for the section of the sectioned-RecyclerView library, which is not served here: written
 * from its callers. A section is a header row and b() item rows, inflated from the two layouts given
 * here and bound through the holders that the section makes.
 */
package a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class c {
    public final int headerLayoutId;
    public final int itemLayoutId;

    public c(int headerLayoutId, int itemLayoutId) {
        this.headerLayoutId = headerLayoutId;
        this.itemLayoutId = itemLayoutId;
    }

    // holder of the header row
    public abstract RecyclerView.ViewHolder b(View view);

    // holder of an item row
    public abstract RecyclerView.ViewHolder a(View view);

    // binds the header row
    public abstract void a(RecyclerView.ViewHolder holder);

    // number of item rows
    public abstract int b();

    // binds the item row at this position within the section
    public abstract void a(RecyclerView.ViewHolder holder, int position);
}
