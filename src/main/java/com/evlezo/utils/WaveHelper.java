/*
 * Drives two endless animations together in one AnimatorSet: a linear 0-to-1 shift of the
 * WaveView's wave phase, repeating each second, and an 800 ms fade of the label's alpha. start
 * cancels any running set first, and cancel restores full label opacity.
 */
package com.evlezo.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.gelitenight.waveview.library.WaveView;

/**
 * 搜索时的波浪动画: the waves of the WaveView roll sideways and the label over it pulses, from
 * start() until cancel().
 */
public class WaveHelper {
    private WaveView mWaveView;
    private TextView mLabel;
    private AnimatorSet mAnimatorSet;

    public WaveHelper(WaveView waveView, TextView label) {
        mWaveView = waveView;
        mLabel = label;
    }

    public void start() {
        // Cancelling first keeps repeated start calls from stacking two sets that fight over the
        // same views.
        cancel();
        // One full wave length a second, over and over.
        ValueAnimator shift = ValueAnimator.ofFloat(0f, 1f);
        shift.setRepeatCount(ValueAnimator.INFINITE);
        shift.setDuration(1000);
        shift.setInterpolator(new LinearInterpolator());
        shift.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWaveView.setWaveShiftRatio((float) animation.getAnimatedValue());
            }
        });

        ObjectAnimator pulse = ObjectAnimator.ofFloat(mLabel, View.ALPHA, 1f, 0.4f);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE fades the label from 1 to 0.4 and back to 1, so one full pulse takes 1600 ms.
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setDuration(800);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(shift, pulse);
        mAnimatorSet.start();
    }

    public void cancel() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        // Cancelling leaves the alpha wherever the fade stopped, for example 0.7, so it is reset
        // to fully opaque.
        mLabel.setAlpha(1f);
    }
}
