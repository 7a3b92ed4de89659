package elreno.module.event;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by adapters that want to know when the list holding them is shown or hidden as a
 * whole, for example when its page or tab changes.
 */
public interface AdapterViewVisibilityCallback {

    void containerVisible(RecyclerView listView);

    void containerHidden(RecyclerView listView);
}
