/*
 * Shows a tone-triggered panel whose content is driven by UpnController: onCUEDataUpdate hands the
 * CUE data and tone to the controller, and the controller calls back through the UpnListener
 * methods. Those callbacks reveal up to three buttons and inflate a single layout (image pager,
 * web view or map) into the one ViewStub, so only one of prepareImages, prepareWebview and
 * prepareMap can succeed per view. The controller watches the view lifecycle, registered in
 * onActivityCreated, and drives image auto-swipe through showNextImage. Button clicks are turned
 * back into indexes for the controller, and both back press and cancelUpn pop the whole back
 * stack.
 */
package com.selrodor.live.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selrodor.live.LayoutIds;
import com.selrodor.live.ViewIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.upn.CUEUpnButton;
import com.selrodor.live.analytics.Analytics;
import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.repository.UpnController;
import com.selrodor.live.utils.maps.MapUtils;
import com.selrodor.live.view.IndicatorView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

@Keep
public class CUEUpnFragment extends ToneFragment implements UpnController.UpnListener {

    @Keep
    public static CUEUpnFragment newInstance(CUETone cueTone) {
        // A null tone fails at creation time, not later when the fragment reads its arguments.
        if(cueTone == null) {
            throw new IllegalArgumentException("tone shouldn't be null");
        }

        // The tone travels in the arguments Bundle, so it is restored when the system recreates
        // the fragment.
        Bundle args = new Bundle(1);
        args.putParcelable(BUNDLE_ARG_TONE, cueTone);

        CUEUpnFragment upnFragment = new CUEUpnFragment();
        upnFragment.setArguments(args);

        return upnFragment;
    }

    private ViewStub mContent;
    private TextView[] mButtons;
    /**
     * Built with this fragment as its listener at field initialisation; it only receives lifecycle
     * events once it is added as an observer in onActivityCreated.
     */
    private final UpnController mController = new UpnController(this);

    private ImagePagerAdapter mImageAdapter;
    private ViewPager mImagePager;

    @Keep
    public CUEUpnFragment() {
    }

    @Override
    public boolean isRunning() {
        // Always reports not running, whatever the controller is doing.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as consumed after the stack has been popped.
        goBack();
        return true;
    }

    @Override
    protected void onCUEDataUpdate(CUEData data) {
        // The "upn" analytics event, carrying the tone's trigger, is sent only when startForTone
        // returns true, so data updates that don't start the controller send nothing.
        if(mController.startForTone(data, getTone())) {
            final Context context = requireContext();
            final AnalyticsEvent.Builder eventBuilder = new AnalyticsEvent.Builder("upn");
            eventBuilder.put("trigger", getTone().getTrigger());
            Analytics.trackEvent(context, eventBuilder.build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.cue_fragment_upn, container, false);

        mContent = view.findViewById(ViewIds.cue_upn_content);

        // Buttons
        mButtons = new TextView[3];
        // Three fixed slots; prepareButtons writes into them by index, so it expects at most three
        // buttons.
        mButtons[0] = view.findViewById(ViewIds.cue_upn_button_01);
        mButtons[1] = view.findViewById(ViewIds.cue_upn_button_02);
        mButtons[2] = view.findViewById(ViewIds.cue_upn_button_03);
        // Every slot starts hidden and shares one listener, which finds the clicked slot's index
        // by view id.
        for (TextView button : mButtons) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(mButtonClickListener);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observing the view lifecycle ties the controller to the view's creation and destruction
        // rather than the fragment's, which lasts longer.
        getViewLifecycleOwner().getLifecycle().addObserver(mController);
    }

    @Override
    public void cancelUpn() {
        // Cancelling reuses the back-press path, so it also clears the back stack.
        onBackPressed();
    }

    @Override
    public void startIntent(Intent intent) {
        requireContext().startActivity(intent);
    }

    @Override
    public void prepareButtons(List<CUEUpnButton> upnButtons) {
        // Slot i gets the title of button i; for two buttons, slots 0 and 1 become visible and
        // slot 2 stays GONE.
        for(int i = 0; i < upnButtons.size(); ++i) {
            mButtons[i].setVisibility(View.VISIBLE);
            mButtons[i].setText(upnButtons.get(i).getTitle());
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void prepareImages(List<String> images) {
        // A ViewStub can be inflated only once, after which it is replaced in the hierarchy, so a
        // second prepare* call on the same view fails.
        mContent.setLayoutResource(LayoutIds.cue_view_upn_images);
        View view = mContent.inflate();

        mImageAdapter = new ImagePagerAdapter(requireContext(), images);
        mImagePager = view.findViewById(ViewIds.cue_upn_images);
        mImagePager.setAdapter(mImageAdapter);
        final IndicatorView indicatorView = view.findViewById(ViewIds.cue_upn_indicators);
        final int count = images.size();
        // With zero or one image the indicator is hidden; with four images it shows four
        // indicators.
        if(count < 2) {
            indicatorView.setVisibility(View.GONE);
        } else {
            indicatorView.setIndicators(count);
        }

        // Clears earlier page listeners so only the indicator listener below stays attached.
        mImagePager.clearOnPageChangeListeners();
        mImagePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch restarts the controller's auto-swipe timer; returning false lets the
                // ViewPager still handle the swipe itself.
                mController.restartAutoSwipe();
                return false;
            }
        });

        mImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with both manual swipes and showNextImage.
                indicatorView.setActive(position);
            }
        });
    }

    private void goBack() {
        FragmentManager fm = requireFragmentManager();
        // Popping inclusively up to the first entry's id empties the whole back stack; this needs
        // at least one entry, because getBackStackEntryAt(0) throws on an empty stack.
        fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Runs the pop right away instead of leaving it queued.
        fm.executePendingTransactions();
    }

    private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looks up the index by comparing ids, so each button must keep a distinct id.
            int id = v.getId();
            for(int i = 0; i < mButtons.length; ++i) {
                if(mButtons[i].getId() == id) {
                    mController.onButtonClicked(i);
                    break;
                }
            }
        }
    };

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void prepareWebview(String url) {
        mContent.setLayoutResource(LayoutIds.cue_view_upn_web);
        final View view = mContent.inflate();

        final View back = view.findViewById(ViewIds.cue_upn_webview_back);
        final View forward = view.findViewById(ViewIds.cue_upn_webview_forward);
        final View refresh = view.findViewById(ViewIds.cue_upn_webview_refresh);
        final ProgressBar progressBar = view.findViewById(ViewIds.cue_upn_webview_loading);
        final WebView webView = view.findViewById(ViewIds.cue_upn_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows the current percentage while loading and hides at 100.
                if(newProgress < 100) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Back and forward are re-enabled to match the history after each page finishes.
                back.setEnabled(webView.canGoBack());
                forward.setEnabled(webView.canGoForward());
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keep every navigation inside this WebView
                return false;
            }
        });
        // Loading starts only after both clients are set, so the first page's progress and finish
        // are reported.
        webView.loadUrl(url);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    @Override
    public void prepareMap(final double latitude, final double longitude, final String title, final String snippet) {
        mContent.setLayoutResource(LayoutIds.cue_view_upn_map);
        mContent.inflate();

        // The map fragment lives inside the inflated layout, so it is found through the child
        // fragment manager and is ready only after the inflate above.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(ViewIds.cue_upn_map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Runs once the map is ready; the coordinates are captured from the prepareMap
                // arguments.
                final LatLng latLng = new LatLng(latitude, longitude);
                MarkerOptions marker = new MarkerOptions();
                marker.position(latLng);
                // An empty or null title or snippet leaves the marker without one.
                if(!TextUtils.isEmpty(title)) {
                    marker.title(title);
                }
                if(!TextUtils.isEmpty(snippet)) {
                    marker.snippet(snippet);
                }
                googleMap.addMarker(marker);

                // Builds the camera update from the marker position and 2_000 through MapUtils.
                googleMap.moveCamera(MapUtils.createCameraUpdate(
                        requireContext(),
                        latLng,
                        2_000
                ));
            }
        });
    }

    @Override
    public void showNextImage() {
        // Does nothing until prepareImages has created the pager and adapter.
        if(mImagePager == null ||  mImageAdapter == null) {
            return;
        }

        final int newPosition;
        // Wraps from the last page back to the first: with three images, page 2 goes to 0 and page
        // 1 goes to 2.
        if(mImagePager.getCurrentItem() == mImageAdapter.getCount() - 1) {
            newPosition = 0;
        } else {
            newPosition = mImagePager.getCurrentItem() + 1;
        }

        mImagePager.setCurrentItem(newPosition, true);
    }

    /**
     * Pages over image URI strings; each page inflates its own view and is removed again when the
     * pager drops it.
     */
    private static class ImagePagerAdapter extends PagerAdapter {

        private final LayoutInflater mInflater;
        private final List<String> mImageUris;

        ImagePagerAdapter(Context ctx, List<String> images) {
            mInflater = LayoutInflater.from(ctx);
            mImageUris = images;
        }

        @Override
        public int getCount() {
            return mImageUris.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself, so the view is its own key.
            return view.equals(o);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mInflater.inflate(LayoutIds.cue_view_upn_image, container, false);
            ImageView image = view.findViewById(ViewIds.cue_upn_image);
            // Each string is parsed as a Uri and loaded straight into the ImageView.
            image.setImageURI(Uri.parse(mImageUris.get(position)));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
