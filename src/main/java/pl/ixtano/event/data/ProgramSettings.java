/*
 * Serializable set of program flags and session strings, stored as parsed with no behavior of its
 * own.
 */
package pl.ixtano.event.data;

import java.io.Serializable;

public class ProgramSettings implements Serializable {
	public boolean skipDays;
	public boolean useRate;
	public boolean useAsk;
	public boolean useAskRequireName;
	public boolean useAskRequireEmail;
	public String sessionFirst;
	public String sessionInfoTitle;
	public String sessionLecturesTitle;
}
