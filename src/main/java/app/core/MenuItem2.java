package app.core;

public class MenuItem2 {
    int id;     //id to look up
    /**
     * MenuModel.getItemText compares this with 'G', 'H', 'I' and 'P', which are chars 71, 72, 73
     * and 80.
     */
    int type;   //type code: 71, 72, 73 or 80
    String label;   //normal label
    String text;    //alternative text

    public MenuItem2(int id, int type, String label, String text) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.text = text;
    }
}
