package faq;

/**
 * Plain holder for one FAQ entry; the adapter ignores position.
 */
public class FaqItem {
    public String title, content;
    public int position;

    public FaqItem(String title, String content, int position) {
        this.title = title;
        this.content = content;
        this.position = position;
    }
}
