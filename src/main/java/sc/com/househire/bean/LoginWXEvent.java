package sc.com.househire.bean;

/** WeChat's answer to a login: the auth code, empty when refused. */
public class LoginWXEvent {
    private final String code;

    public LoginWXEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
