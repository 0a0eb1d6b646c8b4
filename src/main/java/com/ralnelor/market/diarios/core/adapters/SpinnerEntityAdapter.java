package com.ralnelor.market.diarios.core.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.data.entities.IEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter for a list of entities (countries, regions): each row shows the entity's short
 * text and getItem returns the entity itself.
 */
public class SpinnerEntityAdapter extends ArrayAdapter<IEntity> {

    public SpinnerEntityAdapter(Context context, List<? extends IEntity> items) {
        // copia, así el adaptador no modifica la lista del llamador
        super(context, android.R.layout.simple_spinner_item, new ArrayList<IEntity>(items));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super inflates or reuses the row and writes toString(); bindText then replaces that
        // text.
        return bindText(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The same for the drop-down rows, which use the layout set in the constructor.
        return bindText(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * ArrayAdapter writes toString(), which not every entity overrides, so the short text is set
     * here instead.
     */
    private View bindText(int position, View view) {
        ((TextView) view).setText(getItem(position).getShortText());
        // A null entity in the list makes the line above throw.
        return view;
    }
}
