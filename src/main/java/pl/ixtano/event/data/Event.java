/*
 * Holds a Gson-parsed event, made of a list of module bags plus shared Data, with helpers that
 * shape the module list for display. fromJSONFile builds the instance. Callers can then drop
 * hidden and unrecognized modules, detach the ads and resAds modules, and append settings and
 * event-selector entries. sortModules then orders the list by index and icon title. Every method
 * that changes the list returns early when modules is null, while getModules and getData create
 * empty containers on demand.
 */
package pl.ixtano.event.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Event {
	public ArrayList<ModuleBag> modules;
	public Data data;
	
	
	public ModuleBag ads;
	public ModuleBag resAds;
	
	 
	/**
	 * Reads the file as UTF-8 and closes it; malformed JSON surfaces as JsonSyntaxException.
	 */
	public static Event fromJSONFile(String path) throws JsonSyntaxException, IOException {
		try (JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			return new Gson().fromJson(reader, Event.class);
		}
	}
	
	/**
	 * Creates and stores an empty list on first call, so callers can add modules even when the
	 * JSON had none; since the list-changing methods below do nothing on a null list, call this
	 * first.
	 */
	public ArrayList<ModuleBag> getModules() {
		if (modules == null)
			modules = new ArrayList<ModuleBag>();
		return modules;
	}
	
	public ModuleBag getProgram() {
		for(ModuleBag module : modules)
			if (module.isProgram())
				return module;
		return null;
	}
	
	public Data getData() {
		if (data == null)
			data = new Data();
		return data;
	}
	
	public void sortModules() {
		if (modules == null) return;
		// Orders by ascending index, then by iconTitle. With the fixed indices of the added
		// entries, the event selector (-9999) comes first and settings (9999) last, unless other
		// modules use indices beyond those.
		Collections.sort(modules, new Comparator<Module>() {
		    @Override
		    public int compare(Module lhs, Module rhs) {
		    	int res = lhs.index - rhs.index;
		    	if (res == 0)
		    		res = lhs.iconTitle.compareTo(rhs.iconTitle);
		        return res;
		    }
		});
	}
	
	public void removeHiddenAndUnknown() {
		if (modules == null) return;
		// Walks backwards so a removal does not shift indices still to be checked; hidden modules
		// go in the first pass, then those whose controlType no predicate recognizes.
		for (int i = modules.size()-1; i >= 0; i--) if (modules.get(i).hidden)
			modules.remove(i);
		for (int i = modules.size()-1; i >= 0; i--) if (modules.get(i).isUnknown())
			modules.remove(i);
	}
	
	 
	public void addSettings(String title) {
		if (modules == null) return;
		ModuleBag module = new ModuleBag();
		module.controlType = "settings";
		module.iconTitle = title;
		module.icon = "gear";
		// Settings must be added before sortModules runs for this index to take effect.
		module.index = 9999;
		module.background = "blue";
		module.idColor = "settings";
		this.modules.add(module);
	}
	
	public void addEventSelector(String title, String event) {
		if (modules == null) return;
		ModuleBag module = new ModuleBag();
		module.controlType = "events";
		module.iconTitle = title;
		module.title = event;
		module.icon = "poland";
		module.index = -9999;
		module.background = "blue";
		module.idColor = "kfeeu";
		this.modules.add(module);
	}
	
	public ModuleBag detachAds() {
		if (modules == null) return null;
		ModuleBag res = null;
		// Scans from the end and detaches only the last ads module, leaving any others in the
		// list; returns null when there is none.
		for(int i = modules.size()-1; i >= 0; i--)
			if (modules.get(i).isAds()) {
				res = modules.get(i);
				modules.remove(i);
				break;
			}
		return res;
	}
	
	/**
	 * Same as detachAds, but for the resAds controlType.
	 */
	public ModuleBag detachResAds() {
		if (modules == null) return null;
		ModuleBag res = null;
		for(int i = modules.size()-1; i >= 0; i--)
			if (modules.get(i).isResAds()) {
				res = modules.get(i);
				modules.remove(i);
				break;
			}
		return res;
	}
	
	public boolean hasEventList() {
		return this.data != null && this.data.eventList != null && !this.data.eventList.isEmpty();
	}
	
	public boolean hasAbstracts() {
		return this.data != null && this.data.abstractList != null && !this.data.abstractList.isEmpty();
	}
	
	public boolean hasAbstractModule() {
		for(ModuleBag m : modules)
			if (m.isAbstracts())
				return true;
		return false;
	}
}
