// Stand-in for Play Core's AppUpdateManager: no store is asked. No update is available unless a
// test sets updateAvailable; a started update flow is only counted.
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {

    public static boolean updateAvailable;
    public static int updateFlowsStarted;

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(updateAvailable ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    /**
     * Type and request code are ignored; true is always returned.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        updateFlowsStarted++;
        return true;
    }
}
