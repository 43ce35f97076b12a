/*
 * Row holder that looks up the title text view and icon image view once per inflated row, so
 * binding can set them directly.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public final ImageView icon;
    public final TextView title;

    public ItemViewHolder(View view) {
        super(view);

        title = (TextView) view.findViewById(R.id.tv_title);
        icon = (ImageView) view.findViewById(R.id.img_icon);
    }
}
