package elreno.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

public final class MultisportUtil {

    private MultisportUtil() {}

    /**
     * Looks up the local sport drawable named by the logo value, either "name" or
     * "@drawable/name". An empty or unknown name gives null, which shows no drawable.
     */
    public static Drawable getMultisportDrawable(Context context, String logo) {
        if (TextUtils.isEmpty(logo)) {
            return null;
        }
        final int drawableId = ResourceUtil.getDrawableIdByResName(context, logo);
        return drawableId != 0 ? ContextCompat.getDrawable(context, drawableId) : null;
    }
}
