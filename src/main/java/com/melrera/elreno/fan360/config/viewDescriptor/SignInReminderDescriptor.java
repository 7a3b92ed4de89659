package com.melrera.elreno.fan360.config.viewDescriptor;

import android.text.TextUtils;

import java.util.Objects;

/**
 * Card asking a signed-out user to sign in (ViewType.SIGN_IN_REMINDER): a header (display), a
 * body (description) and the sign-in button text.
 */
public class SignInReminderDescriptor extends ViewDescriptor{
    public String display;
    public String description;
    public String buttonText;

    public SignInReminderDescriptor() {
    }

    /**
     * The button text and at least one of the header and body are needed.
     */
    @Override
    public boolean hasValidData() {
        return !TextUtils.isEmpty(buttonText)
                && (!TextUtils.isEmpty(display) || !TextUtils.isEmpty(description));
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||SignInReminderDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        SignInReminderDescriptor that = (SignInReminderDescriptor) o;
        return Objects.equals(this.display,that.display)
                && Objects.equals(this.description,that.description)
                && Objects.equals(this.buttonText,that.buttonText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.display,this.description,this.buttonText);
    }
}
