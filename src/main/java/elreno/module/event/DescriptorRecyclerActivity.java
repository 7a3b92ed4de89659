package elreno.module.event;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melrera.elreno.core.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.module.ElrenoActivity;
import elreno.view.ElrenoRecyclerFragment;

/**
 * Screen that shows one recycler fragment in fragmentContainer. The activity is the fragment's
 * internal callback, so subclasses see every response and failure after the fragment has handled
 * it.
 */
public abstract class DescriptorRecyclerActivity<T> extends ElrenoActivity implements Callback<T> {

    protected abstract ElrenoRecyclerFragment<T, ?> createFragment();

    @Override
    public int getContentResourceID() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager has restored the fragment; only the callback,
        // which is not saved with it, is set again.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (restored instanceof ElrenoRecyclerFragment) {
            //noinspection unchecked
            ((ElrenoRecyclerFragment<T, ?>) restored).setInternalCallback(this);
        } else {
            ElrenoRecyclerFragment<T, ?> fragment = createFragment();
            fragment.setInternalCallback(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .commit();
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
