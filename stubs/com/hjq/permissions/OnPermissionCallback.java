// Stand-in for XXPermissions' result callback (com.hjq.permissions.OnPermissionCallback).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** The granted ones; all is true when every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The denied ones; never is true when the system will not ask again. Does nothing by default. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
