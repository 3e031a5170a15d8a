/* Stand-in for the Cocos2d-x engine's ImagePickerHelper (org.cocos2dx.lib). */
package org.cocos2dx.lib;

/**
 * The engine's avatar picker. The stand-in has no picker: it records the last request, and
 * neither Lua callback is called.
 */
public class ImagePickerHelper {
    private static int[] sLastRequest = null;

    /**
     * Returns "" at once, as the picked image would reach Lua later through sureCallback.
     */
    public static String UploadAvatar(int quality, int avatarSize, int compressSize, int imageCount,
                                      int cancelCallback, int sureCallback) {
        sLastRequest = new int[]{quality, avatarSize, compressSize, imageCount, cancelCallback, sureCallback};
        return "";
    }

    /** The last request's arguments in call order, or null. */
    public static int[] getLastRequest() {
        return sLastRequest;
    }
}
