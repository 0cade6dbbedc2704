/*
 * Shows each BusinessCategory as its name in the categoryName TextView of the given row layout,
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
import za.co.elraren.elraren.datasets.BusinessCategory;

/**
 * Category list rows showing the category name. resource must contain a categoryName TextView.
 */
public class CategoryAdapter extends ArrayAdapter<BusinessCategory> {

    /**
     * The layout passed in, kept so rows can be inflated when none can be reused.
     */
    private int resource;

    public CategoryAdapter(Context context, int resource, ArrayList<BusinessCategory> categories) {
        super(context, resource, categories);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its text is replaced.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) row.findViewById(R.id.categoryName)).setText(getItem(position).getName());
        return row;
    }
}
