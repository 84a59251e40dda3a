/*
 * Plain mutable record of an icon id, title, subtitle and target Class; EntryAdapter displays only
 * the title.
 */
package app.adapter;

public class ListEntry {
  public int icon;
  public String title;
  public String subtitle;
  public Class target;
  public ListEntry(int icon, String title, String subtitle,Class target) {
    super();
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.target = target;
  }
  
}
