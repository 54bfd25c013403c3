/*
 * Refreshes the shared app status from a periodic fetch; a null result keeps the previous value
 * and reports nothing.
 */
package reward;

import com.zensatia.rewardevent.control.model.SdkApp;

import net.ResultCallback;
import net.ResultStatus;

class SdkAppUpdater implements ResultCallback<SdkApp>
{
    SdkAppUpdater(RewardSdk.UpdateHolder holder)
    {
    }

    @Override
    public void onResult(SdkApp sdkApp, ResultStatus resultStatus)
    {
        if (sdkApp != null)
            RewardSdk.sdkApp = sdkApp;
    }
}
