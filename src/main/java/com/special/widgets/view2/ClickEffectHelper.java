/*
 * Declares one method, getRadius, returning a float for implementers to supply.
 */
package com.special.widgets.view2;

public interface ClickEffectHelper {
	public float getRadius();
}
