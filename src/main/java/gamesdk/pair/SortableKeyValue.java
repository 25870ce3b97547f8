/*
 * Key/value pair that is ordered and compared by its key alone.
 */
package gamesdk.pair;

/**
 * key相同value不同的情况 这个需要处理
 */
public class SortableKeyValue implements Comparable {
    public String key;
    public String value;

    public SortableKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Uses String.compareTo on the keys. A null key on this side sorts first, so (null,"x") comes
     * before ("a","y").
     */
    public int compareByKey(SortableKeyValue k) {
        if (this.key == null) {
            return -1;
        }
        return this.key.compareTo(k.key);
    }

    /**
     * 按key进行排序
     */
    @Override
    public int compareTo(Object another) {
        SortableKeyValue p = (SortableKeyValue) another;
        return this.compareByKey(p);
    }

    /**
     * Only the key counts here and in hashCode, so ("a","1") equals ("a","2") and a HashSet keeps
     * one.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SortableKeyValue) {
            SortableKeyValue another = (SortableKeyValue) o;
            return this.key.equals(another.key);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }
}
