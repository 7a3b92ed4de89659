package elreno.util;

import android.widget.SeekBar;

/**
 * Reports only the progress changes the user makes, not those set from code, together with the
 * bar's maximum so the listener can work with the fraction progress / max.
 */
public class SimpleUserSeekListener implements SeekBar.OnSeekBarChangeListener {

    public interface OnUserSeekListener {
        void onUserSeek(int progress, int max);
    }

    private final OnUserSeekListener mListener;

    public SimpleUserSeekListener(OnUserSeekListener listener) {
        mListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            mListener.onUserSeek(progress, seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
