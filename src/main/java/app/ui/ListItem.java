/*
 * Mutable row data read by GroupedAdapter, which shows the title, subtitle and iconRes image;
 * extra stays empty unless the five-argument constructor sets it.
 */
package app.ui;

public class ListItem
{
    public int iconRes;
    public String title, subtitle,detail;
    public String extra = "";
    public ListItem(int icon, String title, String subtitle, String detail) {
        super();
        this.iconRes = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
    }
    public ListItem(int icon, String title, String subtitle, String detail, String extra) {
        super();
        this.iconRes = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.extra = extra;
    }
}
