package com.obvatra.engine;

import com.obvatra.Thunderstorm.PreferenceConfig;
import com.obvatra.math.MathUtil;

/**
 * Moves the camera eye sideways, easing toward the set target, when the view is narrower than its
 * larger side.
 */
public final class Damper extends UpdatableAdapter {

    private float position;
    private float displacement;
    private final GameState state;

    private float offset;
    private float eyeY;
    private float eyeZ;

    private final int slideMode;
    private final float easingRate;
    private final float staticDisplacement;

    public Damper(final GameState state) {
        super();
        this.state = state;
        position = 0.5F;
        displacement = 0.5F;

        this.offset = 0;
        this.eyeY = 0.0F;
        this.eyeZ = 2.14F;

        // The branch chosen here fixes slideMode for the object's lifetime. Only value 1 moves
        // the eye in update.
        if (state.width == state.largerSide) {
            //width equals the larger side
            slideMode = 0;
            staticDisplacement = 0.0F;
        } else if (state.width < state.largerSide) {
            //width smaller than largerSide
            slideMode = 1;
            // Half of the off-screen span. Example: 1080 wide, 1920 larger gives 1 - 0.5625 =
            // 0.4375.
            staticDisplacement = 1 - (state.width / state.largerSide);
        } else {
            //width larger than largerSide
            slideMode = 2;
            staticDisplacement = 1 - (state.largerSide / state.width);
            // Works out to 0.6 * staticDisplacement.
            this.eyeY = staticDisplacement - MathUtil.scaleByRatio(1, 0.2F, staticDisplacement * 2);
        }

        // Easing rate per 16 ms frame. Example: slideSpeed 50 gives 0.01 + 0.025 = 0.035.
        easingRate = 0.01F + MathUtil.scaleByRatio(100, PreferenceConfig.slideSpeed, 0.05F);
    }

    /**
     * With sliding off, the eye stays at x = 0 and any easing state is left as it was.
     */
    @Override
    public final void update() {
        //no slide
        if (!PreferenceConfig.slideEnabled) {
            state.projection.setEye(0, eyeY, eyeZ);
            return;
        }

        switch (slideMode) {
            case 1: //width is the smaller side, ease toward the displacement
                // position closes part of the gap to displacement each frame. The step grows
                // with timeScale and shrinks as staticDisplacement grows.
                float x = position - displacement;
                x = MathUtil.scaleByRatio(staticDisplacement, x, easingRate * state.timeScale);
                position -= x;
                // Maps position 0..1 to offset -sd..+sd. A value of 0.5 centres the eye.
                final float eye = MathUtil.scaleByRatio(1, position, staticDisplacement * 2);
                offset = eye - staticDisplacement;
                // The offset is published so other updatables can read the current shift.
                state.offset = offset;
                state.projection.setEye(offset, eyeY, eyeZ);
                break;

            default:
                state.projection.setEye(0, eyeY, eyeZ);
                break;
        }
    }

    @Override
    public final void setTarget(final float target) {
        displacement = target;
    }


}
