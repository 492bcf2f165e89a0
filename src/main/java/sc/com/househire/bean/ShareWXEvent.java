package sc.com.househire.bean;

/** WeChat's answer to a share: 200 shared, -200 not. */
public class ShareWXEvent {
    private final int code;

    public ShareWXEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
