package faq;

/**
 * Plain holder for one FAQ entry; the adapter ignores type.
 */
public class FaqItem {
    public String title, content;
    public int type;

    public FaqItem(String title, String content, int type) {
        this.title = title;
        this.content = content;
        this.type = type;
    }
}
