/*
 * Builds its value through a ComponentProvider on the first get() and returns that same value
 * afterwards, using double-checked locking on volatile fields.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class LazyProvider<T> implements Provider<T> {

  /**
   * Private sentinel, so a factory result of null is still stored and the factory is not run
   * again.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Object value = UNINITIALIZED;
  private volatile Provider<T> delegate;

  LazyProvider(final ComponentFactory<T> factory, final ComponentContainer components) {
    this.delegate = ComponentProvider.create(factory, components);
  }

  @Override
  public final T get() {
    Object value = this.value;
    if (value == UNINITIALIZED) {
      synchronized (this) {
        value = this.value;
        if (value == UNINITIALIZED) {
          value = this.delegate.get();
          this.value = value;
          this.delegate = null;
        }
      }
    }

    return (T) value;
  }

}
