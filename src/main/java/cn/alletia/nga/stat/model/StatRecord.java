package cn.alletia.nga.stat.model;

/**
 * One row of the stat table: encoded counted lines, their priority and insert time.
 */
public class StatRecord {
    public int id;
    /**
     * Stored in the BLOB column. The field holds the array it was given.
     */
    public byte[] data;
    public int priority;
    public long insertTime;
    public int extend1;
    public String extend2;

    public StatRecord(int id, byte[] data, int priority, long insertTime) {
        // The short form leaves extend1 at 0 and extend2 null.
        this(id, data, priority, insertTime, 0, null);
    }

    public StatRecord(int id, byte[] data, int priority, long insertTime, int extend1, String extend2) {
        this.id = id;
        this.data = data;
        this.priority = priority;
        this.insertTime = insertTime;
        this.extend1 = extend1;
        this.extend2 = extend2;
    }
}
