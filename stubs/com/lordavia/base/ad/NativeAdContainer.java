// Stand-in for the maker's ad SDK (not served by any registry): the wrapper that tracks a native ad's media state.
package com.lordavia.base.ad;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Wraps a native ad layout and records the playback state of its media.
 */
public class NativeAdContainer extends FrameLayout {

    public enum State { IDLE, PLAYING, PAUSED, COMPLETED }

    private State state = State.IDLE;

    public NativeAdContainer(Context context) {
        super(context);
    }

    public void play() {
        state = State.PLAYING;
    }

    public void pause() {
        state = State.PAUSED;
    }

    public void complete() {
        state = State.COMPLETED;
    }

    public State getState() {
        return state;
    }
}
