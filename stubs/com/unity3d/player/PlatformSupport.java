// Stand-in for the Unity engine: what the running Android version supports.
package com.unity3d.player;

import android.os.Build;

final class PlatformSupport {
    static boolean NOUGAT_SUPPORT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
}
