package com.bumptech.glide.signature;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Stateless key that adds nothing to a cache key; one shared instance stands in wherever no
 * signature applies.
 */
public final class EmptySignature implements Key {

  private static final EmptySignature if__4 = new EmptySignature();

  @NonNull
  public static EmptySignature do__6() {
    // Always the same instance, so callers may compare by identity.
    return if__4;
  }

  private EmptySignature() {
    // Private constructor.
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
