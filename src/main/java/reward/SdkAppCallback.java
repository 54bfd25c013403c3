/*
 * Stores the fetched app status and reports the init result. Checks run in order, so an app that
 * is both disabled and region-blocked reports ERR_DISABLED. The result status is ignored; a null
 * app status reports ERR_SERVER(getSdkApp).
 */
package reward;

import com.zensatia.rewardevent.control.model.SdkApp;

import net.ResultCallback;
import net.ResultStatus;

class SdkAppCallback implements ResultCallback<SdkApp>
{
    SdkAppCallback(RewardSdk.Token token) {}

    @Override
    public void onResult(SdkApp sdkApp, ResultStatus resultStatus)
    {
        if (sdkApp != null)
        {
            RewardSdk.sdkApp = sdkApp;

            if (!sdkApp.isEventEnabled())
                RewardSdk.notifyInitResult(false, "ERR_DISABLED");
            else if (!sdkApp.isRegionAllowed())
                RewardSdk.notifyInitResult(false, "ERR_REGION");
            else
                RewardSdk.notifyInitResult(true, null);
        }
        else
        {
            RewardSdk.notifyInitResult(false, "ERR_SERVER(getSdkApp)");
        }
    }
}
