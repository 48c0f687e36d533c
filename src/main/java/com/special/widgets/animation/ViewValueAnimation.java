/*
 * Interpolates a float between fromValue and toValue as a framework Animation, keeping the result
 * in currentValue and invalidating the view whenever it changes, so the view's drawing code can
 * read the new value through getCurrentValue.
 */
package com.special.widgets.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewValueAnimation extends Animation
{

    View            view;
    float           fromValue;
    float           toValue;
    float           currentValue;

    public ViewValueAnimation(View view, float fromValue, float toValue)
    {
        super();
        if (view == null)
        {
            throw new NullPointerException(
                                           "ObjectAnimation(), view can't be null");
        }
        this.view = view;
        this.fromValue = fromValue;
        this.toValue = toValue;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Linear blend of the already interpolated time: from 10 to 30 at time 0.5 gives 20.
        float value = fromValue + (toValue - fromValue) * interpolatedTime;
        if (value != currentValue)
        {
            currentValue = value;
            view.invalidate();
        }
    }

    public void setCurrentValue(float value)
    {
        currentValue = value;
    }

    public float getCurrentValue()
    {
        return currentValue;
    }

}
