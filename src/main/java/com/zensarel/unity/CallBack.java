/*
 * Single-method callback that passes one value of type T to its receiver.
 */
package com.zensarel.unity;

public interface CallBack<T> {
    void call(T value);
}
