/*
 * A view animation that turns its content about the X or Y axis through an android.graphics.Camera
 * while moving it along Z, always around the fixed pivot passed in. initialize creates the Camera
 * that every frame uses, so the framework's initialize call must come before the first
 * applyTransformation. Until reverse is called, each frame goes through applyRotation, which also
 * fades alpha. After that, each frame goes through applyRotationWithDepth, which always turns
 * about Y, leaves alpha alone and may move the camera to zLocation.
 */
package com.special.widgets.view.result;

import android.annotation.TargetApi;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
    /**
     * Angle at interpolatedTime 0; toDegrees is reached at 1.
     */
    private final float fromDegrees;

    /**
     * rotation degree
     */
    private final float toDegrees;

    /**
     * the pivot point x
     */
    private final float pivotX;

    /**
     * the pivot point y
     */
    private final float pivotY;

    /**
     * the depth of the camera
     */
    private final float depth;

    /**
     * direction of the depth translation
     */
    private final boolean isIn;

    /**
     * True turns about the Y axis and false about X. Only applyRotation reads it.
     */
    private final boolean rotateAroundY;

    private Camera camera;

    // switches applyTransformation to the variant that sets the camera location
    private boolean flipped = false;
    /**
     * Camera Z location used by the depth variant. 0 leaves the camera location as it is.
     */
    int zLocation = 0;

    public Rotate3dAnimation(float fromDegrees, float toDegrees,
                             float pivotX, float pivotY, float depth, boolean isIn,
                             boolean rotateAroundY, int zLocation) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.depth = depth;
        this.isIn = isIn;
        this.rotateAroundY = rotateAroundY;
        this.zLocation = zLocation;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // A new Camera is made on each initialize, so no state carries over from an earlier run.
        camera = new Camera();
    }

    /**
     * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (!flipped) {
            applyRotation(interpolatedTime, t);
        } else {
            applyRotationWithDepth(interpolatedTime, t);
        }
    }

    private void applyRotation(float interpolatedTime, Transformation t) {
        // Linear interpolation: from 0 to 90 at interpolatedTime 0.5 gives 45.
        final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        final float centerX = pivotX;
        final float centerY = pivotY;
        Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();
        // save/restore keeps this frame's translate and rotate from adding up on the shared Camera
        // across frames; the result is copied into matrix before restore.
        camera.save();
        // With isIn, the Z offset grows from 0 to depth; otherwise it shrinks from depth to 0. For
        // depth 300 at time 0.25 that is 75 or 225.
        if (isIn) {
            camera.translate(0.0f, 0.0f, (depth * interpolatedTime));
        } else {
            camera.translate(0.0f, 0.0f, (depth * (1.0f - interpolatedTime)));
        }
        if (rotateAroundY) {
            camera.rotateY(degrees);
        } else {
            camera.rotateX(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        // Not isIn fades from 0.2 up to 1.0 (0.6 at time 0.5); isIn fades from 1.0 down to 0.8
        // (0.9 at time 0.5).
        if (!isIn) {
            t.setAlpha((1.0f * interpolatedTime) * 0.8f + 0.2f);
        } else {
            t.setAlpha(1 - (1.0f * interpolatedTime) * 0.2f);
        }
        // Moving the pivot to the origin before the camera transform and back after it makes the
        // turn happen about (pivotX, pivotY) instead of the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void applyRotationWithDepth(float interpolatedTime, Transformation t) {
        final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        final float centerX = pivotX;
        final float centerY = pivotY;

        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();
        // setLocation needs API HONEYCOMB_MR1. It is called outside save/restore, so the location
        // stays on the Camera for later frames.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && zLocation != 0) {
            camera.setLocation(0, 0, zLocation);
        }
        camera.save();

        if (isIn) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * One-way switch: nothing sets flipped back to false. The next frame after this call uses the
     * depth variant.
     */
    public void reverse() {
        flipped = true;
    }
}
