// Stand-in for React Native's PromiseImpl: settles a JavaScript promise through its resolve and
// reject callbacks.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {

    private final Callback resolve;
    private final Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public void resolve(Object value) {
        resolve.invoke(value);
    }

    @Override
    public void reject(String code, WritableMap userInfo) {
        reject.invoke(code, userInfo);
    }
}
