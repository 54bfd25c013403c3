/*
 * Timer task that, on each run, requests fresh app status and passes it to SdkAppUpdater.
 */
package reward;

import java.util.TimerTask;

import quiz.QuizApi;

class UpdateTask extends TimerTask
{
    final RewardSdk.UpdateHolder holder;

    UpdateTask(RewardSdk.UpdateHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void run()
    {
        QuizApi.getInstance().fetchSdkApp(new SdkAppUpdater(holder));
    }
}
