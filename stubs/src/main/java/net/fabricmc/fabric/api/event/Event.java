// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: listeners called in order of registration.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The host's side: calls every listener, in the order they registered. */
    public void forEach(Consumer<T> call) {
        listeners.forEach(call);
    }
}
