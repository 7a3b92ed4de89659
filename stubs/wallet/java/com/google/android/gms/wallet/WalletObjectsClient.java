// Stand-in for Google Pay's wallet library (com.google.android.gms:play-services-wallet), which no package
// registry reachable here serves. Written from the app's own calls only; it is not the real library.
package com.google.android.gms.wallet;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Saves passes to the user's wallet. There is no wallet app behind this stand-in, so nothing is
 * stored: a request whose loyalty object has a class id and an object id succeeds at once, any
 * other fails with DEVELOPER_ERROR.
 */
public class WalletObjectsClient {

    WalletObjectsClient() {
    }

    public Task<AutoResolvableVoidResult> createWalletObjects(CreateWalletObjectsRequest request) {
        LoyaltyWalletObject loyaltyObject = request.loyaltyWalletObject;
        if (loyaltyObject == null || TextUtils.isEmpty(loyaltyObject.classId) || TextUtils.isEmpty(loyaltyObject.id)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Loyalty object without class id or id")));
        }
        return Tasks.forResult(new AutoResolvableVoidResult());
    }
}
