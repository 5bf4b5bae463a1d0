/*
 * Presenter for the animation bar that stores the shown date, progress and play state, and sends
 * each change to its view when one is attached. A view can attach after values were set, because
 * onViewAttached replays all three stored values. User actions arrive from the view through the
 * presenter contract and are forwarded to a single optional listener. They are silently dropped
 * while no listener is set. Only onStartProgressChanged changes state by itself; play and pause
 * clicks only report the request, and the state changes when the owner calls setState.
 */
package com.bradanor.velocityweather.UI.Animation;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Date;

public class AnimationBar implements AnimationBarContracts.IAnimationBarPresenter {

  public enum AnimationBarState {
    PLAYING,
    PAUSED,
    STOPPED
  }

  private Date date;
  private int progress;
  /**
   * Null until setState is first called; a view attached before then gets showState(null), which
   * BaseAnimationBarView renders like STOPPED.
   */
  private AnimationBarState state;

  private AnimationBarListener listener;
  private AnimationBarContracts.IAnimationBarView view;

  public AnimationBarState getAnimationBarState() {
    return state;
  }

  public Date getDate() {
    return date;
  }

  public int getProgress() {
    return progress;
  }

  @Override
  public void onNowButtonClick() {
    if (listener == null) return;

    listener.onNowButtonClick();
  }

  @Override
  public void onPauseButtonClick() {
    if (listener == null) return;

    // Reports the requested state only; this.state is left unchanged, so the view's button keeps
    // its look until setState is called.
    listener.onStateButtonClick(AnimationBarState.PAUSED);
  }

  @Override
  public void onPlayButtonClick() {
    if (listener == null) return;

    listener.onStateButtonClick(AnimationBarState.PLAYING);
  }

  @Override
  public void onProgressChanged(int progress) {
    if (listener == null) return;

    listener.onAnimationProgressChanged(progress);
  }

  @Override
  public void onStartProgressChanged() {
    // Starting a drag pauses the bar directly, without asking the listener, so the thumb does not
    // move under the user's finger.
    setState(AnimationBarState.PAUSED);
  }

  @Override
  public void onViewAttached(AnimationBarContracts.IAnimationBarView view) {
    // The view is not null-checked here, while every setter checks it, so callers must pass a real
    // view.
    this.view = view;

    // present the current state
    this.view.showDate(date);
    this.view.showProgress(progress);
    this.view.showState(state);
  }

  @Override
  public void onViewDetached() {
    this.view = null;
  }

  public void removeOnAnimationBarListener() {
    this.listener = null;
  }

  public void setDate(Date date) {
    this.date = date;

    if (this.view != null) {
      this.view.showDate(date);
    }
  }

  public void setOnAnimationBarListener(AnimationBarListener listener) {
    // A null listener is rejected here, so clearing must go through removeOnAnimationBarListener,
    // which is the only way the listener becomes null.
    Preconditions.checkNotNull(listener, "listener cannot be null!");
    this.listener = listener;
  }

  public void setProgress(int progress) {
    this.progress = progress;

    if (this.view != null) {
      this.view.showProgress(progress);
    }
  }

  public void setState(AnimationBarState state) {
    this.state = state;

    if (this.view != null) {
      this.view.showState(state);
    }
  }

  public interface AnimationBarListener {

    void onAnimationProgressChanged(int progress);

    void onNowButtonClick();

    void onStateButtonClick(AnimationBarState state);
  }

}
