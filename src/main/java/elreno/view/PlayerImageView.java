package elreno.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;

/**
 * Asset image view for a player's headshot. Shows the default avatar when the headshot is missing
 * or fails to load.
 */
public class PlayerImageView extends SimpleAssetImageView {

    public PlayerImageView(Context context) {
        this(context, null);
    }

    public PlayerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaultImage(R.drawable.profile_avatar);
    }
}
