/*
 * Single-method hook that examines an InterceptRequest and returns an InterceptResult.
 */
package app.intercept2;

public interface Interceptor {
    InterceptResult intercept(InterceptRequest request);
}
