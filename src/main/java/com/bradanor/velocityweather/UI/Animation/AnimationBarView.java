/*
 * Ready-made animation bar view that creates and owns its own AnimationBar, returning that same
 * instance both to callers through getAnimationBar and to the base class as its presenter.
 */
package com.bradanor.velocityweather.UI.Animation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A {@link BaseAnimationBarView} implementation that is useful for most implementations.
 * <p>
 * The Animation Bar View displays the animation state, animation progress and valid time for
 * animations. Also has a "now" button for always displaying
 * the map as realtime.
 */
public class AnimationBarView extends BaseAnimationBarView {

    /**
     * Created once per view and kept while the view is detached, so values set before attach or
     * during detach are shown on the next attach.
     */
    private AnimationBar animationBar = new AnimationBar();

    public AnimationBarView(Context context) {
        super(context);
    }

    public AnimationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimationBar getAnimationBar() {
        return animationBar;
    }

    @Override
    protected AnimationBarContracts.IAnimationBarPresenter getPresenter() {
        return animationBar;
    }
}
