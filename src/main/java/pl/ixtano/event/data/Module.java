/*
 * Base description of a module: color, icon, background, plus a controlType string that decides
 * how the module is treated. Drawables are resolved by name at runtime, as a platform prefix
 * followed by the icon or background name. Color is referenced by idColor and resolved lazily
 * against Data through ensureColorSet, which getColor calls before falling back to a default. Each
 * is* predicate tests controlType for one value, and isUnknown is true when none of them match.
 */
package pl.ixtano.event.data;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

public class Module implements Serializable {
	private static final long serialVersionUID = -2627914295922190854L;
	public String idColor;
	public Color color;
	public String iconTitle;
	public String icon;
	public String controlType;
	public String background;
	public int index;
	public boolean hidden;
	public boolean shake;
	public boolean wobble;
	public boolean isRestricted;
	public String url;
	
	private static int getResource(String name, Context context) {
		// Looks up a drawable ID by name in the app's own package; Android returns 0 when no
		// drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	public int getIconResource(Context context, String platform) {
		// The platform string is prepended as is, so platform "a_" and icon "gear" look up the
		// drawable "a_gear".
		return getResource(platform + this.icon, context);
	}
	
	public int getColor(Data data, int defaultColor) {
		// Resolves the color first, so a module that has only idColor still yields its color; when
		// idColor is empty or the lookup gives null, defaultColor is returned.
		this.ensureColorSet(data);
		if (this.hasColor()) {
			return color.getInt();
		}
		return defaultColor;
	}
	
	public boolean hasIdColor() {
		return !TextUtils.isEmpty(idColor);
	}

	public boolean hasColor() {
		return color != null;
	}

	public void ensureColorSet(Data data) {
		// Looks up only while no color is set, so a color that was already resolved or parsed
		// directly is kept. A failed lookup leaves color null and is retried on the next call.
		if (!hasColor() && hasIdColor()) {
			color = data.getById(idColor, Color.class);
		}
	}
	
	public boolean hasBackground() {
		return !TextUtils.isEmpty(background);
	}
	
	public int getBackgroundResource(Context context, String platform) {
		return getResource(platform + this.background, context);
	}
	 
	public boolean isContent() {
		// Unlike the other predicates, this one counts an empty or null controlType as content, so
		// modules without a type are treated as content.
		return TextUtils.isEmpty(controlType) || controlType.equals("content");
	}
	
	public boolean isNews() {
		return controlType != null && controlType.equals("news");
	}
	
	public boolean isProgram() {
		return controlType != null && controlType.equals("program");
	}

	public boolean isModule() {
		return controlType != null && controlType.equals("module");
	}
	
	public boolean isSchedule() {
		return controlType != null && controlType.equals("schedule");
	}

	public boolean isLecturers() {
		return controlType != null && controlType.equals("lecturers");
	}

	public boolean isAbstracts() {
		return controlType != null && controlType.equals("abstracts");
	}
	
	public boolean isSettings() {
		return controlType != null && controlType.equals("settings");
	}
	
	public boolean isAds() {
		return controlType != null && controlType.equals("ads");
	}

	public boolean isResAds() {
		return controlType != null && controlType.equals("resAds");
	}

	public boolean isProgramTimetable() {
		return controlType != null && controlType.equals("timetable");
	}
	
	public boolean isProgramByTime() {
		return controlType != null && controlType.equals("byTime");
	}
	
	public boolean isProgramByTheme() {
		return controlType != null && controlType.equals("byTheme");
	}
	
	public boolean isProgramByPath() {
		return controlType != null && controlType.equals("byPath");
	}
	
	public boolean isAdIxtano() {
		return controlType != null && controlType.equals("special-ad-ixtano");
	}
	
	public boolean isEvents() {  
		return controlType != null && controlType.equals("events");
	}
	
	public boolean isMap() {
		return controlType != null && controlType.equals("map");
	}
	
	public boolean isVoting() {
		return controlType != null && controlType.equals("voting");
	}

	public boolean isAdCustom() {
		// True for any of the three special custom ad types below.
		return isAdTevaCortare() || isAdTevaFanipos() || isAdTevaPronasal() ;
	}

	public boolean isAdTevaCortare() {
		return controlType != null && controlType.equals("special-ad-teva-cortare");
	}

	public boolean isAdTevaFanipos() {
		return controlType != null && controlType.equals("special-ad-teva-fanipos");
	}

	public boolean isAdTevaPronasal() {
		return controlType != null && controlType.equals("special-ad-teva-pronasal");
	}

	public boolean isUnknown() {
		// Each new controlType predicate must be added here too; otherwise modules of that type
		// are reported as unknown and Event.removeHiddenAndUnknown drops them.
		return !isContent() && !isNews() && !isProgram() && !isModule() && !isSchedule() && !isLecturers() && !isAbstracts() && !isSettings() && !isAds() &&
				 !isProgramTimetable() && !isProgramByTime() && !isProgramByTheme() && !isProgramByPath() && !isAdIxtano() && !isEvents() &&
				 !isMap() && !isResAds() && !isAdCustom() && !isVoting();
	}
}
