/*
 * Inflates the animation bar layout, wires its play/pause button, seek bar and now button to the
 * presenter from getPresenter, and renders what the presenter pushes through the view contract.
 * The presenter is attached when the window attaches and detached when it detaches, so updates
 * reach this view only while it is on screen. The state button's selected flag marks playing, and
 * clicks read it to choose between play and pause. The date label is moved to stay centred over
 * the seek bar thumb each time progress changes.
 */
package com.bradanor.velocityweather.UI.Animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An abstract {@link View} used for when animation progresses. The Animation Bar View displays the
 * animation state, animation progress and valid time for animations. Also has a "now" button for
 * always displaying the map as realtime. Subclasses provide the presenter.
 */
public abstract class BaseAnimationBarView extends LinearLayout implements AnimationBarContracts.IAnimationBarView {

    /**
     * Formats times as hour without padding, minutes and AM/PM marker in US form, e.g. 15:05
     * becomes "3:05 PM".
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm aa", Locale.US);
    /**
     * Selected means playing; the flag is changed only by showState, never by the click itself.
     */
    private ImageButton stateButton; // either a pause button or a play button
    private SeekBar progressSeekBar; // shows animation time progress
    private TextView infoText; // shows current time
    private Button nowButton; // button corresponding to now action

    public BaseAnimationBarView(Context context) {
        super(context);
        initViews();
    }

    /**
     * @param context Context
     * @param attrs   AttributeSet
     */
    public BaseAnimationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    /**
     * @param context  Context
     * @param attrs    AttributeSet
     * @param defStyle int
     */
    public BaseAnimationBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter replays its stored date, progress and state at this point, so the bar is
        // correct after every attach.
        getPresenter().onViewAttached(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getPresenter().onViewDetached();
    }

    @Override
    public void showDate(Date date) {
        // A null date clears the label instead of leaving the previous time shown.
        if (date != null) {
            String dateString = dateFormat.format(date);
            infoText.setText(dateString);
        } else {
            infoText.setText("");
        }

    }

    @Override
    public void showProgress(int progress) {
        // Setting progress in code fires onProgressChanged with fromUser false, so the presenter
        // is not called back and no update loop forms.
        progressSeekBar.setProgress(progress);
        updateInfoPosition(progress);
    }

    @Override
    public void showState(AnimationBar.AnimationBarState state) {
        // Null falls through to the last branch together with STOPPED, which hides the label and
        // seek bar.
        if (state == AnimationBar.AnimationBarState.PLAYING) {
            infoText.setVisibility(View.VISIBLE);
            progressSeekBar.setVisibility(View.VISIBLE);
            stateButton.setSelected(true);
        } else if (state == AnimationBar.AnimationBarState.PAUSED) {
            infoText.setVisibility(View.VISIBLE);
            progressSeekBar.setVisibility(View.VISIBLE);
            stateButton.setSelected(false);
        } else {
            infoText.setVisibility(View.INVISIBLE);
            progressSeekBar.setVisibility(View.INVISIBLE);
            stateButton.setSelected(false);
        }
    }

    /**
     * The corresponding presenter for this view. Must not be null.
     */
    @NonNull
    abstract protected AnimationBarContracts.IAnimationBarPresenter getPresenter();

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vw_animation_bar, this, true);

        stateButton = findViewById(R.id.vw_animationbar_state_button);
        progressSeekBar = findViewById(R.id.vw_animationbar_progress_seekbar);
        progressSeekBar.setVisibility(View.INVISIBLE);

        nowButton = findViewById(R.id.vw_animationbar_now_button);

        infoText = findViewById(R.id.vw_animationbar_info);
        infoText.setVisibility(View.INVISIBLE);

        stateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unselected button means not playing, so the click asks to play; a selected
                // one asks to pause.
                if (!stateButton.isSelected()) {
                    getPresenter().onPlayButtonClick();
                } else {
                    getPresenter().onPauseButtonClick();
                }
            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reach the presenter, but the label is moved for every change,
                // including ones set from code.
                if (fromUser) {
                    getPresenter().onProgressChanged(progress);
                }

                updateInfoPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The presenter reacts by switching itself to PAUSED for the duration of the drag.
                getPresenter().onStartProgressChanged();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The 20 px side paddings are the same 20 and 40 that updateInfoPosition subtracts to find
        // the thumb's track.
        progressSeekBar.setPadding(20, 0, 20, 0);

        nowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onNowButtonClick();
            }
        });
    }

    private void updateInfoPosition(int progress) {
        // The cast requires the label's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoText.getLayoutParams();

        // The usable track is the seek bar width minus both 20 px paddings.
        int progressWidth = (progressSeekBar.getWidth() - 40);
        // Scales the track by progress over the seek bar maximum, multiplying before dividing:
        // width 440 gives 400 usable, so progress 50 of 100 gives 200.
        int margin = (int) ((long) progressWidth * progress / Math.max(1, progressSeekBar.getMax()));

        int thumbOffset = (int) (progressSeekBar.getThumb().getBounds().width() * 0.5);
        // Centres the label over the thumb: with seek bar left 0, margin 200, thumb width 30 and
        // label width 60, the result is 0 + 20 − 30 + 200 + 15 = 205.
        params.leftMargin = (int) (progressSeekBar.getLeft() + 20 - infoText.getWidth() * 0.5 + margin + thumbOffset);
        infoText.setLayoutParams(params);
    }

}
