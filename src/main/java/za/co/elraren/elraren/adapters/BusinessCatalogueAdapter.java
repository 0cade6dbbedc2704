/*
 * Shows each BusinessCatalogue as its name in the rowName TextView of the given row layout,
 * reusing recycled rows where the list offers them.
 */
package za.co.elraren.elraren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.datasets.BusinessCatalogue;

/**
 * Catalogue list rows showing the catalogue name. resource must contain a rowName TextView.
 */
public class BusinessCatalogueAdapter extends ArrayAdapter<BusinessCatalogue> {

    /**
     * The layout passed in, kept so rows can be inflated when none can be reused.
     */
    private int resource;

    public BusinessCatalogueAdapter(Context context, int resource, ArrayList<BusinessCatalogue> catalogues) {
        super(context, resource, catalogues);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its text is replaced.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) row.findViewById(R.id.rowName)).setText(getItem(position).getName());
        return row;
    }
}
