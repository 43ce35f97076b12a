/*
 * Renders one titled section of info rows in a sectioned RecyclerView and sends row taps to detail
 * screens or to share, store and about actions. The constructor loads two fonts and installs a
 * listener on the interstitial ad that MainActivity holds statically. Header and item binding cast
 * the holders that the matching factory methods create. Taps are dispatched on the section's
 * category number and the row position. Two of them first set MainActivity.pressCount and show the
 * ad if one is loaded; when the ad closes, the listener reads that count to pick the screen to
 * open and then requests the next ad.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.List;

import sectioned.recycler.view.adapter.Section;

public class SectionAdapter extends Section {
    private Context context;

    private Typeface boldTypeface;
    private Typeface regularTypeface;

    String header;
    /**
     * Selects which tap mapping onBindItemViewHolder uses (0 to 3) and whether the header divider
     * shows. Any other value gives rows that do nothing on tap.
     */
    private int category;
    List<InfoItem> items;

    /**
     * Typefaces are created from assets each time a section is constructed. The listener is set on
     * the shared static ad, so every new section sets it again. pressCount, not the section,
     * decides where a closed ad leads.
     */
    public SectionAdapter(final Context context, String header, List<InfoItem> items, int category) {
        super(R.layout.section_header, R.layout.section_item);

        this.context = context;
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

        this.header = header;
        this.items = items;
        this.category = category;

        MainActivity.interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {
                Log.i("AdEvent: ", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                // pressCount was set by the tap that showed the ad. A value of 1 opens
                // MemoryActivity, 2 opens FeatureActivity, and any other value falls back to
                // MemoryActivity. After navigating, a new ad is requested so the next gated tap
                // can show one.
                Intent intent;
                switch (MainActivity.pressCount) {
                    case 1:
                        intent = new Intent(context, MemoryActivity.class);
                        context.startActivity(intent);
                        break;

                    case 2:
                        intent = new Intent(context, FeatureActivity.class);
                        context.startActivity(intent);
                        break;

                    default:
                        intent = new Intent(context, MemoryActivity.class);
                        context.startActivity(intent);
                        break;
                }
                loadAdIfNeeded();
            }
        });
    }

    /**
     * Header rows use SectionHeaderHolder. onBindHeaderViewHolder casts to that type, so the two
     * must agree.
     */
    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new SectionHeaderHolder(view);
    }

    /**
     * Item rows use ItemViewHolder, which onBindItemViewHolder casts to.
     */
    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        // Category 0 hides the divider in its header; every other category shows it.
        SectionHeaderHolder sectionHolder = (SectionHeaderHolder) viewHolder;

        sectionHolder.sectionHeader.setText(this.header);
        sectionHolder.sectionHeader.setTypeface(boldTypeface);
        if(category == 0)
        {
            sectionHolder.divider.setVisibility(View.GONE);
        }
        else {
            sectionHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getContentItemsTotal() {
        return items.size();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // position indexes the items list directly, running from 0 to getContentItemsTotal() minus
        // one.
        ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
        InfoItem item = items.get(position);
        itemHolder.title.setText(item.getTitle());
        itemHolder.title.setTypeface(regularTypeface);

        // getIconId must hold a valid drawable resource id set through setIcon.
        Drawable iconDrawable = ContextCompat.getDrawable(context, item.getIconId());
        itemHolder.icon.setImageDrawable(iconDrawable);

        // The icon is tinted with the primary colour whatever the drawable's own colours are.
        itemHolder.icon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));

        // The listener captures position as bound. Each rebind of a recycled holder installs a new
        // listener that carries the new row's position.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                // Category 0 maps positions to the CPU and GPU screens. Category 1 maps them to
                // device details, OS, then memory. Category 2 maps them to battery, network,
                // sensors, then features. Category 3 maps them to share, store page and about.
                // Positions not listed do nothing.
                switch (category) {
                    case 0:
                        if (position == 0) {
                            intent = new Intent(SectionAdapter.this.context, CpuInfoActivity.class);
                            context.startActivity(intent);
                        } else if (position == 1) {
                            intent = new Intent(SectionAdapter.this.context, GPUInfoActivity.class);
                            context.startActivity(intent);
                        }
                        break;

                    case 1:
                        if (position == 0) {
                            intent = new Intent(SectionAdapter.this.context, ViewDetailDeviceActivity.class);
                            context.startActivity(intent);
                        } else if (position == 1) {
                            intent = new Intent(SectionAdapter.this.context, OSActivity.class);
                            context.startActivity(intent);
                        } else if (position == 2) {
                            // pressCount must be set before show(), because onAdClosed reads it to
                            // choose MemoryActivity. With no loaded ad, the screen opens directly
                            // and a load is started for next time.
                            MainActivity.pressCount = 1;
                            if (MainActivity.interstitialAd != null && MainActivity.interstitialAd.isLoaded()) {
                                MainActivity.interstitialAd.show();
                            } else {
                                intent = new Intent(context, MemoryActivity.class);
                                context.startActivity(intent);
                                loadAdIfNeeded();
                            }
                        }
                        break;

                    case 2:
                        if (position == 0) {
                            intent = new Intent(SectionAdapter.this.context, BatteryActivity.class);
                            context.startActivity(intent);
                        } else if (position == 1) {
                            intent = new Intent(SectionAdapter.this.context, NetworkActivity.class);
                            context.startActivity(intent);
                        } else if (position == 2) {
                            intent = new Intent(SectionAdapter.this.context, SensorActivity.class);
                            context.startActivity(intent);
                        } else if (position == 3) {
                            // Uses the same gating as the memory row, with pressCount 2 so that
                            // closing the ad opens FeatureActivity.
                            MainActivity.pressCount = 2;
                            if (MainActivity.interstitialAd != null && MainActivity.interstitialAd.isLoaded()) {
                                MainActivity.interstitialAd.show();
                            } else {
                                intent = new Intent(context, FeatureActivity.class);
                                context.startActivity(intent);
                                loadAdIfNeeded();
                            }
                        }
                        break;

                    case 3:
                        if(position == 0)
                        {
                            shareApp(context);
                        }
                        else if(position == 1)
                        {
                            openMarket(context);
                        }
                        else if(position == 2)
                        {
                            showAboutDialog(context);
                        }
                        break;
                }
            }

        });
    }

    /**
     * Starts a request only when the shared ad is neither loading nor already loaded, so repeated
     * calls do not stack requests. interstitialAd must be non-null here.
     */
    public void loadAdIfNeeded() {
        if (!MainActivity.interstitialAd.isLoading() && !MainActivity.interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            MainActivity.interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Opens this package's page through a market URI. If no app handles the scheme,
     * ActivityNotFoundException is caught and a short toast is shown instead.
     */
    public void openMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " Sorry, Not able to open!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Header row holder for the section title and a text view used as a divider, both looked up
     * once per inflated header.
     */
    class SectionHeaderHolder extends RecyclerView.ViewHolder {

        private TextView sectionHeader, divider;

        public SectionHeaderHolder(View itemView) {
            super(itemView);
            sectionHeader = (TextView) itemView.findViewById(R.id.tv_section_header);
            divider = (TextView) itemView.findViewById(R.id.tv_visibile_hr);
        }
    }

    /**
     * Sends a plain-text ACTION_SEND intent whose body is the store details link built from this
     * package name.
     */
    public void shareApp(Context context) {
        String appName = context.getPackageName();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Link Install Chat Online");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appName);
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    /**
     * Shows an about dialog with a fixed message. The OK button has a null listener, so tapping it
     * only dismisses the dialog.
     */
    public void showAboutDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("CPU Z is free software.\n" + "Current version:" + "2.4.4" + "\nDevelop by Sample Studio.");
        builder.setPositiveButton("OK", null);
        builder.setTitle("About us");
        builder.create().show();
    }
}
