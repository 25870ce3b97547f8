/*
 * Holds the display data for one floating-menu entry: a title, title and background colours, an
 * icon, a badge string and a path string. Two items are equal when their titles are equal, and
 * hashCode also uses only the title, so a set or map keeps at most one item per title, and the
 * title must be non-null before either method is used.
 */
package floatmenu;

import android.graphics.Bitmap;
import android.graphics.Color;

public class FloatItem {
    /**
     * 标题
     */
    public String title;
    /**
     * 标题颜色 默认黑色
     */
    public int titleColor = Color.BLACK;
    /**
     * 背景颜色 默认白色
     */
    public int bgColor = Color.WHITE;
    /**
     * 图标
     */
    public Bitmap icon;
    /**
     * 小红点数据
     */
    public String dotNum = null;
    /**
     * Defaults to an empty string while dotNum defaults to null; the four-argument constructor
     * leaves both at these defaults.
     */
    public String endPath = "";

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon, String dotNum, String endPath) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
        this.dotNum = dotNum;
        this.endPath = endPath;
    }

    public String getDotNum() {
        return dotNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object obj) {
        // Only titles are compared, so two items with the same title but different colours, icons,
        // badge or path count as equal.
        boolean flag = false;
        if (obj != null) {
            if (obj == this) {
                flag = true;
            } else {
                if (obj instanceof FloatItem) {
                    // Calls equals on the other item's title, so that title must be non-null as
                    // well.
                    flag = ((FloatItem) obj).title.equals(title);
                }
            }
        }
        return flag;
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public String toString() {
        return "FloatItem{" +
                "title='" + title + '\'' +
                ", titleColor=" + titleColor +
                ", bgColor=" + bgColor +
                ", icon=" + icon +
                ", dotNum='" + dotNum + '\'' +
                ", endPath='" + endPath + '\'' +
                '}';
    }
}
