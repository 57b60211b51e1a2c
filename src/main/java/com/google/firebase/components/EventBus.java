package com.google.firebase.components;

import androidx.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Routes each event to the handlers subscribed to its exact type. Events published before
 * enablePublishingAndFlushPending() are held and then delivered in publish order.
 */
class EventBus implements Publisher, Subscriber {
  private final Executor executor;

  @GuardedBy("this")
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlersByType =
      new HashMap<>();

  // Events published before enablePublishingAndFlushPending() is called are queued here and
  // dispatched when it is called.
  @GuardedBy("this")
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

  EventBus(Executor executor) {
    this.executor = executor;
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      // A non-null queue means draining has not happened yet. The check and the add share one
      // lock, so an event cannot be queued after enablePublishingAndFlushPending() has taken the
      // queue.
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }

    // Delivery runs outside the lock, and each handler runs on the executor it registered with.
    for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
      entry.getValue().execute(EventDeliveryTask.create(entry, event));
    }
  }

  /**
   * The lookup uses event.getType() as an exact key, so a handler subscribed to a supertype gets
   * nothing. The live ConcurrentHashMap entry set can be iterated while others subscribe without a
   * ConcurrentModificationException.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers = handlersByType.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }
    return handlers.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> eventType, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(eventType);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    // Subscribing the same handler twice for one type keeps only the last executor.
    if (!handlersByType.containsKey(eventType)) {
      handlersByType.put(eventType, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }

    // safe because eventType is checked at runtime
    @SuppressWarnings("unchecked")
    Map<EventHandler<? super T>, Executor> handlers =
        (Map<EventHandler<? super T>, Executor>) (Object) handlersByType.get(eventType);
    handlers.put(handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> eventType, EventHandler<? super T> handler) {
    subscribe(eventType, executor, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> eventType, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(eventType);
    Preconditions.checkNotNull(handler);
    if (!handlersByType.containsKey(eventType)) {
      return;
    }

    // safe because eventType is checked at runtime
    // suppressed because there isn't a way to cast to a wildcard generic
    @SuppressWarnings({"unchecked", "cast"})
    Map<EventHandler<T>, Executor> handlers =
        (Map<EventHandler<T>, Executor>) (Object) handlersByType.get(eventType);
    handlers.remove(handler);
    // The empty per-type map is dropped, so handlersByType only holds types that have at least one
    // handler.
    if (handlers.isEmpty()) {
      handlersByType.remove(eventType);
    }
  }

  final void enablePublishingAndFlushPending() {
    Queue<Event<?>> eventsToSend = null;

    // Nulling the queue under the lock switches publish() to direct delivery. A second call finds
    // null and does nothing.
    synchronized (this) {
      if (pendingEvents != null) {
        eventsToSend = pendingEvents;
        pendingEvents = null;
      }
    }
    if (eventsToSend != null) {
      // Replayed outside the lock, so events published at the same time can be delivered before
      // older queued ones.
      for (Event<?> event : eventsToSend) {
        publish(event);
      }
    }
  }
}
