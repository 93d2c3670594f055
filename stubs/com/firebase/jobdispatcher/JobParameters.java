package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for Firebase JobDispatcher's JobParameters: what a JobService learns about its job.
 */
public interface JobParameters {
    Bundle getExtras();

    String getTag();
}
