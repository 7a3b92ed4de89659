package elreno.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

/**
 * A frameless, non-cancelable dialog holding only a spinner. It blocks the screen while a request
 * runs and is dismissed by the host when the request ends.
 */
public class CustomProgressDialogFragment extends DialogFragment {

    public CustomProgressDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(inflater.getContext(), null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        return progressBar;
    }
}
