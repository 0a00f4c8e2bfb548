package cz.galrania.aaa_auto.entity;

/**
 * An entry of the navigation drawer: its name and the badge count, hidden while 0.
 */
public class NavigationItem {

    private String mName;

    private int mCount;

    public NavigationItem(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
