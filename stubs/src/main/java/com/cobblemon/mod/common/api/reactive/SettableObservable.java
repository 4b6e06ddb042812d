// Stand-in for Cobblemon's SettableObservable: a value that can be read and set.
package com.cobblemon.mod.common.api.reactive;

/** Holds one value (Cobblemon also tells subscribers of each change; nothing here subscribes). */
public class SettableObservable<T> {
    private T value;

    public SettableObservable(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
