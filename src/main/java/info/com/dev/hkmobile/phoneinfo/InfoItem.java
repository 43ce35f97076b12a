/*
 * Plain holder that pairs a row's display title with a drawable resource id, which the section
 * adapter reads when binding each row.
 */
package info.com.dev.hkmobile.phoneinfo;

public class InfoItem {
    private String title;
    private int iconId;

    public int getIconId() {
        return iconId;
    }

    public void setIcon(int iconId) {
        this.iconId = iconId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
