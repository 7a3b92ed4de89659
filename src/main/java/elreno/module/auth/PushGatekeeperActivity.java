package elreno.module.auth;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.TaskStackBuilder;

import java.util.List;

import elreno.ElrenoConfig;
import elreno.module.main.ElrenoLogger;
import elreno.util.ElrenoNavigator;

/**
 * Entry point for push taps. It routes the REDIRECT_DEEP_LINK extra either inside the running task
 * or through a freshly built back stack.
 */
public class PushGatekeeperActivity extends AppCompatActivity {

    public static final String REDIRECT_DEEP_LINK = "deepLinkRedirect";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A relaunch from recents carries the original extras, so the normal launch intent opens
        // instead of replaying the push.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // exit early from reopening from recently opened apps list
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            finish();
            return;
        }

        // first we need to check to see if we are supposed to redirect
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey(REDIRECT_DEEP_LINK)) {
            String deepLink = getIntent().getExtras().getString(REDIRECT_DEEP_LINK);
            Intent internalNavigationIntent = ElrenoNavigator.generateInternalNavigationIntent(this, deepLink);

            // When this is not the task root, navigate within the existing task;
            // otherwise build a back stack for the target
            if (!isTaskRoot()) {
                // Clears activities above an existing instance of the target in this task.
                internalNavigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ElrenoNavigator.navigateInternally(PushGatekeeperActivity.this, internalNavigationIntent);
                finish();
            } else {
                // Now we have to deal with whether this is an internal or external link
                Uri data = Uri.parse(deepLink);

                // See if the link targets an activity of this app, to determine
                // whether the user is dropped off using the back stack targets or not
                Uri testUri = data.buildUpon().scheme(ElrenoConfig.getAuthenticatedDeepLinkScheme()).build();
                // With the authenticated scheme swapped in and the query limited to this package,
                // a match means an activity here handles the link.
                Intent testIntent = new Intent();
                testIntent.setData(testUri);
                testIntent.setPackage(this.getPackageName());
                PackageManager packageManager = this.getPackageManager();
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(testIntent, 0);
                // If this is not empty, then we know this is an internally routed push
                if (!resolveInfos.isEmpty()) {

                    // combine the right nodes in the back stack to build the hierarchical stack for the pending intent
                    ResolveInfo resolveInfo = resolveInfos.get(0);
                    // The first match decides whose declared parents form the back stack.
                    ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

                    Intent authenticatedIntent = ElrenoNavigator.getAuthenticatedIntent(this, internalNavigationIntent);

                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                    // create the parent stack first
                    taskStackBuilder.addParentStack(componentName);
                    // The authenticated intent goes on top of the parent chain added just before.
                    taskStackBuilder.addNextIntent(authenticatedIntent);

                    // Iterate through the intents and update the targets if necessary
                    if (taskStackBuilder.getIntentCount() > 0) {
                        Intent[] intents = taskStackBuilder.getIntents();

                        for (Intent priorResolvedIntent : intents) {
                            // Each stacked intent, parents included, is retargeted to this app.
                            ElrenoNavigator.updateIntentTargetToCurrentApp(PushGatekeeperActivity.this, priorResolvedIntent);
                        }
                    }
                    taskStackBuilder.startActivities();
                }
                else {
                    ElrenoLogger.showGenericError(PushGatekeeperActivity.this, "Unable to find right target, go to home with an error");
                    startActivity(ElrenoNavigator.getHomeIntent(PushGatekeeperActivity.this));
                }
            }
        }
    }
}
