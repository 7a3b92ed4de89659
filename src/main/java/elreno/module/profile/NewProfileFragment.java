/*
 * Profile screen fragment whose content is a view descriptor loaded from the account service, with
 * its own error text and icon for a failed load.
 */
package elreno.module.profile;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;

import java.util.Optional;

import retrofit2.Call;

import elreno.ElrenoConfig;
import elreno.manager.AuthenticationManager;
import elreno.module.event.ViewDescriptorRecyclerFragment;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

public class NewProfileFragment extends ViewDescriptorRecyclerFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static NewProfileFragment newInstance() {
        return new NewProfileFragment();
    }

    @Override
    public Optional<Call<ViewDescriptorConfig>> refresh(Context context, String id) {
        RetrofitAccountService accountService =
                RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class);

        // Optional.of always holds a call, so each refresh issues a profile request built from the
        // organization mnemonic, the authenticated customer id and the id passed in.
        return Optional.of(accountService.getUserProfile(ElrenoConfig.organizationMnemonic(),
                AuthenticationManager.getInstance().getAuthenticatedCustomerId(context), id));
    }

    @Override
    public int getErrorMessage() {
        return R.string.view_page_error_body;
    }

    @Override
    public int getErrorIcon() {
        return R.drawable.team_failure;
    }
}
