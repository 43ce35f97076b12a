/*
 * Stand-in for the sectioned-RecyclerView library's adapter, which is not served here: written
 * from its callers. The added sections are shown in order, each as its header row and then its item
 * rows.
 */
package sectioned.recycler.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
        notifyDataSetChanged();
    }

    /**
     * 0 for a header row, 1 for an item row.
     */
    public int getSectionItemViewType(int position) {
        return find(position)[1] < 0 ? 0 : 1;
    }

    // {index of the section, position within it or -1 for its header}
    private int[] find(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int rows = sections.get(i).getContentItemsTotal() + 1;
            if (position < rows) {
                return new int[]{i, position - 1};
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getContentItemsTotal() + 1;
        }
        return count;
    }

    // even for a header, odd for an item, and halved it names the section whose holders it takes
    @Override
    public int getItemViewType(int position) {
        int[] at = find(position);
        return at[0] * 2 + (at[1] < 0 ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(header ? section.headerLayoutId : section.itemLayoutId, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = find(position);
        Section section = sections.get(at[0]);
        if (at[1] < 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, at[1]);
        }
    }
}
