// Stand-in for Cobblemon's EventObservable: an event channel whose subscribers run in priority order.
package com.cobblemon.mod.common.api.reactive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.cobblemon.mod.common.api.Priority;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Subscribers by priority (HIGHEST first, then in subscription order); {@link #post} calls each with the event. */
public class EventObservable<T> {
    private record Subscription<T>(Priority priority, Function1<T, Unit> handler) {
    }

    private final List<Subscription<T>> subscriptions = new ArrayList<>();

    public void subscribe(Priority priority, Function1<T, Unit> handler) {
        subscriptions.add(new Subscription<>(priority, handler));
        subscriptions.sort(Comparator.comparing(Subscription::priority));
    }

    /** Hands the event to every subscriber, highest priority first. */
    public void post(T event) {
        for (Subscription<T> subscription : List.copyOf(subscriptions)) {
            subscription.handler().invoke(event);
        }
    }
}
