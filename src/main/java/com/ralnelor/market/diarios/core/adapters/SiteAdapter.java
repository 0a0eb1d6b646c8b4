/*
 * Shows Sites rows with short text, a country and group subtitle, and a colored icon label,
 * extending the filterable ListItemAdapter but drawing its own rows. Each row carries either a
 * delete button or a favourite checkbox, chosen by enableDeleteAction. Whichever view is used is
 * tagged with its Sites, so the listeners set from outside can tell which site was clicked.
 */
package com.ralnelor.market.diarios.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.ThemeUtils;

import java.util.List;

public class SiteAdapter extends ListItemAdapter<Sites> {
    final class ViewHolder {
        TextView text;
        TextView subtext;
        TextView icon;
        ImageButton delete;
        CheckBox check;
    }

    /**
     * Zero means no layout was supplied and the default for the chosen mode is used; a supplied
     * layout must hold text1, text2, txt_icon and, for the chosen mode, btDelete or checkbox,
     * since all are used without null checks.
     */
    private int resourceLayout;
    private boolean enableDeleteAction;

    private View.OnClickListener onCheckItemListener;
    private View.OnClickListener onDeleteItemListener;

    public SiteAdapter(Context context, List<Sites> items, boolean enableDeleteAction) {
        // The superclass is told to show no checks; this class replaces its getView and handles
        // checkboxes itself.
        super(context, items, false);

        this.enableDeleteAction = enableDeleteAction;
    }

    public SiteAdapter(Context context, List<Sites> items, int resourceLayout, boolean enableDeleteAction) {
        this(context, items, enableDeleteAction);

        this.resourceLayout = resourceLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Sites site = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // usar el layout externo si nos llega como parámetro
            if (resourceLayout != 0) {
                convertView = inflater.inflate(resourceLayout, parent, false);
            } else {
                convertView = inflater.inflate((enableDeleteAction ? R.layout.list_item_site
                                : R.layout.list_item_entry),
                        parent,
                        false);

            }

            holder = new ViewHolder();

            holder.text = (TextView) convertView.findViewById(android.R.id.text1);
            holder.subtext = (TextView) convertView.findViewById(android.R.id.text2);
            holder.icon = (TextView) convertView.findViewById(R.id.txt_icon);
            holder.delete = (ImageButton) convertView.findViewById(R.id.btDelete);
            holder.check = (CheckBox) convertView.findViewById(android.R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (enableDeleteAction) {
            // The wrapper reads onDeleteItemListener at click time, so a listener set after rows
            // were bound still gets clicks; the view passed on is the button, whose tag is the
            // site.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDeleteItemListener != null) {
                        onDeleteItemListener.onClick(view);
                    }
                }
            });
            holder.delete.setTag(site);
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.check.setTag(site);
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onCheckItemListener != null) {
                        onCheckItemListener.onClick(view);
                    }
                }
            });
            // Set on every bind because a recycled row may have shown another site.
            holder.check.setChecked(site.isFavourite());
        }


        holder.text.setText(site != null ? site.getShortText() : "");
        holder.subtext.setText(getSubText(site));
        holder.icon.setText(site.getIconText());

        CompatUtils.setTextViewBackground(holder.icon, ThemeUtils.createCountryIconShape(site.getIconColor()));

        return convertView;
    }

    /**
     * Prefers the site's own country name; otherwise idCountry is read as a 1-based index into
     * country_names, so idCountry 3 gives entry 2. An id outside the array, or any other failure,
     * puts a dash in place of the country, as in "- - Sports".
     */
    public String getSubText(Sites site) {
        String subtext;

        if (site.getCountryName() != null) {
            subtext = String.format("%s - %s", site.getCountryName(), site.getGroupName());
        } else {
            try {
                // obtener el país correspondiente al valor de idCountry dentro de la lista de países
                subtext = String.format("%s - %s", context.getResources().getStringArray(R.array.country_names)[site.getIdCountry() - 1], site.getGroupName());
            } catch (Exception e) {
                subtext = String.format("- - %s", site.getGroupName());
            }
        }

        return subtext;
    }

    public void setOnDeleteItemListener(View.OnClickListener onDeleteItemListener) {
        this.onDeleteItemListener = onDeleteItemListener;
    }

    public void setOnCheckItemListener(View.OnClickListener onCheckItemListener) {
        this.onCheckItemListener = onCheckItemListener;
    }
}
