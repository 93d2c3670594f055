/*
 * Runs three independent request and response chains over UriRepository. Raw image bytes with a
 * rotation become a Uri. An image request with picture type, photo, overlay source and rotation
 * becomes a String and Uri pair. A string is passed through the repository's delayString. Each
 * setter feeds a MutableLiveData that a switchMap turns into the matching result, so a new request
 * replaces the one in flight and work only runs while the result is observed. persistUri bypasses
 * these chains and schedules an upload job.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;
import android.net.Uri;

import androidx.arch.core.util.Function;
import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.selrodor.live.repository.UriRepository;
import com.selrodor.live.repository.UriRepository.ByteData;
import com.selrodor.live.repository.UriRepository.ImageRequest;
import com.selrodor.live.utils.helpers.ShareJobs;

public class MediaFileViewModel extends AndroidViewModel {

    private UriRepository repository;

    private final MutableLiveData<UriRepository.ByteData> bytesRequest;
    private final LiveData<Uri> uriResult;

    private final MutableLiveData<ImageRequest> formRequest;
    private final LiveData<Pair<String, Uri>> formResult;

    private final MutableLiveData<String> stringRequest;
    private final LiveData<String> stringResult;

    public MediaFileViewModel(Application application) {
        super(application);

        repository = new UriRepository(application);

        bytesRequest = new MutableLiveData<>();
        // switchMap keeps only the newest loadUri LiveData, so once uploadBytes is called again
        // the earlier upload's results no longer reach uriResult.
        uriResult = Transformations.switchMap(bytesRequest,
                new Function<ByteData, LiveData<Uri>>() {
                    @Override
                    public LiveData<Uri> apply(ByteData input) {
                        return repository.loadUri(input);
                    }
                });
        formRequest = new MutableLiveData<>();
        formResult = Transformations.switchMap(formRequest,
                new Function<ImageRequest, LiveData<Pair<String, Uri>>>() {
                    @Override
                    public LiveData<Pair<String, Uri>> apply(ImageRequest input) {
                        return repository.loadResizedUri(input);
                    }
        });
        stringRequest = new MutableLiveData<>();
        stringResult = Transformations.switchMap(stringRequest,
                new Function<String, LiveData<String>>() {
                    @Override
                    public LiveData<String> apply(String input) {
                        return repository.delayString(input);
                    }
                });
    }

    public LiveData<Pair<String, Uri>> getFormResult() {
        return formResult;
    }

    public LiveData<String> getStringResult() {
        return stringResult;
    }

    public LiveData<Uri> getUriResult() {
        return uriResult;
    }

    /**
     * setValue here and in the other request methods must be called on the main thread.
     */
    public void uploadBytes(byte[] bytes, int rotation) {
        bytesRequest.setValue(new ByteData(bytes, rotation));
    }

    public void submitForm(String pictureType, Uri photo, String overlaySource,
                           int rotation) {
        formRequest.setValue(new ImageRequest(pictureType, photo, overlaySource, rotation));
    }

    public void requestString(String value) {
        stringRequest.setValue(value);
    }

    /**
     * Hands the id and Uri to ShareJobs for a scheduled upload; nothing is reported back through
     * this view model.
     */
    public void persistUri(int id, Uri uri) {
        ShareJobs.scheduleUpload(getApplication(), id, uri);
    }

}
