// Stand-in for NeoForge's RegisterPayloadHandlersEvent: mods register their payloads.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** Registrations start unversioned, as version "1". */
    public PayloadRegistrar registrar(String modId) { return new PayloadRegistrar("1"); }
}
