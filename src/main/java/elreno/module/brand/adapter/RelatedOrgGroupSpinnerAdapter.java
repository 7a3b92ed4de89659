/*
 * Adapts the grouped org list to a Spinner by delegating counts, items, view types and view
 * building to the shared helper. The open dropdown shows header and org rows, and headers are
 * disabled so they cannot be picked. The closed spinner shows only org rows, in the compact
 * spinner row view.
 */
package elreno.module.brand.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrera.elreno.fan360.organization.RelatedOrg;

public final class RelatedOrgGroupSpinnerAdapter extends BaseAdapter {

    private final RelatedOrgGroupAdapterHelper mAdapterHelper;

    public RelatedOrgGroupSpinnerAdapter(RelatedOrgGroupAdapterHelper adapterHelper) {
        mAdapterHelper = adapterHelper;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // Each position, header or row, gets its matching view type in the open dropdown.
        final int viewType = getItemViewType(position);
        View view = mAdapterHelper.getViewForType(context, viewType, convertView);

        mAdapterHelper.updateViewForPosition(view, position);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        // Headers are never shown as the selected value; use the following row instead
        if (viewType != RelatedOrgGroupAdapterHelper.ROW_TYPE) {
            // A header sits directly before its group's first child, so that child is drawn
            // instead. For example, position 4 in [null, x, y, z, null, w] renders w.
            return getView(position + 1, convertView, parent);
        }

        RelatedOrgSpinnerRowView relatedOrgSpinnerRowView;

        Context context = parent.getContext();

        // Reuses a recycled view only if it is already a spinner row; a plain org row or header
        // row is not reused here.
        if (convertView != null && convertView instanceof RelatedOrgSpinnerRowView) {
            relatedOrgSpinnerRowView = (RelatedOrgSpinnerRowView) convertView;
        } else {
            relatedOrgSpinnerRowView = new RelatedOrgSpinnerRowView(context);
        }

        mAdapterHelper.updateViewForPosition(relatedOrgSpinnerRowView, position);

        return relatedOrgSpinnerRowView;
    }

    @Override
    public boolean isEnabled(int position) {
        final int viewType = getItemViewType(position);
        // Headers cannot be picked in the dropdown.
        return viewType == RelatedOrgGroupAdapterHelper.ROW_TYPE;
    }

    @Override
    public int getCount() {
        return mAdapterHelper.getCount();
    }

    @Override
    public RelatedOrg getItem(int position) {
        return mAdapterHelper.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        RelatedOrg item = getItem(position);
        if (item == null) {
            // A header's id comes from its group's parentId, which every header group has; an org
            // row's id comes from the org id.
            return mAdapterHelper.getHeader(position).parentId.hashCode();
        }
        return item.id.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapterHelper.getItemViewType(position);
    }
}
