/*
 * Button that plays the tada animation while attached to a window, and on detach cancels it and
 * restores the scale and rotation captured at construction.
 */
package com.special.common.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.special.common.break_animation.TadaAnimator

class TadaButton @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatButton(mContext, attrs, defStyle) {
    /**
     * Created with this view as target; being a public nullable var, callers may replace or clear
     * it, and start and reset then act on whatever it holds.
     */
    var animator: ObjectAnimator? = TadaAnimator.createTadaAnimator(this)
    private var initialScaleX: Float
    private var initialScaleY: Float
    private var initialRotation: Float
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resetAnimation()
    }

    /**
     * Reset button to initial state and cancel animation
     */
    fun resetAnimation() {
        animator?.cancel()
        // Cancel leaves the last animated scale and rotation on the view, so the saved values are
        // written back on the next animation frame.
        postOnAnimation {
            rotation = initialRotation
            scaleX = initialScaleX
            scaleY = initialScaleY
        }
    }

    /**
     * Start the animation
     */
    fun startAnimation() {
        animator?.start()
    }

    init {
        animator?.repeatCount = ObjectAnimator.INFINITE

        // save the initial properties of the button
        initialScaleX = scaleX
        initialScaleY = scaleY
        initialRotation = rotation
    }
}
