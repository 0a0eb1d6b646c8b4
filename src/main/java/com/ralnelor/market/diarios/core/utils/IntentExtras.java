/*
 * Attaches arbitrary objects to an Intent without serializing them: the values live in a static
 * map in this process, and the Intent carries only a random UUID under "__extras" that keys its
 * group of values. All four methods find the group through that UUID.
 */
package com.ralnelor.market.diarios.core.utils;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IntentExtras {

	private static Map<String, Map<String, Object>> extras;
	
	public static void putExtra(Intent intent, String name, Object value){
		if(extras == null){
			extras = new HashMap<String, Map<String, Object>>();
		}		
		
		String uuid = intent.getStringExtra("__extras");
		// An Intent without the key yields a null lookup, so a new UUID and group are created and
		// stored on the Intent.
		Map<String, Object> values = extras.get(uuid);
		
		if(values == null){
			uuid = UUID.randomUUID().toString();
			values = new HashMap<String, Object>();
			extras.put(uuid, values);
			intent.putExtra("__extras", uuid);
		}
		
		values.put(name, value);
	}
	
	public static Object getExtra(Intent intent, String name){
		Object value = null;
		
		if(extras != null){
			String uuid = intent.getStringExtra("__extras");
			Map<String, Object> values = extras.get(uuid);
			if(values != null){
				value = values.get(name);
			}
		}
		return value;
	}
	
	public static void removeExtra(Intent intent, String name){
		if(extras != null){
			String uuid = intent.getStringExtra("__extras");
			Map<String, Object> values = extras.get(uuid);
			
			if(values != null){
				values.remove(name);
				// Empty groups are dropped, and the whole map is set back to null once no group
				// remains.
				if(values.size() == 0){
					extras.remove(uuid);
					if(extras.size() == 0){
						extras = null;
					}
				}
			}
		}
	}
	
	public static void removeAllExtras(Intent intent){
		if(extras != null){
			String uuid = intent.getStringExtra("__extras");

			extras.remove(uuid);
			
			if(extras.size() == 0){
				extras = null;
			}
		}
	}
}
