package com.selrodor.live;

/**
 * Implemented by the host of the CUE screens (see CUEFragment): the permission flow of its
 * children.
 */
public interface CUEPermissionController {
    /**
     * Asks the system for the given permissions.
     */
    void requestPermissions(String[] permissions);

    /**
     * Called by onboarding once every permission group was granted or skipped.
     */
    void onPermissionsAccepted();
}
