package com.bradanor.velocityweather.UI.Animation;

import java.util.Date;

/**
 * Interfaces to represent the behavior of a {@link BaseAnimationBarView} and its corresponding
 * presenter. Following the MVP design pattern.
 */
public interface AnimationBarContracts {

    /**
     * Represents a contract for a {@link BaseAnimationBarView} view class.
     */
    interface IAnimationBarView {

        /**
         * Shows the selected date
         *
         * @param date The current selected date
         */
        void showDate(Date date);

        /**
         * Shows the current progress of the animation as an integer
         *
         * @param progress progress the current progress of the animation
         */
        void showProgress(int progress);

        /**
         * Shows the state of the animation bar
         *
         * @param state The animation state
         * @see AnimationBar.AnimationBarState
         */
        void showState(AnimationBar.AnimationBarState state);
    }

    /**
     * Represents a contract for a AnimationBar presenter class.
     */
    interface IAnimationBarPresenter {

        /**
         * When a now button's click event is triggered
         */
        void onNowButtonClick();

        /**
         * When the pause button is clicked
         */
        void onPauseButtonClick();

        /**
         * When the play button is clicked
         */
        void onPlayButtonClick();

        /**
         * Called when the time bar's progress changes
         *
         * @param progress The time bar's progress
         */
        void onProgressChanged(int progress);

        /**
         * When the user starts changing the time bar's progress
         */
        void onStartProgressChanged();

        /**
         * Called when the view is attached to this presenter
         *
         * @param view The attached AnimationBarView
         */
        void onViewAttached(IAnimationBarView view);

        /**
         * Called when the view is detached from this presenter
         */
        void onViewDetached();
    }


}
