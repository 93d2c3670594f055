/*
 * Runs a timed front-camera selfie triggered by a detected tone, then lets the user pick an
 * overlay filter and save or share the picture. When CUE data arrives, the first matching
 * SelfieCam starts a preview and a countdown toward its trigger end. When the timer finishes, a
 * picture is taken on a background executor and its bytes go to MediaFileViewModel. The returned
 * URI is loaded into a drawee before the layout animates into edit mode with an endless, snapping
 * filter carousel. Save and share submit the photo, the chosen filter source and the view rotation
 * to the view model, whose form result is routed by its type key to saving, a share dialog or a
 * direct share. State is shared through fields: mPhoto gates capture, mDelayedCountDown survives a
 * stop so onStart can repost it, and mLeftToShare with mForwardingEnabled lets onResume open the
 * forwarding URL after a share.
 */
package com.selrodor.live.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.selrodor.live.LayoutIds;
import com.selrodor.live.SelfieCamListener;
import com.selrodor.live.StringResources;
import com.selrodor.live.ViewIds;
import com.selrodor.live.analytics.Analytics;
import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.camera.CameraController;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.selfiecam.Filter;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.helpers.CueHelper;
import com.selrodor.live.utils.helpers.MediaFiles;
import com.selrodor.live.utils.helpers.ResourceLoader;
import com.selrodor.live.view.AutoFitTextureView;
import com.selrodor.live.viewmodel.MediaFileViewModel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the CameraCallback that receives onShutter and onPictureTaken, and as the
 * ShareOptionListener for the choice made in ShareDialogFragment; the camera itself comes from the
 * base class's getCameraController.
 */
@Keep
public class CUESelfieCamFragment extends CueCameraFragment implements CameraController.CameraCallback, ShareDialogFragment.ShareOptionListener {

    private static final String TAG = CUESelfieCamFragment.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Length of the countdown after a retake, shown on screen as "5.0" falling to "0.0".
     */
    private static final int RETAKE_PREPARE_DURATION = 5000; // 5s

    private static final long TRANSITION_DURATION = 300; // 0.3s

    /**
     * Together with the height constant this gives the 4:5 ratio handed to setAspectRatio in
     * onCreateView, so the preview is taller than it is wide.
     */
    private static final int CAMERA_ASPECT_RATION_WIDTH = 4;

    private static final int CAMERA_ASPECT_RATION_HEIGHT = 5;

    /**
     * Checked only by savePicture, which asks for it with the immediate system dialog.
     */
    private static final String[] SAVE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Request code for that immediate permission request; REQUEST_SHARE is passed to
     * MediaFiles.shareImage instead.
     */
    private static final int REQUEST_PERMISSIONS = 4;

    private static final int REQUEST_SHARE = 5;

    /**
     * Type keys passed to submitForm and returned as pair.first of the form result;
     * mPictureObserver switches on them, so both ends must use these exact values.
     */
    private static final String PICTURE_TYPE_SAVE = "save";

    private static final String PICTURE_TYPE_SHARE = "share";

    private static final String SHARE_OPTION_DIALOG_TAG = "tag:share_options";

    /**
     * A 25 ms tick gives up to 40 text updates per second; the text has one decimal, so several
     * ticks in a row show the same value.
     */
    private static final int COUNT_DOWN_INTERVAL = 25;

    private static final int SHUTTER_ANIMATION_DURATION = 1000;

    /**
     * Filled once by inflateFiltersLayout with the five edit-mode controls; onPhotoReady enables
     * them and retakePhoto disables them, so save, share and retake cannot act while no photo
     * exists.
     */
    private final List<View> mFilterLayoutControls = new ArrayList<>(5);

    /**
     * Carries the delayed first countdown start; resetCountDown removes every callback posted on
     * it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only when the host activity implements SelfieCamListener, and cleared in onDetach, so
     * every use checks for null.
     */
    private SelfieCamListener mListener;
    private MediaFileViewModel mSelfieCamViewModel;

    private View mRootContainer;
    private View mCameraLayout;
    private TextView mTitleView;
    private AutoFitTextureView mCameraView;
    private TextView mCountDownView;
    private SimpleDraweeView mFilterImage;
    private SimpleDraweeView mSelfieCamImage;
    private SimpleDraweeView mBottomImageView;
    private ViewStub mFiltersStub;
    private View mFiltersLayout;

    private RecyclerView mFiltersList;
    private FilterAdapter mFiltersAdapter;
    private SnapHelper mSnapHelper;

    /**
     * Taken from CUE data and passed to ShareDialogFragment.
     */
    private String mShareText;

    private View mShutterView;
    private CountDownTimer mCountDownTimer;
    /**
     * Pending start of the first countdown; it nulls itself when it runs, but stays set when
     * resetCountDown drops it from the handler, which is what onStart checks to repost it.
     */
    private Runnable mDelayedCountDown;

    /**
     * Chosen in onCUEDataUpdate; null until a matching entry is found.
     */
    private SelfieCam mSelfieCam;
    /**
     * URL of the overlay currently shown, null for "No filter" or before any selection; sent with
     * the photo in every submitForm call.
     */
    private String mLastUsedSource;

    /**
     * URI returned by the last shareImage or saveImage call.
     */
    private Uri mResult;
    /**
     * URI of the uploaded photo; null while capturing, and takePicture only fires while it is
     * null, so each countdown yields at most one picture.
     */
    private Uri mPhoto;

    /**
     * Set on every onStop and cleared on the next onResume.
     */
    private boolean mLeftToShare;
    /**
     * Set by mShareObserver after a share and cleared by forwardTo.
     */
    private boolean mForwardingEnabled;

    /**
     * A null URI means saving produced nothing and shows the generic error; otherwise a long
     * snackbar offers an action that opens the saved image through MediaFiles.openImage.
     */
    private void displayPictureSavedMessage(final Uri uri) {
        if (uri == null) {
            Snackbar.make(mRootContainer, getString(StringResources.cue_generic_error_message),
                    Snackbar.LENGTH_SHORT).show();
        } else {
            final Snackbar snackbar = Snackbar.make(mRootContainer,
                    getString(StringResources.selfie_cam_open_saved_message), Snackbar.LENGTH_LONG);
            snackbar.setAction(StringResources.selfie_cam_open_saved_picture, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MediaFiles.openImage(mRootContainer.getContext(), uri);
                }
            });
            snackbar.show();
        }
    }

    private void displayPictureSentToVideoBoardMessage() {
        final Snackbar snackbar =
                Snackbar.make(mRootContainer, getString(StringResources.selfie_cam_share_to_video_board_message),
                        Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Renders milliseconds as seconds with one decimal, e.g. 4321 gives "4.3"; the default locale
     * is used, so the separator may be a comma.
     */
    @SuppressLint("DefaultLocale")
    private static String formatCountDownText(long millisUntilFinished) {
        return String.format("%.1f", millisUntilFinished / 1000F);
    }

    /**
     * Returns true only when every permission is granted; otherwise it starts a request and
     * returns false so the caller stops. With immediately set, the system dialog is shown under
     * REQUEST_PERMISSIONS; otherwise the request goes to the base class's permission controller.
     * Throws if the fragment is detached.
     */
    private boolean checkShouldShowPermissionsFragment(String[] permissions, boolean immediately) {
        final Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Not attached to activity");
        }

        boolean allPermissionsGranted = true;
        for (String permission : permissions) {
            // The && short-circuits, so checking stops after the first permission that is not
            // granted.
            allPermissionsGranted = allPermissionsGranted &&
                    activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        if (!allPermissionsGranted) {
            if (immediately) {
                this.requestPermissions(permissions, REQUEST_PERMISSIONS);
            } else {
                getPermissionController().requestPermissions(permissions);
            }

            return false;
        } else {
            return true;
        }
    }

    private void forwardTo() {
        final SelfieCam selfieCam = mSelfieCam;
        if (selfieCam == null) {
            return;
        }

        // Cleared before the URL check, so each enabling leads to at most one forwarding attempt,
        // even when the URL turns out empty.
        mForwardingEnabled = false;

        final String forwardingUrl = selfieCam.getForwardingURL();
        if (TextUtils.isEmpty(forwardingUrl)) {
            return;
        }

        final String forwardingTitle = selfieCam.getForwardingTitle();
        final String forwardingBody = selfieCam.getForwardingBody();

        // without title and body the URL is opened directly, otherwise a dialog asks first
        if (TextUtils.isEmpty(forwardingTitle) && TextUtils.isEmpty(forwardingBody)) {
            MediaFiles.openUrl(requireContext(), forwardingUrl);
        } else {
            // The dialog has only the open button; dismissing it opens nothing.
            final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(forwardingTitle);
            builder.setMessage(forwardingBody);
            builder.setPositiveButton(StringResources.selfie_cam_forwarding_dialog_open,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MediaFiles.openUrl(requireContext(), forwardingUrl);
                        }
                    });
            builder.show();
        }
    }

    private void goBack() {
        // pop back stack up to and including the first entry
        final FragmentManager fragmentManager = requireFragmentManager();

        // Requires at least one back stack entry; getBackStackEntryAt(0) on an empty stack throws.
        final FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
        fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Runs the pop at once, so it is finished before onBackPressed reports the press as
        // handled.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Builds the edit-mode controls and the filter carousel once per view (guarded by
     * mFiltersLayout) and only while the fragment is added; it is called at the end of the first
     * edit-mode slide animation.
     */
    private void inflateFiltersLayout() {
        if (!isAdded()) {
            return;
        }

        if (mFiltersLayout != null) {
            return;
        }

        final Context context = requireContext();
        mFiltersLayout = mFiltersStub.inflate();

        // hide ready layout
        mFiltersLayout.setAlpha(0);
        mFiltersList = mFiltersLayout.findViewById(ViewIds.selfie_cam_filters_recycler_view);

        // Save and retake each have an icon and a text label that share one listener.
        final View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePicture();
            }
        };

        final View saveIcon = mFiltersLayout.findViewById(ViewIds.selfie_cam_filters_save_icon);
        saveIcon.setOnClickListener(saveListener);

        final View saveText = mFiltersLayout.findViewById(ViewIds.selfie_cam_filters_save_text);
        saveText.setOnClickListener(saveListener);

        final View.OnClickListener retakeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retakePhoto();
            }
        };

        final View retakeIcon = mFiltersLayout.findViewById(ViewIds.selfie_cam_filters_retake_icon);
        retakeIcon.setOnClickListener(retakeListener);

        final View retakeText = mFiltersLayout.findViewById(ViewIds.selfie_cam_filters_retake_text);
        retakeText.setOnClickListener(retakeListener);

        final View shareButton = mFiltersLayout.findViewById(ViewIds.selfie_cam_filters_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePicture();
            }
        });

        mFilterLayoutControls.add(saveIcon);
        mFilterLayoutControls.add(saveText);
        mFilterLayoutControls.add(retakeIcon);
        mFilterLayoutControls.add(retakeText);
        mFilterLayoutControls.add(shareButton);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false);
        mFiltersList.setLayoutManager(layoutManager);

        // LinearSnapHelper settles scrolling on the item nearest the centre; that snapped item is
        // the selected filter.
        mSnapHelper = new LinearSnapHelper();
        mSnapHelper.attachToRecyclerView(mFiltersList);

        mFiltersList.setAdapter(mFiltersAdapter);

        // scrollToPosition only brings the centre item into view; after the first layout, the
        // listener below shifts the list by the snap distance so the item sits exactly in the
        // centre, then removes itself so this runs once.
        final int centerPosition = mFiltersAdapter.getCenterPosition();
        mFiltersList.scrollToPosition(centerPosition);

        final ViewTreeObserver viewTreeObserver = mFiltersList.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final View view = layoutManager.findViewByPosition(centerPosition);
                scrollToFilterPosition(view, false);
                viewTreeObserver.removeOnGlobalLayoutListener(this);
            }
        });

        // Every scroll step re-reads the snapped view; onFilterSelected ignores unchanged sources,
        // so the overlay only changes when a different filter reaches the centre.
        mFiltersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final View view = mSnapHelper.findSnapView(layoutManager);
                int currentPosition = mFiltersList.getChildLayoutPosition(view);
                onFilterSelected(currentPosition);
            }
        });
    }

    /**
     * Rejects a null tone and stores it under the base class's BUNDLE_ARG_TONE key, where getTone
     * reads it back.
     */
    @Keep
    public static CUESelfieCamFragment newInstance(CUETone tone) {
        if (tone == null) {
            throw new IllegalArgumentException("tone shouldn't be null");
        }
        final CUESelfieCamFragment selfieCam = new CUESelfieCamFragment();
        final Bundle arguments = new Bundle(1);
        arguments.putParcelable(BUNDLE_ARG_TONE, tone);
        selfieCam.setArguments(arguments);
        return selfieCam;
    }

    /**
     * Resolves the filter via the adapter's modulo mapping. An empty or null URL clears and hides
     * the overlay; otherwise a positive id from ResourceLoader is used as a drawable resource, and
     * anything else is loaded as a URI.
     */
    private void onFilterSelected(int position) {
        final String source = mFiltersAdapter.getFilter(position).getUrl();

        // A null last source never matches, so choosing "No filter" again just clears the overlay
        // again.
        if (mLastUsedSource != null && mLastUsedSource.equals(source)) {
            return; // no changes
        }

        if (TextUtils.isEmpty(source)) {
            mFilterImage.setImageResource(0);
            mFilterImage.setVisibility(View.GONE);
        } else {
            final int drawableId = ResourceLoader.getResourceId(requireContext(), source);
            if (drawableId > 0) {
                mFilterImage.setImageResource(drawableId);
            } else {
                mFilterImage.setImageURI(source);
            }
            mFilterImage.setVisibility(View.VISIBLE);
        }

        mLastUsedSource = source;
    }

    /**
     * The switch to edit mode waits for Fresco's onFinalImageSet, so the photo is on screen before
     * the camera view is hidden; the controls are enabled at once.
     */
    private void onPhotoReady(Uri photo) {
        mPhoto = photo;

        // wait image until it will be loaded, then start transit animation
        final DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(mPhoto)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        transitToEditMode();
                    }
                })
                .build();
        mSelfieCamImage.setVisibility(View.VISIBLE);
        mSelfieCamImage.setController(controller);

        for (View selfieCamControl : mFilterLayoutControls) {
            selfieCamControl.setEnabled(true);
        }
    }

    /**
     * Cancels the timer and removes every callback on mMainHandler, including a pending
     * mDelayedCountDown, while leaving that field set.
     */
    private void resetCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mMainHandler.removeCallbacksAndMessages(null);
        mCountDownView.setVisibility(View.GONE);
    }

    /**
     * The preview was stopped at the end of the edit-mode fade, so the camera is reopened and its
     * preview set up from the texture view's current size and the display rotation before
     * starting; clearing mPhoto lets takePicture fire when the 5 s countdown ends. The filters
     * layout stays inflated, so the next transitToEditMode only hides the camera view.
     */
    private void retakePhoto() {
        // disabling controls
        for (View control : mFilterLayoutControls) {
            control.setEnabled(false);
        }

        mPhoto = null; // reset

        mSelfieCamImage.setVisibility(View.GONE);
        mCameraView.setVisibility(View.VISIBLE);

        // reset camera size & aspect
        final CameraController cameraController = getCameraController();

        cameraController.open(
                requireContext(), getCameraType(), isCaptureEnabled(), hasRecorder());

        final Display display = requireActivity().getWindowManager().getDefaultDisplay();

        cameraController.setupPreview(mCameraView.getSurfaceTexture(),
                mCameraView.getWidth(), mCameraView.getHeight(), display.getRotation(), true);

        cameraController.startPreview();

        startCountDown(RETAKE_PREPARE_DURATION);
    }

    private void savePicture() {
        // With a permission missing, the immediate system dialog is shown and nothing is saved on
        // this tap.
        if (!checkShouldShowPermissionsFragment(SAVE_PERMISSIONS, true)) {
            return;
        }

        if (mPhoto == null) {
            return;
        }

        // The rotation set on the image in onPictureTaken is read back and truncated to int.
        mSelfieCamViewModel.submitForm(PICTURE_TYPE_SAVE, mPhoto, mLastUsedSource,
                (int) mSelfieCamImage.getRotation());
    }

    /**
     * Scrolls by the snap helper's distance from the view to its snapped spot; a null distance
     * means nothing to do. Taps scroll smoothly, and the initial centring jumps.
     */
    private void scrollToFilterPosition(View view, boolean smooth) {
        final RecyclerView.LayoutManager layoutManager = mFiltersList.getLayoutManager();
        final int[] xy = mSnapHelper.calculateDistanceToFinalSnap(layoutManager, view);
        if (xy == null) return;
        if (smooth) {
            mFiltersList.smoothScrollBy(xy[0], xy[1]);
        } else {
            mFiltersList.scrollBy(xy[0], xy[1]);
        }
    }

    /**
     * Unlike savePicture, no storage permission is checked here.
     */
    private void sharePicture() {
        if (mPhoto == null) {
            return;
        }

        mSelfieCamViewModel.submitForm(PICTURE_TYPE_SHARE, mPhoto, mLastUsedSource,
                (int) mSelfieCamImage.getRotation());
    }

    /**
     * Opens the share chooser with REQUEST_SHARE and reports the returned URI to the listener. The
     * forwarding URL is also sent to requestString; its result reaches mShareObserver, which
     * enables forwarding that onResume then carries out once the user is back.
     */
    private void shareVia(Uri picture) {
        mResult = MediaFiles.shareImage(this, picture, "", mSelfieCam.getShareText(), REQUEST_SHARE);

        // if user didn't select any available options
        // forwarding is done when activity is resumed
        // also executed when user selects an entry from chooser
        mSelfieCamViewModel.requestString(mSelfieCam.getForwardingURL());

        if (mListener != null) {
            mListener.onSelfieCamResult(mResult);
        }
    }

    /**
     * Resets first, so only one timer runs and no delayed start is pending. On finish the text is
     * hidden and takePicture runs on the AppExecutors executor, off the main thread; a zero or
     * negative duration makes CountDownTimer finish at once.
     */
    private void startCountDown(final long duration) {
        resetCountDown();

        mCountDownView.setVisibility(View.VISIBLE);

        mCountDownTimer = new CountDownTimer(duration, COUNT_DOWN_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                mCountDownView.setText(formatCountDownText(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                mCountDownView.setVisibility(View.GONE);
                AppExecutors.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        takePicture();
                    }
                });
            }
        };

        mCountDownTimer.start();
    }

    /**
     * Sets up the screen for the chosen selfie cam, logs a demo or normal usage event with its
     * trigger, starts the preview and builds a new filter adapter, then schedules the countdown.
     */
    private void startSelfieCam(final SelfieCam selfieCam, long triggerEnd) {
        mSelfieCam = selfieCam;

        final Context context = requireContext();

        // log SelfieCam usage
        final AnalyticsEvent.Builder eventBuilder = new AnalyticsEvent.Builder(
                getTone().isDemo() ? "selfie_cam_demo" : "selfie_cam");
        eventBuilder.put("trigger", getTone().getTrigger());
        Analytics.trackEvent(context, eventBuilder.build());

        if (mListener != null) {
            mListener.onSelfieCamStarted(getTone());
        }

        resetCountDown();

        mTitleView.setText(selfieCam.getTitleText());

        final String source = selfieCam.getBottomImageUrl();
        if (TextUtils.isEmpty(source)) {
            mBottomImageView.setImageResource(0);
        } else {
            final int drawableId = ResourceLoader.getResourceId(requireContext(), source);
            if (drawableId > 0) {
                mBottomImageView.setImageResource(drawableId);
            } else {
                mBottomImageView.setImageURI(source);
            }
        }

        getCameraController().startPreview();

        mFiltersAdapter = new FilterAdapter(requireContext(), selfieCam, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToFilterPosition(view, true);
            }
        });

        // Until the delayed start runs, the full remaining time is shown but not counting, e.g.
        // triggerEnd 8000 ms ahead shows "8.0".
        final long countDownDuration = triggerEnd - System.currentTimeMillis();
        mCountDownView.setText(formatCountDownText(countDownDuration));
        mCountDownView.setVisibility(View.VISIBLE);

        mDelayedCountDown = new Runnable() {
            @Override
            public void run() {
                mDelayedCountDown = null;
                startCountDown(triggerEnd - System.currentTimeMillis());
            }
        };
        // The runnable recomputes the remaining time from triggerEnd, so the delay does not
        // lengthen the total: with 8000 ms left and a 3000 ms delay, the timer runs about 5000 ms.
        mMainHandler.postDelayed(mDelayedCountDown, selfieCam.getDelay());
    }

    /**
     * Does nothing once a photo exists; otherwise capture results come back through onShutter and
     * onPictureTaken on this fragment.
     */
    private void takePicture() {
        if (mPhoto == null) {
            getCameraController().takePicture(CUESelfieCamFragment.this);
        }
    }

    /**
     * Always hides the camera view; when the filters layout already exists, as after a retake, it
     * returns before any animation.
     */
    private void transitToEditMode() {
        mCameraView.setVisibility(View.GONE);

        if (mFiltersLayout != null) {
            return;
        }

        // The camera layout slides up by the title's height while the bottom image fades out. At
        // the end, the title and bottom image are removed and the translation reset, so the layout
        // takes the title's place; then the filters fade in and the preview stops after the fade.
        final int titleHeight = mTitleView.getHeight();
        mCameraLayout.animate()
                .translationY(-titleHeight)
                .setDuration(TRANSITION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animation can end after the fragment is removed, and
                        // inflateFiltersLayout needs a context.
                        if (!isAdded()) {
                            return;
                        }

                        mBottomImageView.setVisibility(View.GONE);
                        mTitleView.setVisibility(View.GONE);

                        mCameraLayout.setTranslationY(0);

                        // inflate filters layout just before showing it
                        inflateFiltersLayout();

                        mFiltersLayout.animate()
                                .alpha(1)
                                .setDuration(TRANSITION_DURATION)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        getCameraController().stopPreview();
                                    }
                                })
                                .start();
                    }
                })
                .start();
        mBottomImageView.animate().alpha(0).setDuration(TRANSITION_DURATION).start();
    }

    /**
     * Endless carousel: it reports Integer.MAX_VALUE items and maps each position onto the filter
     * list with a modulo.
     */
    @SuppressWarnings("unused") // RecyclerView.Adapter
    private static class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        private static class FilterViewHolder extends RecyclerView.ViewHolder {
            private final TextView mTextView;

            FilterViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView;
            }
        }

        private final LayoutInflater mInflater;
        private final View.OnClickListener mClickListener;
        private final boolean mNoFilterOption;
        private final List<Filter> mFilters;

        private FilterAdapter(Context context, SelfieCam selfieCam, View.OnClickListener clickListener) {
            mInflater = LayoutInflater.from(context);
            mClickListener = clickListener;
            mNoFilterOption = selfieCam.hasNoFilterOption();
            mFilters = selfieCam.getFilters();
            // "No filter" is appended to the list from getFilters, so it is the last entry; its
            // null URL makes onFilterSelected clear the overlay.
            if (mNoFilterOption) {
                mFilters.add(new Filter(context.getString(StringResources.selfie_cam_no_filter), null));
            }
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = mInflater.inflate(LayoutIds.cue_li_selfie_cam_filter_text, parent, false);
            itemView.setOnClickListener(mClickListener);
            return new FilterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.mTextView.setText(getFilterName(position));
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        /**
         * Needs at least one filter; an empty list makes the modulo throw ArithmeticException.
         */
        Filter getFilter(int position) {
            final int index = position % mFilters.size();
            return mFilters.get(index);
        }

        String getFilterName(int position) {
            return getFilter(position).getName();
        }

        /**
         * With 4 filters: centre 1073741823, rest 3, offset 1073741820 (index 0). If the last
         * entry is "No filter", the result 1073741819 maps to index 3, so the carousel starts on
         * "No filter".
         */
        int getCenterPosition() {
            final int centerPosition = getItemCount() / 2;
            final int rest = centerPosition % mFilters.size();
            final int offset = centerPosition - rest; // to use zero filter at the beginning
            return offset - (mNoFilterOption ? 1 : 0); // minus "No filter" at the end
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment; its photo, form and string results feed the
        // three observers below.
        mSelfieCamViewModel = ViewModelProviders.of(this).get(MediaFileViewModel.class);
        LiveDataUtils.reObserve(mSelfieCamViewModel.getUriResult(), this, mPhotoObserver);
        LiveDataUtils.reObserve(mSelfieCamViewModel.getFormResult(), this, mPictureObserver);
        LiveDataUtils.reObserve(mSelfieCamViewModel.getStringResult(), this, mShareObserver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SelfieCamListener) {
            mListener = (SelfieCamListener) context;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the press and clears the whole back stack.
        goBack();

        return true;
    }

    @Override
    protected void onCUEDataUpdate(CUEData data) {
        super.onCUEDataUpdate(data);

        // Only data that lists selfie cams goes further.
        final List<SelfieCam> selfieCams = data.getServices().getSelfieCams();
        if (selfieCams == null) {
            return;
        }

        // Capture permissions go through the permission controller; until they are granted nothing
        // starts, and onResume asks again.
        if (!checkShouldShowPermissionsFragment(CAPTURE_PERMISSIONS, false)) {
            return;
        }

        mShareText = data.getShareToVideoboardText();

        final CUETone tone = getTone();
        final String trigger = tone.getTrigger();

        for (SelfieCam selfieCam : selfieCams) {
            if (!CueHelper.instance.matchesTone(selfieCam, tone)) {
                continue; // look for the next entry
            }

            final long triggerStart = CueHelper.getTriggerTime(
                    selfieCam, trigger, tone.getDetectionLatency());
            // For example, timestamp 100000, trigger time 2000 and duration 10000 give a trigger
            // end of 108000.
            final long triggerEnd = tone.getTimestamp() - triggerStart + selfieCam.getDuration();

            startSelfieCam(selfieCam, triggerEnd);
            // Only the first matching selfie cam is used.
            break; // stop when first item is done
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(
                LayoutIds.cue_fragment_selfie_cam, container, false);

        mRootContainer = view;

        mCameraLayout = view.findViewById(ViewIds.selfie_cam_camera_layout);

        mTitleView = view.findViewById(ViewIds.selfie_cam_title_view);

        mCameraView = view.findViewById(ViewIds.cue_texture_view);
        mCountDownView = view.findViewById(ViewIds.selfie_cam_count_down_view);
        mBottomImageView = view.findViewById(ViewIds.selfie_cam_bottom_image_view);

        mFiltersStub = view.findViewById(ViewIds.selfie_cam_filters_stub);
        mFilterImage = view.findViewById(ViewIds.selfie_cam_filters_image);
        mSelfieCamImage = view.findViewById(ViewIds.selfie_cam_image);

        mShutterView = view.findViewById(ViewIds.selfie_cam_shutter_view);

        {
            // NOTE: hierarchy is valid after inflation
            final GenericDraweeHierarchy hierarchy = mBottomImageView.getHierarchy();
            // FIT_CENTER keeps the bottom image's aspect ratio inside its view.
            hierarchy.setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);
        }

        mCameraView.setAspectRatio(CAMERA_ASPECT_RATION_WIDTH, CAMERA_ASPECT_RATION_HEIGHT);

        return view;
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    protected boolean isToneRequired() {
        return true;
    }

    @Override
    protected boolean isCaptureEnabled() {
        return true;
    }

    @Override
    protected boolean hasAutoFocus() {
        return true;
    }

    @Override
    protected int getCameraType() {
        // The front camera, which is why onPictureTaken mirrors the shown image.
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public void onPictureTaken(byte[] data, int rotation) {
        // The rotation is kept on the view so save and share can read it back; scaleX -1 mirrors
        // only what is displayed, while the bytes are uploaded as received.
        mSelfieCamImage.setRotation(rotation);
        mSelfieCamImage.setScaleX(-1); // flip horizontally
        // The uploaded photo's URI comes back through mPhotoObserver.
        mSelfieCamViewModel.uploadBytes(data, rotation);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The result is ignored; this only triggers a request while permissions are missing.
        checkShouldShowPermissionsFragment(CAPTURE_PERMISSIONS, false);

        // mLeftToShare is set by any stop, but forwarding also needs mShareObserver to have fired
        // after a share.
        if (mLeftToShare) {
            if (mForwardingEnabled && mSelfieCam != null) {
                forwardTo();
            }

            mLeftToShare = false;
        }
    }

    @Override
    public void onShareOptionSelected(int which, Uri uri) {
        // 0 sends the picture to the video board and 1 opens the share chooser; other values are
        // ignored.
        switch (which) {
            case 0:
                // Stored under the current tone's id.
                mSelfieCamViewModel.persistUri(getTone().getId(), uri);
                displayPictureSentToVideoBoardMessage();
                break;

            case 1:
                shareVia(uri);
                break;
        }
    }

    @Override
    public void onShutter() {
        mShutterView.setVisibility(View.VISIBLE);
        mShutterView.setAlpha(1F);
        // A ViewPropertyAnimator starts on its own on the next frame; withLayer uses a hardware
        // layer during the one-second fade.
        mShutterView.animate()
                .alpha(0F)
                .withLayer()
                .setDuration(SHUTTER_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mShutterView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();

        // A countdown whose start delay a stop cut short waits for its delay again.
        if (mDelayedCountDown != null) {
            // mSelfieCam is set here because startSelfieCam assigns it before creating the
            // runnable; the full delay is waited again, not the rest of it.
            mMainHandler.postDelayed(mDelayedCountDown, mSelfieCam.getDelay());
        }
    }

    @Override
    public void onStop() {
        // stop any active count downs
        resetCountDown();

        // Marks every stop, so onResume can tell the user is coming back, e.g. from the share
        // chooser.
        mLeftToShare = true;

        super.onStop();
    }

    // observers

    private final Observer<Uri> mPhotoObserver = new Observer<Uri>() {
        @Override
        public void onChanged(Uri uri) {
            // Null results and results arriving while detached are ignored.
            if (uri == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            mPhoto = uri;
            onPhotoReady(uri);
        }
    };

    private final Observer<String> mShareObserver = new Observer<String>() {
        @Override
        public void onChanged(String url) {
            if (url == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            // Only non-null matters; the URL value itself is not used.
            mForwardingEnabled = true;
        }
    };

    private final Observer<Pair<String, Uri>> mPictureObserver = new Observer<Pair<String, Uri>>() {
        @Override
        public void onChanged(Pair<String, Uri> pair) {
            if (pair == null) {
                return;
            }

            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // A missing type or picture is reported as an analytics error and nothing is shown to
            // the user.
            if (pair.first == null) {
                Analytics.trackError(requireContext(), "Selfiecam: No type is defined");
                return;
            }

            if (pair.second == null) {
                Analytics.trackError(requireContext(), "Selfiecam: No picture created");
                return;
            }

            switch (pair.first) {
                case PICTURE_TYPE_SHARE:
                    // Demo tones skip the dialog; otherwise ShareDialogFragment is added as a
                    // child and its choice returns through onShareOptionSelected.
                    if (getTone().isDemo()) {
                        shareVia(pair.second);
                    } else {
                        final FragmentTransaction transaction =
                                getChildFragmentManager().beginTransaction();
                        transaction.add(
                                ShareDialogFragment.newInstance(pair.second, mShareText),
                                SHARE_OPTION_DIALOG_TAG);
                        transaction.commit();
                    }
                    break;

                case PICTURE_TYPE_SAVE:
                    // A null result from saveImage leads to the error snackbar.
                    mResult = MediaFiles.saveImage(activity, pair.second, "", mSelfieCam.getShareText());
                    displayPictureSavedMessage(mResult);
                    break;
            }
        }
    };
}
