package elreno.testing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Play services' instance-ID service, which Robolectric has not (getInstanceId fails with
 * MISSING_INSTANCEID_SERVICE): every Firebase app's instance id answers with the token FCM would issue.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    public static final String TOKEN = "fcm-token-placeholder";

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override public String getId() { return "instance-id-placeholder"; }
            @Override public String getToken() { return TOKEN; }
        });
    }
}
