/*
 * Shows the demo list: onCUEDataUpdate rebuilds one row for each item DemoItems returns for the
 * data, and a tap on a row puts that type's CUEDemoTriggerFragment into this fragment's child
 * fragment manager. While the child back stack has any entry, the list content is hidden. The
 * back-stack listener shows it again and resets the toolbar once the stack is empty. Back pops an
 * open page. The fragment also stands in as the page's permission controller and controller
 * holder, passing each call on to the ones it found for itself when attached.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.selrodor.live.CUEControllerHolder;
import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.StringResources;
import com.selrodor.live.ViewIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.helpers.DemoItems;

/**
 * The demo list: one row for each demo the data enables. A tap opens the demo page of that type
 * over the list. As the page's parent it hands the page's permission and tone-listening calls on
 * to its own host.
 */
@Keep
public class CUEDemoListFragment extends CueDataFragment implements CUEDemoTriggerFragment.DemoLoadingListener,
        CUEPermissionController, CUEControllerHolder {

    /**
     * Tag of the page fragment in the child fragment manager; each opened page is put there under
     * it.
     */
    private static final String TAG_DEMO_PAGE = "cue:demo_page";

    /**
     * Both are set in onAttach, and the forwarding methods below call them with no null check, so
     * they rely on attach having run.
     */
    private CUEPermissionController mPermissionController;
    private CUEControllerHolder mControllerHolder;
    private View mContent;
    private ViewGroup mList;

    /**
     * The list is hidden while a page is shown, and its toolbar is the action bar again when the
     * page is closed.
     */
    private final FragmentManager.OnBackStackChangedListener mPageListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Counts the child back stack, not the activity's, so only pages opened from this list
            // hide it.
            final boolean pageShown = getChildFragmentManager().getBackStackEntryCount() > 0;
            mContent.setVisibility(pageShown ? View.GONE : View.VISIBLE);
            if (!pageShown) {
                initToolbar(requireView());
            }
        }
    };

    @Keep
    public static CUEDemoListFragment newInstance() {
        return new CUEDemoListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPermissionController = SupportFragmentUtils.getListener(this, CUEPermissionController.class);
        mControllerHolder = SupportFragmentUtils.getListener(this, CUEControllerHolder.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once in onCreate, so it outlives each view. It uses mContent, which
        // onViewCreated sets.
        getChildFragmentManager().addOnBackStackChangedListener(mPageListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_demo_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContent is the part the back-stack listener hides while a page is open.
        mContent = view.findViewById(ViewIds.cue_demo_content);
        mList = view.findViewById(ViewIds.cue_demo_list);
        // A page left open when this screen was covered is shown again over the list.
        mContent.setVisibility(getChildFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getTitle() {
        return StringResources.fragment_title_demo;
    }

    @Override
    protected void onCUEDataUpdate(CUEData data) {
        // Rows are rebuilt from scratch on each update. The old ones are removed first, so
        // repeated updates do not pile up, and an empty item list leaves the list empty.
        final LayoutInflater inflater = LayoutInflater.from(requireContext());
        mList.removeAllViews();
        for (final DemoItems.DemoItem item : DemoItems.demoItems(data)) {
            // Inflated with mList for its layout params but not attached; addView below attaches
            // it.
            final View row = inflater.inflate(LayoutIds.cue_li_demo, mList, false);
            ((ImageView) row.findViewById(ViewIds.cue_li_demo_icon)).setImageResource(item.getIcon());
            ((TextView) row.findViewById(ViewIds.cue_li_demo_title)).setText(item.getTitle());
            ((TextView) row.findViewById(ViewIds.cue_li_demo_description)).setText(item.getDescription());
            ((ImageView) row.findViewById(ViewIds.cue_li_demo_person_icon)).setImageResource(item.getPersonIcon());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is captured separately for each row, so each row opens its own type.
                    openDemo(item.getType());
                }
            });
            mList.addView(row);
        }
    }

    private void openDemo(int type) {
        // The navigation-menu flag is added to the bundle newInstance made, so the page gets this
        // list's setting.
        final CUEDemoTriggerFragment page = CUEDemoTriggerFragment.newInstance(type);
        page.getArguments().putBoolean(ARG_CUE_ENABLE_NAVIGATION_MENU, hasNavigationMenu());
        // The page goes into cue_demo_container, inside this fragment's own view, under
        // TAG_DEMO_PAGE.
        SupportFragmentUtils.replaceFragment(getChildFragmentManager(), ViewIds.cue_demo_container, page,
                TAG_DEMO_PAGE, true);
    }

    /**
     * Back closes an open demo page.
     */
    @Override
    public boolean onBackPressed() {
        // With one page open the count is 1, so it is popped and true tells the caller that back
        // was handled. With no page, false leaves back to the host.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * The page plays the trigger itself, and the app hears it while the page listens.
     */
    @Override
    public void onDemoLoadingFinished(String url) {
    }

    @Override
    public void requestPermissions(String[] permissions) {
        // Passed on unchanged to the controller found for this fragment, so the page's request
        // reaches this fragment's own host.
        mPermissionController.requestPermissions(permissions);
    }

    @Override
    public void onPermissionsAccepted() {
        mPermissionController.onPermissionsAccepted();
    }

    @Override
    public void startToneListening() {
        // Tone listening is forwarded the same way. The list itself never starts or stops it.
        mControllerHolder.startToneListening();
    }

    @Override
    public void stopToneListening() {
        mControllerHolder.stopToneListening();
    }
}
