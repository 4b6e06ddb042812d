// Stand-in for NeoForge's ClientPlayerNetworkEvent: the client's connection events; here only logging out.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client is leaving its server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
