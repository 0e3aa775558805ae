package cn.alletia.nga.shell.net;

/**
 * A request of the ad SDK: it runs at its priority, and its callback hears how it ended.
 */
public abstract class Request {

    /**
     * Lower values run first.
     */
    public enum Priority {
        HIGH(1),
        NORMAL(2),
        LOW(3);

        private final int value;

        Priority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface RequestCallback {
        void onResponse(Request request, Response response);

        void onFailure(Exception e);
    }

    private final Priority priority;

    protected Request(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }
}
