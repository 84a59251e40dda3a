/*
 * Names a group of list items and maps a flat position to a group index and an item index.
 */
package app.ui;

import java.util.ArrayList;

public class ItemGroup
{
    String name="";
    ArrayList<ListItem>items = new ArrayList<ListItem>();
    public ItemGroup(String name) {
        this.name = name;
    }
    public static ItemPosition findPosition(ArrayList list, int position)
    {
        ItemPosition p = new ItemPosition();
        int group=0;
        int pos= position;
        // Subtracts whole group sizes until pos lies within one group. Empty groups are skipped,
        // and a position at or past the total throws once group passes the end of the list.
        while (pos >= ((ItemGroup)list.get(group)).getItems().size())
        {
            pos -= ((ItemGroup)list.get(group)).getItems().size();
            group ++;
        }
        p.itemIndex = pos;
        p.groupIndex=group;
        return p;
    }
    public ArrayList getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
