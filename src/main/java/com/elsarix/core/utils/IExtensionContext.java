/*
 * Contract between an extension context and its controllers: it provides the host Activity and an
 * event channel.
 */
package com.elsarix.core.utils;

import android.app.Activity;

public interface IExtensionContext
{
    Activity getActivity();

    void dispatchEvent( String code, String data );
}
