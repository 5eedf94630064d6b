/*
 * A RecyclerView that caps fling speed: each axis's velocity is clamped to a settable maximum
 * before the normal fling runs, so hard swipes scroll a shorter distance.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SlowFlingRecyclerView extends RecyclerView {

    /**
     * Upper bound in pixels per second, applied to each axis separately; the setter accepts only
     * positive values.
     */
    private int maxFlingVelocityPxPerSec = 6000; // default fallback

    public SlowFlingRecyclerView(@NonNull Context context) {
        super(context);
    }

    public SlowFlingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowFlingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int cappedVX = capVelocity(velocityX);
        int cappedVY = capVelocity(velocityY);
        return super.fling(cappedVX, cappedVY);
    }

    /**
     * Keeps the direction and limits the size: with the 6000 default, 9000 becomes 6000, -9000
     * becomes -6000, and 4000 is unchanged.
     */
    private int capVelocity(int velocity) {
        int abs = Math.abs(velocity);
        if (abs <= maxFlingVelocityPxPerSec) {
            return velocity;
        }
        return velocity > 0 ? maxFlingVelocityPxPerSec : -maxFlingVelocityPxPerSec;
    }

    /**
     * Zero or negative values are ignored, so the cap always stays positive.
     */
    public void setMaxFlingVelocityPxPerSec(int pxPerSec) {
        if (pxPerSec > 0) {
            this.maxFlingVelocityPxPerSec = pxPerSec;
        }
    }

    public int getMaxFlingVelocityCapPxPerSec() {
        return maxFlingVelocityPxPerSec;
    }
}
