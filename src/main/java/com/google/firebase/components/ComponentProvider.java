/*
 * Wraps a ComponentFactory and its ComponentContainer as a Provider whose get() runs
 * factory.create(container) on every call; it caches nothing, so LazyProvider wraps it when a
 * value must be built only once.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class ComponentProvider implements Provider {

  private final ComponentFactory factory;

  private final ComponentContainer container;

  private ComponentProvider(final ComponentFactory factory,
      final ComponentContainer container) {
    this.factory = factory;
    this.container = container;
  }

  public static Provider create(final ComponentFactory factory,
      final ComponentContainer container) {
    return new ComponentProvider(factory, container);
  }

  @Override
  public final Object get() {
    return this.factory.create(
        this.container);
  }

}
