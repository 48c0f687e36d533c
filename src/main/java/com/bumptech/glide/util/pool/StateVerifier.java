package com.bumptech.glide.util.pool;

import androidx.annotation.NonNull;

/** Verifies that an instance is not used after it has been released. */
public abstract class StateVerifier {

  @NonNull
  public static StateVerifier newInstance() {
    // Each call returns a new instance that starts out not released.
    return new DefaultStateVerifier();
  }

  /**
   * Private, so only the nested class below can extend this type.
   */
  private StateVerifier() {}

  /**
   * Sets whether or not the instance has been released.
   *
   * @param isReleased True to set the instance released, false otherwise.
   */
  abstract void setRecycled(boolean isReleased);

  /** Throws if {@link #setRecycled(boolean)} is currently set to true. */
  public abstract void throwIfRecycled();

  private static class DefaultStateVerifier extends StateVerifier {
    /**
     * Volatile so a release set on one thread is seen by a check on another.
     */
    private volatile boolean isReleased;

    DefaultStateVerifier() {}

    @Override
    public void setRecycled(boolean isReleased) {
      this.isReleased = isReleased;
    }

    @Override
    public void throwIfRecycled() {
      if (isReleased) {
        throw new IllegalStateException("Already released");
      }
    }
  }
}
