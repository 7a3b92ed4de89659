package elreno.module.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import elreno.module.BaseModuleFragment;

/**
 * One onboarding page: an image, a title and a text, each given as a resource id.
 */
public class ElrenoInstructionsFragment extends BaseModuleFragment {

    private static final String IMAGE_ID_KEY = "imageId";
    private static final String TITLE_ID_KEY = "titleId";
    private static final String TEXT_ID_KEY = "textId";

    private int mImageId;
    private int mTitleId;
    private int mTextId;

    /**
     * Implemented by the screen hosting the onboarding pages, to go on once they are done.
     */
    public interface OnInstructionsCompletedListener {
        void onInstructionsCompleted();
    }

    public ElrenoInstructionsFragment() {
    }

    /**
     * The ids travel as arguments, so a page restored by its pager keeps them.
     */
    public static ElrenoInstructionsFragment getInstance(int imageResourceId, int titleResourceId, int textResourceId) {
        Bundle arguments = new Bundle();
        arguments.putInt(IMAGE_ID_KEY, imageResourceId);
        arguments.putInt(TITLE_ID_KEY, titleResourceId);
        arguments.putInt(TEXT_ID_KEY, textResourceId);

        ElrenoInstructionsFragment fragment = new ElrenoInstructionsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        if (arguments != null) {
            mImageId = arguments.getInt(IMAGE_ID_KEY);
            mTitleId = arguments.getInt(TITLE_ID_KEY);
            mTextId = arguments.getInt(TEXT_ID_KEY);
        }
    }

    public void setTitleId(int id) {
        mTitleId = id;
    }

    public void setTextId(int id) {
        mTextId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.instructions_fragment, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        ImageView image = (ImageView) view.findViewById(R.id.instructionImage);
        TextView title = (TextView) view.findViewById(R.id.instructionTitle);
        TextView text = (TextView) view.findViewById(R.id.instructionText);

        // An id of 0 clears the image, so a page without a picture shows only its texts.
        image.setImageResource(mImageId);
        title.setText(mTitleId);
        text.setText(mTextId);
    }
}
