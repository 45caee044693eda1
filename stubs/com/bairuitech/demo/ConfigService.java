package com.bairuitech.demo;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

/** Stand-in for the AnyChat SDK's settings loader: each ConfigEntity field from the preferences "AnyChatConfig". */
public class ConfigService {

	public static ConfigEntity LoadConfig(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("AnyChatConfig", Context.MODE_PRIVATE);
		ConfigEntity configEntity = new ConfigEntity();
		try {
			for (Field field : ConfigEntity.class.getFields()) {
				field.setInt(configEntity, preferences.getInt(field.getName(), field.getInt(configEntity)));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return configEntity;
	}
}
