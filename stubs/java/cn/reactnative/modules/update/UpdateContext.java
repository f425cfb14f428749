/*
 * Stand-in for react-native-update's UpdateContext. No update is ever downloaded here, so there is
 * no bundle to load in place of the packaged one: null tells the host to use the packaged bundle.
 */
package cn.reactnative.modules.update;

import android.content.Context;

public class UpdateContext {

    public static String getBundleUrl(Context context) {
        return null;
    }
}
