/*
 * Runs onboarding in a ViewPager. onViewCreated works out which pending permissions are still
 * missing and groups them. It shows an invitation page at item 0 followed by one
 * OnboardingPageFragment per group, unless the terms are accepted and nothing is missing or there
 * are no groups; then it calls onPermissionsAccepted on the host at once. A page's skip records
 * its permissions as skipped and moves on. A page's submit requests the permissions using the
 * page's position as request code, and a grant moves on. showNext ends onboarding after the last
 * group.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.ViewIds;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.helpers.PermissionGate;

@Keep
public class CUEOnboardingFragment extends Fragment implements OnboardingPageFragment.OnboardingListener, CUEInvitationFragment.InvitationListener {

    private ViewPager mViewPager;
    private PagerAdapter mPageAdapter;
    private PermissionGate mSettings;
    private CUEPermissionController mListener;

    @Keep
    public static CUEOnboardingFragment newInstance() {
        return new CUEOnboardingFragment();
    }

    private void showNext(int position) {
        // Adapter item i + 1 holds group i. With 3 groups getCount is 4: position 0 moves to pager
        // item 2 (group 1), and position 2 gives 3 == 3, which ends onboarding.
        if ((position + 1) == (mPageAdapter.getCount() - 1)) {
            mListener.onPermissionsAccepted();
        } else {
            final int nextPage = position + 2; // Page positions are shifted by one for the invitation page.
            mViewPager.setCurrentItem(nextPage, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = SupportFragmentUtils.getListener(this, CUEPermissionController.class);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_onboarding, container, false);
    }

    @Override
    public void onInvitationSubmitClick() {
        // Item 1 is the first permission-group page, right after the invitation at item 0.
        mViewPager.setCurrentItem(1, true); // Skip the invitation page
    }

    @Override
    public void onPageSkipClick(String[] permissions, int position) {
        mSettings.setSkippedPermissions(permissions);
        showNext(position);
    }

    @Override
    public void onPageSubmitClick(String[] permissions, int position) {
        // Exempt permissions are not requested from the system.
        for (String permission : permissions) {
            // One exempt permission is enough to advance the whole page, with no request made for
            // any permission in the array.
            if (PermissionGate.exemptSections.contains(permission)) {
                showNext(position);
                return;
            }
        }
        // The position travels as the request code and comes back as requestCode, which is passed
        // to showNext.
        requestPermissions(permissions, position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty result array means the request was cancelled, so the user stays on the same
        // page.
        if (grantResults.length == 0) {
            return;
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showNext(requestCode);
        } else {
            // Checks the rationale of each permission up to the first one that needs none.
            for (String permission : permissions) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = view.findViewById(ViewIds.cue_onboarding_pager);

        mSettings = PermissionGate.create(requireContext());
        final String[] pendingPermissions = mSettings.getPendingPermissions(requireContext());
        final String[] requiredPermissions = SupportFragmentUtils.checkPermissions(requireContext(), pendingPermissions);

        // A null result from checkPermissions counts as nothing missing.
        final boolean hasPermissions = requiredPermissions == null;
        final boolean isOnboarded = mSettings.hasAcceptedTerms();
        // Onboarding is skipped only when both the terms and every pending permission are already
        // in place.
        final boolean shouldSkip = isOnboarded && hasPermissions;

        final PermissionGate.PermissionGroup[] groups = mSettings.groupPermissions(requiredPermissions);
        if (!shouldSkip && groups.length > 0) {
            mPageAdapter = new OnboardingPagerAdapter(getChildFragmentManager(), groups);
            mViewPager.setAdapter(mPageAdapter);
        } else {
            mListener.onPermissionsAccepted();
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment for that position exists yet in the
     * child fragment manager.
     */
    private class OnboardingPagerAdapter extends FragmentPagerAdapter {

        private final PermissionGate.PermissionGroup[] pages;

        OnboardingPagerAdapter(FragmentManager fm, PermissionGate.PermissionGroup[] pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            /* One page per permission group, +1 for the invitation page. */
            return pages != null ? pages.length + 1 : 1;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return CUEInvitationFragment.newInstance();
            } else {
                // Group index is position - 1, and the total page count, invitation included, is
                // passed along with it.
                return OnboardingPageFragment.newInstance(pages[position - 1], position - 1, pages.length + 1);
            }
        }

    }

}
