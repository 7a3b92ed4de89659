/*
 * Screen that hosts the filtered schedule. After creation it places the platform-appropriate
 * BaseFilteredScheduleFragment into its fragment container.
 */
package elreno.module.filteredschedule;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrera.elreno.core.R;

import elreno.module.ElrenoActivity;

public class FilteredScheduleActivity extends ElrenoActivity {
    @Override
    public int getContentResourceID() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // newInstance chooses the subclass by platform level, so this activity does not need to
        // know which concrete fragment it shows.
        ft.replace(R.id.fragmentContainer, BaseFilteredScheduleFragment.newInstance());
        ft.commit();
    }
}
