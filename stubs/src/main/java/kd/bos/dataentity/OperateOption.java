package kd.bos.dataentity;

/**
 * Stand-in for the host platform's operation options; the stand-in's save takes none.
 */
public class OperateOption {

    private OperateOption() {
    }

    public static OperateOption create() {
        return new OperateOption();
    }
}
