package app.ui;

/**
 * Result of mapping a flat list position to a group and an index within that group.
 */
public class ItemPosition {
    public int itemIndex = 0;   //item index in one group
    public int groupIndex = 0;  //group index
    public ItemPosition() {

    }
}
