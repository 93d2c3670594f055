package com.selrodor.live.viewmodel.livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * The result of one repository call, posted from a background thread when it is ready.
 */
public class MutableLiveResult<T> extends MutableLiveData<T> {
}
