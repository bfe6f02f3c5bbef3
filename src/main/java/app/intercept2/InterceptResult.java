/*
 * Outcome of an interception: a code, where any nonzero value means intercepted, and a message.
 */
package app.intercept2;

public class InterceptResult {

    // 拦截码（0 表示未拦截）
    public final int code;
    // 拦截原因
    public final String message;

    /**
     * 未拦截的默认结果
     */
    public static final InterceptResult EMPTY = new InterceptResult();
    /**
     * This is the only constructor and the fields are final, so every instance has code 0 and
     * isIntercepted returns false.
     */
    public InterceptResult() {
        this.code = 0;
        this.message = "";
    }

    // 拦截码
    public int getCode() {
        return code;
    }

    // 拦截原因
    public String getMessage() {
        return message;
    }

    // 是否被拦截（code != 0）
    public boolean isIntercepted() {
        return code != 0;
    }

    @Override
    public String toString() {
        return "InterceptResult{" + "code=" + code + ", message='" + message + '\'' + '}';
    }
}
