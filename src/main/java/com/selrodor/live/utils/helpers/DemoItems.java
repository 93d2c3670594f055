/*
 * Builds the ordered list of demo entries to show, using a CUEData object's per-feature demo
 * flags. demoItems checks five nullable Boolean flags in a fixed order. For each flag that is
 * true, it appends a DemoItem holding a type code plus string and drawable resource ids, so the
 * list keeps that order. DemoItem is an immutable value holder. Its equals and hashCode both use
 * all five int fields, so two items built from the same arguments behave as the same key in sets
 * and maps.
 */
package com.selrodor.live.utils.helpers;

import com.selrodor.live.DrawableIds;
import com.selrodor.live.StringResources;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETriggerable;

import java.util.ArrayList;
import java.util.List;

public final class DemoItems {
    private DemoItems() {}

    /**
     * Immutable holder of five ints: a type code and four resource ids, with no setters, so an
     * instance never changes after construction.
     */
    public static final class DemoItem {
        private final int type;
        private final int title;
        private final int description;
        private final int icon;
        private final int personIcon;

        public DemoItem(int type, int title, int description, int icon, int personIcon) {
            this.type = type;
            this.title = title;
            this.description = description;
            this.icon = icon;
            this.personIcon = personIcon;
        }

        public final int getDescription() {
            return description;
        }

        public final int getIcon() {
            return icon;
        }

        public final int getPersonIcon() {
            return personIcon;
        }

        public final int getTitle() {
            return title;
        }

        public final int getType() {
            return type;
        }

        /**
         * Same reference gives true at once. Any object that is not a DemoItem, including null,
         * fails instanceof and gives false. Otherwise all five fields must match.
         */
        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof DemoItem) {
                    DemoItem item = (DemoItem)other;
                    if (this.type != item.type || this.title != item.title || this.description != item.description || this.icon != item.icon || this.personIcon != item.personIcon) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            return true;
        }

        /**
         * Folds the fields with multiplier 31 in declaration order. For example, all fields equal
         * to 1 gives 1*31+1=32, 32*31+1=993, 993*31+1=30784, 30784*31+1=954305. Large resource ids
         * wrap as int arithmetic, and equal items still hash equal.
         */
        @Override
        public int hashCode() {
            return (((this.type * 31 + this.title) * 31 + this.description) * 31 + this.icon) * 31 + this.personIcon;
        }

        @Override
        public String toString() {
            return "CUEDemoItem(type=" + this.type + ", title=" + this.title + ", description=" + this.description + ", icon=" + this.icon + ", personIcon=" + this.personIcon + ")";
        }
    }

    /**
     * Capacity 5 matches the five possible entries. An empty list, not null, comes back when no
     * flag is true.
     */
    public static final List<DemoItem> demoItems(CUEData cueData) {
        List<DemoItem> demoItems = new ArrayList<>(5);
        Boolean isDemo;

        isDemo = cueData.getDemoLightShow();
        // A null flag counts as false, so a missing demo setting leaves the entry out instead of
        // failing on unboxing.
        if (isDemo != null ? isDemo : false) {
            demoItems.add(new DemoItem(CUETriggerable.TYPE_LIGHT_SHOW, StringResources.cue_demo_lightshow_title, StringResources.cue_demo_one_player, DrawableIds.cue_demo_ic_lightshows, DrawableIds.cue_demo_ic_one_player));
        }

        isDemo = cueData.getDemoSelfieCam();
        if (isDemo != null ? isDemo : false) {
            demoItems.add(new DemoItem(CUETriggerable.TYPE_SELFIE_CAM, StringResources.cue_demo_selfiecam_title, StringResources.cue_demo_one_player, DrawableIds.cue_demo_ic_selfiecam, DrawableIds.cue_demo_ic_one_player));
        }

        isDemo = cueData.getDemoTrivia();
        if (isDemo != null ? isDemo : false) {
            demoItems.add(new DemoItem(CUETriggerable.TYPE_TRIVIA, StringResources.cue_demo_trivia_title, StringResources.cue_demo_one_player, DrawableIds.cue_demo_ic_trivia, DrawableIds.cue_demo_ic_one_player));
        }

        // Messaging and DJ use literal type codes and the two-player description and icon. The
        // first three use CUETriggerable constants and the one-player resources.
        isDemo = cueData.getDemoMessaging();
        if (isDemo != null ? isDemo : false) {
            demoItems.add(new DemoItem(6, StringResources.cue_demo_messaging_title, StringResources.cue_demo_two_players, DrawableIds.cue_demo_ic_message, DrawableIds.cue_demo_ic_two_player));
        }

        isDemo = cueData.getDemoDJMode();
        if (isDemo != null ? isDemo : false) {
            demoItems.add(new DemoItem(7, StringResources.cue_demo_dj_title, StringResources.cue_demo_two_players, DrawableIds.cue_demo_ic_dj, DrawableIds.cue_demo_ic_two_player));
        }

        return demoItems;
    }
}
