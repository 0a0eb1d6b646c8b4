/*
 * Turns a list of Item objects into list rows. A section item becomes a header with its title. An
 * entry item becomes a row with a title and subtitle, plus an optional checkbox and an optional
 * icon chosen by the two flags. Entry rows cache their child views in a ViewHolder kept as the
 * view's tag and reuse recycled views. A checkbox tap calls onCheckSite with the tapped entry and
 * its new state.
 */
package com.ralnelor.market.diarios.controls.sectionlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.ThemeUtils;

import java.util.List;

/**
 * Adapter for sections
 * 
 */
public class EntryAdapter extends ArrayAdapter<Item> {

	private LayoutInflater inflater;
	private boolean showChecks = false;
	private boolean showIcons = false;

	/**
	 * The 0 layout id passed to super goes unused, because getView inflates its own layouts and
	 * never calls the superclass version.
	 */
	public EntryAdapter(Context context, List<Item> items, boolean showChecks, boolean showIcons) {
		super(context, 0, items);
		this.showChecks = showChecks;
		this.showIcons = showIcons;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = getItem(position);

		if (item.isSection()) {
			SectionItem si = (SectionItem) item;
			// Header rows ignore convertView, inflate a fresh view every time, and are never given
			// a ViewHolder tag.
			convertView = inflater.inflate(R.layout.list_item_section, parent, false);

			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);

			final TextView sectionView = (TextView) convertView
					.findViewById(R.id.list_item_section_text);
			sectionView.setText(si.getTitle());

		} else {
			final EntryItem ei = (EntryItem) item;

			// A null or TextView convertView gets a new entry view and holder. Any other
			// convertView is reused, and its tag is read back as a ViewHolder.
			if ((convertView == null) || (convertView instanceof TextView)) {
				// The entry layout also holds the icon, so it is used when either is asked for;
				// without checks its checkbox is hidden.
				convertView = inflater.inflate(showChecks || showIcons ? R.layout.list_item_entry
						: android.R.layout.simple_list_item_2, null);
				if (!showChecks && showIcons) {
					convertView.findViewById(android.R.id.checkbox).setVisibility(View.GONE);
				}

				// text1 and text2 are looked up in whichever layout was just inflated. Caching
				// them here means later binds can skip findViewById.
				final ViewHolder holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(android.R.id.text1);
				holder.subtext = (TextView) convertView.findViewById(android.R.id.text2);

				if (showChecks) {
					holder.check = (CheckBox) convertView.findViewById(android.R.id.checkbox);
					// Only one listener is attached per inflated view. It reads its entry from the
					// checkbox tag, which is reset on every bind, so a recycled checkbox reports
					// the row it shows now.
					holder.check.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CheckBox checkbox = ((CheckBox) v);
							onCheckSite((EntryItem) checkbox.getTag(), checkbox.isChecked());
						}
					});
				}

				if (showIcons) {
					holder.icon = (TextView) convertView.findViewById(R.id.txt_icon);
				}
				convertView.setTag(holder);
			}

			final ViewHolder holder = (ViewHolder) convertView.getTag();
			// This part runs on every call, for new and recycled views alike, so each field must
			// be set here to overwrite what the previous row left behind.
			holder.text.setText(ei.title);
			holder.subtext.setText(ei.subtitle);

			if (showChecks) {
				// setChecked does not fire the OnClickListener, so binding a row never calls
				// onCheckSite. Only entries wrapping a Sites object can appear checked, taken from
				// isFavourite().
				holder.check.setTag(ei);
				if (ei.entity instanceof Sites) {
					holder.check.setChecked(((Sites) ei.entity).isFavourite());
				} else {
					holder.check.setChecked(false);
				}
			}

			if (showIcons) {
				// With showIcons on, every entry must wrap a Sites object; any other entity makes
				// this cast throw ClassCastException.
				Sites site = (Sites) ei.entity;
				// If either the icon text or the icon color is missing, both text and shape come
				// from per-country arrays at index getIdCountry() - 1. For example, id 1 reads
				// index 0, and an id of 0 or past an array's end throws
				// ArrayIndexOutOfBoundsException.
				if ((site.getIconText() == null) || (site.getIconColor() == null)) {
					holder.icon.setText(getContext().getResources().getStringArray(
							R.array.country_domains)[site.getIdCountry() - 1]);
					// The country_shapes entry is a drawable name, turned into a resource id at
					// runtime by getIdentifier within this app's package.
					holder.icon.setBackgroundResource(getContext().getResources().getIdentifier(
							getContext().getResources().getStringArray(R.array.country_shapes)[site
									.getIdCountry() - 1], "drawable",
							getContext().getPackageName()));

				} else {
					// The site's own text goes on a shape built from its color string.
					holder.icon.setText(site.getIconText());
					CompatUtils.setTextViewBackground(holder.icon, ThemeUtils
							.createCountryIconShape(site.getIconColor()));
				}
			}
		}
		return convertView;
	}

	/**
	 * Empty here; a subclass can override it to react when a checkbox is tapped.
	 */
	public void onCheckSite(EntryItem item, boolean value) {
	}

	final class ViewHolder {
		CheckBox check;
		TextView text;
		TextView subtext;
		TextView icon;
	}

}
