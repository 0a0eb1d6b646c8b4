/*
 * Backs a list of entities with an ArrayAdapter whose rows can be narrowed by typed text. A
 * private copy keeps the full item set, while the list passed in is the visible set. ItemFilter
 * matches against the copy off the UI thread, then publishResults empties the visible list and
 * refills it through clear and add. Rows show each entity's short text, with an optional checkbox
 * whose clicks go to the onCheckItem hook.
 */
package com.ralnelor.market.diarios.core.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.entities.IEntity;
import com.ralnelor.market.diarios.core.data.entities.Sites;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ListItemAdapter<T extends IEntity> extends ArrayAdapter<T> {
    /**
     * Kept in the row's tag so findViewById runs only when a row is first inflated.
     */
    final class ViewHolder {
        TextView text;
        CheckBox check;
    }

    protected Context context;

    private List<T> items;

    private List<T> filteredItems;

    private boolean showChecks = false;

    private ItemFilter filter;

    public ListItemAdapter(Context context, List<T> items, boolean showChecks) {
        super(context, 0, items);

        this.context = context;
        // Filtering reads this copy, and an empty constraint answers with it; it must stay apart
        // from filteredItems, which publishResults empties before refilling.
        this.items = new ArrayList<T>(items);
        // The same list the superclass was given, so clear and add here change what getItem and
        // getCount see; the caller's own list object changes too.
        this.filteredItems = items;
        this.showChecks = showChecks;
    }

    @Override
    public void clear() {
        // Touches only the visible list and sends no change notice; publishResults sends one after
        // refilling.
        filteredItems.clear();
    }

    @Override
    public void add(T object) {
        filteredItems.add(object);
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }

        return filter;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        T item = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate((showChecks ? R.layout.list_item_entry_simple_check
                            : R.layout.list_item_simple),
                    parent,
                    false);

            holder = new ViewHolder();

            holder.text = (TextView) convertView.findViewById(android.R.id.text1);

            if (showChecks) {
                holder.check = (CheckBox) convertView.findViewById(android.R.id.checkbox);
                // Attached only at inflation; it reads the item from the checkbox tag, which every
                // bind resets, so a recycled row reports the item it now shows.
                holder.check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox check = (CheckBox) view;
                        onCheckItem((Sites) check.getTag(), check.isChecked());
                    }
                });
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(item.getShortText());

        if (showChecks) {
            holder.check.setTag(item);
            if (item instanceof Sites)
                holder.check.setChecked(((Sites) item).isFavourite());
            else
                holder.check.setChecked(false);
        }

        return convertView;
    }

    /**
     * Empty hook that subclasses override to act on a checkbox click.
     */
    public void onCheckItem(Sites item, boolean isChecked) {
        // implementar cuando sea necesario
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty constraint returns the full list.
            String filter = constraint == null ? null : constraint.toString().toLowerCase();
            if (filter == null || filter.length() == 0) {
                results.values = items;
                results.count = items.size();
                return results;
            }

            List<T> filtered = new ArrayList<T>(items.size());

            for (T item : items) {
                if (evaluateItem(item, constraint))
                    filtered.add(item);
            }

            results.values = filtered;
            results.count = filtered.size();

            return results;
        }

        /**
         * Without a space the constraint must begin some word: for "El Diario Vasco" and "dia" the
         * words are el, diario and vasco, and diario matches, while "rio" matches none. With a
         * space it may appear anywhere, so "diario va" matches.
         */
        private boolean evaluateItem(T item, CharSequence constraint) {
            String shortText = item.getShortText().toLowerCase();
            String constraintText = constraint.toString().toLowerCase();

            // evitar que con un string que contenga un espacio busque para cada palabra de forma individual
            if (!constraintText.contains(" ")) {
                String[] terms = shortText.split(" ");

                for (String term : terms) {
                    if (term.startsWith(constraintText))
                        return true;
                }

                return false;
            } else {
                return shortText.contains(constraintText);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<T> filtered = (List<T>) results.values;

            // Runs on the UI thread after performFiltering; the visible list is replaced in place
            // before the redraw.
            clear();
            for (T item : filtered) {
                add(item);
            }

            notifyDataSetChanged();
        }
    }
}
