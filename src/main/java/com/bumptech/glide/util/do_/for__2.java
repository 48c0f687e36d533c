package com.bumptech.glide.util.do_;

import androidx.annotation.NonNull;

/** Verifies that an instance is not used after it has been released. */
public abstract class for__2 {

  @NonNull
  public static for__2 do__5() {
    // Each call returns a new instance that starts out not released.
    return new do__2();
  }

  /**
   * Private, so only the nested class below can extend this type.
   */
  private for__2() {}

  /**
   * Sets whether or not the instance has been released.
   *
   * @param isReleased True to set the instance released, false otherwise.
   */
  abstract void do__6(boolean isReleased);

  /** Throws if {@link #do__6(boolean)} is currently set to true. */
  public abstract void if__4();

  private static class do__2 extends for__2 {
    /**
     * Volatile so a release set on one thread is seen by a check on another.
     */
    private volatile boolean do__5;

    do__2() {}

    @Override
    public void do__6(boolean isReleased) {
      this.do__5 = isReleased;
    }

    @Override
    public void if__4() {
      if (do__5) {
        throw new IllegalStateException("Already released");
      }
    }
  }
}
