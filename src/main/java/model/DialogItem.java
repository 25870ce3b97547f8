/*
 * Describes one input row of a dialog: resource ids for its left icon, right icon and hint text,
 * an input type, a maximum length, and flags that hide the right icon or the hint. Values are set
 * by the constructors, and each one can be changed later through its setter.
 */
package model;

public class DialogItem {
    private int leftIconRes;
    private int rightIconRes;
    private boolean rightIconHidden;
    private int type;
    private int hintRes;
    private int maxLength;
    private boolean hintHidden;

    /**
     * These are the values meant for type; setType does not check them, so any int is stored as
     * given.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_NUMBER = 2;
    public static final int TYPE_PASSWORD = 3;
    public static final int TYPE_OPTIONAL = 4;

    /**
     * With the no-argument constructor private, code outside the class must supply every value
     * when it builds an item.
     */
    private DialogItem() {

    }

    public DialogItem(int leftIconRes, int rightIconRes, boolean rightIconHidden, int type, int hintRes, int maxLength, boolean hintHidden) {
        this.leftIconRes = leftIconRes;
        this.rightIconRes = rightIconRes;
        this.rightIconHidden = rightIconHidden;
        this.type = type;
        this.hintRes = hintRes;
        this.maxLength = maxLength;
        this.hintHidden = hintHidden;
    }

    public DialogItem(int leftIconRes, int rightIconRes, boolean rightIconHidden, int type, int hintRes, int maxLength) {
        // Passes hintHidden as true, so items built this way start with their hint hidden.
        this(leftIconRes, rightIconRes, rightIconHidden, type, hintRes, maxLength, true);
    }

    public boolean getHintHidden() {
        return hintHidden;
    }

    public void setHintHidden(boolean hintHidden) {
        this.hintHidden = hintHidden;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getHintRes() {
        return hintRes;
    }

    public void setHintRes(int hintRes) {
        this.hintRes = hintRes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLeftIconRes() {
        return leftIconRes;
    }

    public void setLeftIconRes(int leftIconRes) {
        this.leftIconRes = leftIconRes;
    }

    public int getRightIconRes() {
        return rightIconRes;
    }

    public void setRightIconRes(int rightIconRes) {
        this.rightIconRes = rightIconRes;
    }

    public boolean isRightIconHidden() {
        return rightIconHidden;
    }

    public void setRightIconHidden(boolean rightIconHidden) {
        this.rightIconHidden = rightIconHidden;
    }
}
