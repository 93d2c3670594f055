/*
 * Works out which runtime permissions are still to be requested and keeps related choices in the
 * private "settings" SharedPreferences. The constructor reads two boolean resources once. They fix
 * both the ordered permission list and the section groups: event, optional microphone, camera with
 * storage, and optional location. getPendingPermissions joins that list with broadcast permissions
 * when the BLE flag is set, then drops anything stored by setSkippedPermissions.
 * hasDeniedPermissions passes the result to SupportFragmentUtils.checkPermissions.
 * groupPermissions maps a selection onto the section groups. The terms flag and the timestamped
 * section are plain preference reads and writes.
 */
package com.selrodor.live.utils.helpers;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.selrodor.live.BoolResources;
import com.selrodor.live.broadcast.CUEBroadcastLifecycle;
import com.selrodor.live.utils.ArrayUtils;
import com.selrodor.live.utils.SupportFragmentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for settings-related code.
 */
public class PermissionGate {
    private static final String PREF_TERMS = "pref:terms";
    private static final String PREF_SKIPPED_PERMISSIONS = "pref:skipped_permissions";
    private static final String PREF_SECTION = "pref:section";
    private static final String PREF_SECTION_TIMESTAMP = "pref:section_timestamp";

    /**
     * Entries here make groupPermissions add their group whether or not they were selected. Only
     * "event" is added by this class.
     */
    public static final HashSet<String> exemptSections = new HashSet<>(1);
    static {
        exemptSections.add("event");
    }

    /**
     * Default state per section key, read by anyGranted. Nothing in this class changes it after
     * the constructor.
     */
    private final Map<String, Boolean> permissionStates = new HashMap<>();
    private final SharedPreferences prefs;
    private final List<String[]> sectionGroups;
    private final String[] permissions;
    private final Context context;

    /**
     * Non-static inner class, so its constructor can call the enclosing gate's anyGranted.
     * hasGranted is computed once, when the group is built.
     */
    public class PermissionGroup {
        public final String[] permissions;
        public final boolean hasGranted;

        private PermissionGroup(String[] permissions) {
            this.hasGranted = anyGranted(permissions);
            this.permissions = permissions;
        }
    }

    private PermissionGate(final Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        Resources res = context.getResources();
        boolean showMicrophoneScreen = res.getBoolean(BoolResources.cue_show_microphone_screen);
        // This flag turns on both the location permission here and, in getPendingPermissions, the
        // broadcast permissions.
        boolean requestLocationPermission = res.getBoolean(BoolResources.cue_ble_notifications);

        // default state of each section
        permissionStates.put("event", true);
        permissionStates.put(RECORD_AUDIO, showMicrophoneScreen);
        permissionStates.put(CAMERA, true);
        permissionStates.put(WRITE_EXTERNAL_STORAGE, true);
        permissionStates.put(ACCESS_FINE_LOCATION, false);

        // mutable lists to adjust the permission order
        List<String> permissionList = new ArrayList<>();
        // This order is the order getPendingPermissions returns. With both flags true it is
        // RECORD_AUDIO, CAMERA, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION. With both false it
        // is only CAMERA, WRITE_EXTERNAL_STORAGE.
        if (showMicrophoneScreen) {
            permissionList.add(RECORD_AUDIO);
        }
        permissionList.add(CAMERA);
        permissionList.add(WRITE_EXTERNAL_STORAGE);
        if (requestLocationPermission) {
            permissionList.add(ACCESS_FINE_LOCATION);
        }

        // convert back to normal arrays for consumers
        permissions = new String[permissionList.size()];
        permissionList.toArray(permissions);

        // Each array is one section. "event" always comes first, and camera and storage share a
        // single group.
        sectionGroups = new ArrayList<>();
        sectionGroups.add(new String[]{"event"});
        if (showMicrophoneScreen) {
            sectionGroups.add(new String[]{RECORD_AUDIO});
        }
        sectionGroups.add(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE});
        if (requestLocationPermission) {
            sectionGroups.add(new String[]{ACCESS_FINE_LOCATION});
        }
    }

    public static PermissionGate create(Context context) {
        return new PermissionGate(context);
    }

    private boolean anyGranted(String[] group) {
        for (String permission : group) {
            // Reference comparison works because the stored values are autoboxed booleans, which
            // are the canonical Boolean instances. A key missing from the map yields null and
            // counts as not granted.
            if (permissionStates.get(permission) == Boolean.TRUE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty-set default means nothing is skipped until setSkippedPermissions has run.
     */
    private Set<String> getSkippedPermissions() {
        return prefs.getStringSet(PREF_SKIPPED_PERMISSIONS, Collections.emptySet());
    }


    /**
     * Uses the argument context, not the field, for resources and the broadcast lifecycle. Skipped
     * entries are removed with order kept. For example, [CAMERA, WRITE_EXTERNAL_STORAGE] with
     * CAMERA skipped returns [WRITE_EXTERNAL_STORAGE].
     */
    public String[] getPendingPermissions(Context context) {
        Resources res = context.getResources();
        boolean requestLocationPermission = res.getBoolean(BoolResources.cue_ble_notifications);
        // broadcast permissions are only needed when BLE notifications are enabled
        String[] pendingPermissions = (requestLocationPermission ? new CUEBroadcastLifecycle(context).getRequiredPermissions() : new String[0]);
        pendingPermissions = ArrayUtils.concat(permissions, pendingPermissions);
        Set<String> skipped = getSkippedPermissions();
        if (skipped.isEmpty()) {
            return pendingPermissions;
        }
        List<String> pending = new ArrayList<String>(pendingPermissions.length);
        for(String perm : pendingPermissions) {
            if (!skipped.contains(perm)) {
                pending.add(perm);
            }
        }

        pendingPermissions = new String[pending.size()];
        pending.toArray(pendingPermissions);

        return pendingPermissions;
    }

    public boolean hasDeniedPermissions() {
        String[] permissions = getPendingPermissions(context);
        // Any non-null result from checkPermissions is read as at least one denied permission.
        return SupportFragmentUtils.checkPermissions(context, permissions) != null;
    }

    public boolean hasAcceptedTerms() {
        return prefs.getBoolean(PREF_TERMS, false);
    }

    public void setAcceptedTerms() {
        prefs.edit().putBoolean(PREF_TERMS, true).apply();
    }

    /**
     * Replaces the whole stored set rather than adding to it.
     */
    public void setSkippedPermissions(String[] skippedPermissions) {
        prefs.edit().putStringSet(PREF_SKIPPED_PERMISSIONS, new HashSet<>(Arrays.asList(skippedPermissions))).apply();
    }

    // Groups selected permissions by the known sections
    public PermissionGroup[] groupPermissions(String[] selected) {
        // A null or empty selection yields an empty array.
        if (selected == null || selected.length == 0) {
            return new PermissionGroup[0];
        }

        // Set to track for the unused stuff
        Set<String> set = new HashSet<>(Arrays.asList(selected));

        // collect the known groups that contain a selected permission
        List<PermissionGroup> list = new ArrayList<>(sectionGroups.size());
        // Walks the groups in section order and adds a group once when any member is selected.
        // Exempt entries add their group without a check. Non-exempt members are removed from the
        // working set, so what remains is selected permissions that no group knows. For example,
        // selecting [CAMERA] gives [event group, camera-and-storage group] and leaves the set
        // empty.
        for(String[] group : sectionGroups) {
            boolean added = false;
            for (String permission : group) {
                if (exemptSections.contains(permission)) {
                    list.add(new PermissionGroup(group));
                    continue;
                }
                if (!added && set.contains(permission)) {
                    list.add(new PermissionGroup(group));
                    added = true;
                }
                set.remove(permission);
            }
        }

        // permissions not known by any group
        if (!set.isEmpty()) {
            // Add to the last group
            PermissionGroup last = list.remove(list.size() - 1);
            // Leftovers are appended to the last collected group, which is rebuilt so that
            // hasGranted covers the combined list. The order of the leftovers follows HashSet
            // iteration and is not fixed.
            String[] remainingPermissions = new String[set.size()];
            set.toArray(remainingPermissions);
            String[] finalPermissions = ArrayUtils.concat(last.permissions, remainingPermissions);
            list.add(new PermissionGroup(finalPermissions));
        }

        PermissionGroup[] result = new PermissionGroup[list.size()];
        list.toArray(result);

        return result;
    }

    /**
     * A null or empty section clears both keys. Otherwise the section is stored together with the
     * current wall-clock time in milliseconds.
     */
    public void setSection(String section) {
        if (TextUtils.isEmpty(section)) {
            // clear on empty value
            prefs.edit().remove(PREF_SECTION).remove(PREF_SECTION_TIMESTAMP).apply();
        }
        else {
            prefs.edit().putString(PREF_SECTION, section).putLong(PREF_SECTION_TIMESTAMP, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Returns null when no section is stored. The timestamp is written but never read in this
     * class.
     */
    public String getSection() {
        return prefs.getString(PREF_SECTION, null);
    }
}
