/*
 * Supplies a theme resource chosen by platform version and colored rectangle drawables sized from
 * resources.
 */
package com.ralnelor.market.diarios.core.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;

import com.ralnelor.market.diarios.core.DiariosApplication;
import com.ralnelor.market.diarios.core.R;

public class ThemeUtils {
	
	 public static int getSherlockDarkDialogTheme(){
		 // Below Honeycomb this returns 0 instead of a style resource.
		 return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : R.style.Theme_AppCompat_Light_DarkActionBar;
	 }
	 
	 
	 /**
	  * Uses the application singleton's context, so callers need none. Color.parseColor throws
	  * IllegalArgumentException on unparsable text; "#3366CC" works. The int casts truncate
	  * dimensions, so 24.5 becomes 24.
	  */
	 public static ShapeDrawable createCountryIconShape(String color){
		Context ctx = DiariosApplication.getInstance().getApplicationContext();
		// build the shape drawable
		ShapeDrawable sd = new ShapeDrawable();
		sd.setShape(new RectShape());
		sd.setIntrinsicHeight((int)ctx.getResources().getDimension(R.dimen.site_icon_height));
        sd.setIntrinsicWidth((int)ctx.getResources().getDimension(R.dimen.site_icon_width));
		sd.getPaint().setColor(Color.parseColor(color));
		return sd;		 
	 }

}
