package com.melrera.elreno.fan360.common;

import android.content.Context;

import com.melrera.elreno.fan360.config.viewDescriptor.ButtonDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;

/**
 * Source of the header shown above a described view: a title with an optional link and button.
 */
public interface TitleProvider {

    String getHeaderName(Context context);

    NavigableDescriptor getHeaderLink();

    ButtonDescriptor getHeaderButton();
}
