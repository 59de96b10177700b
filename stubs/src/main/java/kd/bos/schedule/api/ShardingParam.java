package kd.bos.schedule.api;

/**
 * Stand-in for the host platform's sharding parameter: the key and value one shard of a job runs
 * with. A bean, so that a JSON list of them can be read.
 */
public class ShardingParam {

    private String key;
    private String value;

    public ShardingParam() {
    }

    public ShardingParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
