// Stand-in for XXPermissions' permission-name constants (com.hjq.permissions.Permission): the one the app asks for.
package com.hjq.permissions;

public final class Permission {

    /** All-files access, granted on the system settings screen rather than by a dialog. */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
