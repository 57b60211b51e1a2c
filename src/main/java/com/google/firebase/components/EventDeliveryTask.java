/*
 * Pairs one subscriber entry with one event so the handler call can run on that subscriber's
 * executor; EventBus.publish builds one task per matching entry and passes it to the entry's
 * executor.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * A {@link Runnable} task that calls {@link com.google.firebase.events.EventHandler#handle(Event)}
 * on the subscriber's executor.
 */
final class EventDeliveryTask implements Runnable {
  private final Map.Entry<EventHandler<Object>, Executor> entry;
  private final Event<?> event;

  private EventDeliveryTask(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
    this.entry = entry;
    this.event = event;
  }

  public static Runnable create(
      Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
    return new EventDeliveryTask(entry, event);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void run() {
    // The unchecked cast relies on EventBus pairing an event only with handlers registered for its
    // exact type.
    this.entry
        .getKey()
        .handle((Event<Object>) this.event);
  }
}
