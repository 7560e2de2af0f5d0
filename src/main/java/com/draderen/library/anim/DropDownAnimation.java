package com.draderen.library.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Animation that changes the height of an image view over time.
 *
 */
public class DropDownAnimation extends Animation {

    private ImageView imageView;
    private int initialHeight,finalHeight;

    public DropDownAnimation(ImageView imageView, int initialHeight, int finalHeight) {
        this.imageView = imageView;
        this.initialHeight = initialHeight;
        this.finalHeight = finalHeight;
    } /* DropDownAnimation() */

    public boolean willChangeBounds() {
        // Height changes every frame, so bounds change.
        return true;
    } /* willChangeBounds() */

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // From initialHeight to finalHeight. For example, 100 and 150 give 100, 125 and 150 at
        // t = 0, 0.5 and 1.
        imageView.getLayoutParams().height = (int) (this.initialHeight + (this.finalHeight - this.initialHeight)*interpolatedTime);
        // The new height only takes effect after a layout pass.
        imageView.requestLayout();
    } /* applyTransformation() */

} /* DropDownAnimation */
