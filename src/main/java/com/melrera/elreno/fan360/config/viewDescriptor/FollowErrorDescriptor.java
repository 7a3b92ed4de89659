package com.melrera.elreno.fan360.config.viewDescriptor;

import android.content.Context;
import android.text.TextUtils;

import java.util.Objects;

import elreno.util.ResourceUtil;

/**
 * Message shown in place of the followed teams when they cannot be loaded
 * (ViewType.FOLLOW_ERROR): an optional title and the message.
 */
public class FollowErrorDescriptor extends ViewDescriptor{
    public String title;
    public String message;

    public FollowErrorDescriptor() {
    }

    /**
     * A descriptor for the given message. The title is the app's branded "follow_error_title"
     * string, or null when the brand does not define one.
     */
    public static FollowErrorDescriptor generateDefault(Context context,String message) {
        FollowErrorDescriptor descriptor = new FollowErrorDescriptor();
        descriptor.type = ViewType.FOLLOW_ERROR;
        descriptor.title = ResourceUtil.getBrandedStringByName(context,"follow_error_title");
        descriptor.message = message;
        return descriptor;
    }

    @Override
    public boolean hasValidData() {
        return !TextUtils.isEmpty(message);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||FollowErrorDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        FollowErrorDescriptor that = (FollowErrorDescriptor) o;
        return Objects.equals(this.title,that.title)
                && Objects.equals(this.message,that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.title,this.message);
    }
}
