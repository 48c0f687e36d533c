/*
 * Builds a looping attention animation for a view: the view grows by 5 percent while rocking
 * between -3 and 3 degrees, then settles back. Holders for scale X, scale Y and rotation share one
 * ObjectAnimator, so all three run on one timeline and the caller only starts or cancels it.
 */
package com.special.common.break_animation

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

object TadaAnimator {

    @JvmStatic
    fun createTadaAnimator(target: View?): ObjectAnimator? {
        // Keyframes sit every tenth of the timeline with linear values between neighbours, so at
        // fraction 0.25 scale is halfway from 1 to 1.05, about 1.025, and rotation halfway from -3
        // to 3, about 0.
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            target,
            PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, 1f),
                Keyframe.ofFloat(.2f, 1f),
                Keyframe.ofFloat(.3f, 1.05f),
                Keyframe.ofFloat(.4f, 1.05f),
                Keyframe.ofFloat(.5f, 1.05f),
                Keyframe.ofFloat(.6f, 1.05f),
                Keyframe.ofFloat(.7f, 1.05f),
                Keyframe.ofFloat(.8f, 1.05f),
                Keyframe.ofFloat(.9f, 1.05f),
                Keyframe.ofFloat(1f, 1f)
            ),
            PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, 1f),
                Keyframe.ofFloat(.2f, 1f),
                Keyframe.ofFloat(.3f, 1.05f),
                Keyframe.ofFloat(.4f, 1.05f),
                Keyframe.ofFloat(.5f, 1.05f),
                Keyframe.ofFloat(.6f, 1.05f),
                Keyframe.ofFloat(.7f, 1.05f),
                Keyframe.ofFloat(.8f, 1.05f),
                Keyframe.ofFloat(.9f, 1.05f),
                Keyframe.ofFloat(1f, 1f)
            ),
            PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f),
                Keyframe.ofFloat(.2f, -3f),
                Keyframe.ofFloat(.3f, 3f),
                Keyframe.ofFloat(.4f, -3f),
                Keyframe.ofFloat(.5f, 3f),
                Keyframe.ofFloat(.6f, -3f),
                Keyframe.ofFloat(.7f, 3f),
                Keyframe.ofFloat(.8f, -3f),
                Keyframe.ofFloat(.9f, 3f),
                Keyframe.ofFloat(1f, 0f)
            )
        )
        animator.duration = 1000
        // -1 equals ObjectAnimator.INFINITE, so the cycle repeats until cancelled; each holder
        // ends at its start value, 1 or 0, so repeats join without a jump.
        animator.repeatCount = -1
        return animator
    }
}
