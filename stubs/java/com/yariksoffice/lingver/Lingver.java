/*
 * Stand-in for the Lingver library (com.yariksoffice.lingver.Lingver), which is not served here:
 * it keeps the app's chosen language and applies it as the default locale and to the resources
 * of the application and of the given context.
 */
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Lingver {

	private static Lingver instance;

	private final Application application;
	private Locale locale;

	private Lingver(Application application) {
		this.application = application;
	}

	public static Lingver init(Application application, String language) {
		instance = new Lingver(application);
		instance.setLocale(application, language);
		return instance;
	}

	public static Lingver getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Lingver.init has not been called");
		}
		return instance;
	}

	public void setLocale(Context context, String language) {
		locale = new Locale(language);
		Locale.setDefault(locale);
		update(application.getResources());
		if (context.getResources() != application.getResources()) {
			update(context.getResources());
		}
	}

	@SuppressWarnings("deprecation")
	private void update(Resources resources) {
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
