/*
 * Shows the details of one abstract passed in the "data" extra, filling each labelled text section
 * from the shared Data and hiding any section with nothing to show. onCreate checks the extra and
 * the loaded data before setData runs. setData records the abstract's first session in hasSession,
 * isSessionSaved and sessionId, which the options menu later reads to show one of two star items
 * and to save or forget that session. The get button carries the abstract's url in its tag, so
 * onClick can turn it into a full address through the data manager and open it as a PDF. After a
 * successful update the activity starts MainActivity.
 */
package pl.ixtano.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.ixtano.event.data.Abstract;
import pl.ixtano.event.data.Data;
import pl.ixtano.event.data.Person;
import pl.ixtano.event.data.Session;
import pl.ixtano.event.data.Theme;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.PDFTools;

public class AbstractActivity extends ConfBaseActivity implements View.OnClickListener {
	
	/**
	 * Preference key handed to showHelpFirstTime together with the session help layout.
	 */
	private static final String PREFS_KEY_ABSTRACT_HELP_DISPLAYED = "helpAbstractDisplayed";
	/**
	 * Set only in setData when the abstract has at least one session; otherwise it stays false and
	 * no session menu is inflated.
	 */
	private boolean hasSession;
	private boolean isSessionSaved;
	/**
	 * Stays null when there is no session; the star actions that use it exist only in the session
	 * menu.
	 */
	private String sessionId;
	/**
	 * Kept from onCreateOptionsMenu so updateMenu can toggle the star items; it is null until the
	 * menu is created, and updateMenu returns early then.
	 */
	private Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle=this.getIntent().getExtras();
		// Missing extras or a missing key close the activity before any layout is set.
		if(bundle!=null && bundle.containsKey("data")) {
			Abstract abstract_item=(Abstract)bundle.getSerializable("data");
			if(abstract_item==null) {
				finish();
				return;
			}
						
			// The layout is set before setData, because every findViewById there needs these
			// views.
			setContentView(R.layout.activity_abstract);
			
			Data data=dataManager.getData();
			if(data==null) {
				finish();
				return;
			}
			
			// setData must run before the help check, because it is what sets hasSession.
			setData(abstract_item, data);
			if(this.hasSession)
				showHelpFirstTime(PREFS_KEY_ABSTRACT_HELP_DISPLAYED, R.layout.help_session);
		}
		else
			finish();
	}

	private void setData(Abstract abstract_item, Data data) {
		TextView txtAbstractTitle=(TextView)findViewById(R.id.txtAbstractTitle);
		txtAbstractTitle.setText(abstract_item.title);

		TextView txtAbstractSubtitle=(TextView)findViewById(R.id.txtAbstractSubtitle);
		TextView txtAbstractSession=(TextView)findViewById(R.id.txtAbstractSession);
		
		// set sessionId and date & location
		abstract_item.ensureSessionsSet(data);
		// Only the first session in the list is used, so an abstract in several sessions shows and
		// stars just that one.
		if(abstract_item.hasSessions()) {
			Session session=abstract_item.sessions.get(0);
			this.hasSession=true;
			this.isSessionSaved=dataManager.isSessionSaved(session.id);
			this.sessionId=session.id;
			// Fills session.dateAndLocation, which is read on the next lines.
			session.ensureRoomDateLocationSet(this, data);
			
			txtAbstractSubtitle.setText(session.dateAndLocation);
			UIUtils.setTextMaybeHtml(txtAbstractSession, "<b>"+getString(R.string.abstract_session)+"</b>"+"<br />"+session.name);
		}
		// The check uses the views' current text rather than hasSession, so a view stays hidden
		// both when there is no session and when the session value is empty.
		if (TextUtils.isEmpty(txtAbstractSubtitle.getText()))
			txtAbstractSubtitle.setVisibility(View.GONE);
		if (TextUtils.isEmpty(txtAbstractSession.getText()))
			txtAbstractSession.setVisibility(View.GONE);

		// prizes		
		TextView txtReward=(TextView)findViewById(R.id.txtReward);
		if(abstract_item.hasRewardText())
			txtReward.setText(abstract_item.rewardText);
		else
			txtReward.setVisibility(View.GONE);
		
		// authors		
		TextView txtAbstractAuthors=(TextView)findViewById(R.id.txtAbstractAuthors);
		// Authors are looked up in data only when the abstract has author ids; ids that resolve to
		// no persons also hide the view.
		if(abstract_item.hasIdAuthors()) {
			abstract_item.ensureAuthorsSet(data);
			if(abstract_item.hasAuthors()) {
				// For two authors the list becomes a bold heading, then "<i>A</i>" and "<i>B</i>",
				// joined by line breaks into one HTML text.
				ArrayList<String> html_array=new ArrayList<String>();
				html_array.add("<b>"+getString(R.string.abstract_authors)+"</b>");
				for(Person person : abstract_item.authors) {
					// The loop stops at the first null entry, so persons after it are not listed.
					if (person == null)
						break;
					person.ensureDisplayStringSet();
					html_array.add("<i>" + person.displayString + "</i>");
				}
				txtAbstractAuthors.setText(Html.fromHtml(TextUtils.join("<br />", html_array)));
			}
			else
				txtAbstractAuthors.setVisibility(View.GONE);			
		}
		else
			txtAbstractAuthors.setVisibility(View.GONE);
							
		// lecturers		
		TextView txtAbstractLecturers=(TextView)findViewById(R.id.txtAbstractLecturers);
		// Lecturers follow the same steps as authors, with their own ids, list and heading.
		if(abstract_item.hasIdLecturers()) {
			abstract_item.ensureLecturersSet(data);
			if(abstract_item.hasLecturers()) {
				ArrayList<String> html_array=new ArrayList<String>();
				html_array.add("<b>"+getString(R.string.abstract_lecturers)+"</b>");
				for(Person person : abstract_item.lecturers) {
					if (person == null)
						break;
					person.ensureDisplayStringSet();
					html_array.add("<i>" + person.displayString + "</i>");
				}
				txtAbstractLecturers.setText(Html.fromHtml(TextUtils.join("<br />",html_array)));
			}
			else
				txtAbstractLecturers.setVisibility(View.GONE);			
		}
		else
			txtAbstractLecturers.setVisibility(View.GONE);
					
		// themes
		TextView txtAbstractThemes=(TextView)findViewById(R.id.txtAbstractThemes);
		// Themes are resolved without an id check, unlike authors and forms; the view is hidden
		// when none resolve.
		abstract_item.ensureThemesSet(data);
		if(abstract_item.hasThemes()) {
			ArrayList<String> html_array=new ArrayList<String>();
			html_array.add("<b>"+getString(R.string.session_themes)+"</b>");
			for(Theme theme : abstract_item.themes) {
				if (theme == null)
					break;
				html_array.add("<i>" + theme.name + "</i>");
			}
			txtAbstractThemes.setText(Html.fromHtml(TextUtils.join("<br />",html_array)));
		}
		else
			txtAbstractThemes.setVisibility(View.GONE);
		
		// forms
		TextView txtAbstractForm=(TextView)findViewById(R.id.txtAbstractForm);
		if(abstract_item.hasIdAbstractForms()) {
			abstract_item.ensureAbstractFormsSet(data);
			if(abstract_item.hasAbstractForms()) {
				ArrayList<String> html_array=new ArrayList<String>();
				html_array.add("<b>"+getString(R.string.abstract_form)+"</b>");
				// Form strings are added with no null check, unlike persons and themes.
				for(String form : abstract_item.abstractForms)
					html_array.add("<i>" + form + "</i>");
				txtAbstractForm.setText(Html.fromHtml(TextUtils.join("<br />",html_array)));
			}
			else
				txtAbstractForm.setVisibility(View.GONE);			
		}
		else
			txtAbstractForm.setVisibility(View.GONE);
		
		// additional
		TextView txtAdditional=(TextView)findViewById(R.id.txtAdditional);
		if(abstract_item.hasAdditionalText())
			txtAdditional.setText(abstract_item.additionalText);
		else
			txtAdditional.setVisibility(View.GONE);
		
		// get the abstract		
		Button btnAbstractGet=(Button)findViewById(R.id.btnAbstractGet);
		if(abstract_item.hasURL()) {
			// The raw url is stored in the tag; the full address is built only when the button is
			// clicked.
			btnAbstractGet.setTag(abstract_item.url);
			btnAbstractGet.setOnClickListener(this);			
		}
		else
			btnAbstractGet.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the get button registers this listener, so any other id falls through and does
		// nothing.
		switch (v.getId()) {
			case R.id.btnAbstractGet:
				String url=(String)v.getTag();
				// dataManager.getAbstractUrl turns the stored url value into the address that is
				// opened.
				showAbstract(this, dataManager.getAbstractUrl(url));
				break;
		}
	}

    /**
     * Static so that other screens can open an abstract PDF with the same strings: the download
     * title and message, the question title and message, then the no and yes button labels, in the
     * order PDFTools takes them.
     */
    public static void showAbstract(Context context, String url) {
		PDFTools.showPDFFromUrl(context, url, false, false,
								context.getString(R.string.pdf_download_title),
								context.getString(R.string.pdf_download_message),
								context.getString(R.string.pdf_open_remote_question_title),
								context.getString(R.string.pdf_open_remote_question_message),
								context.getString(R.string.no), context.getString(R.string.yes));
    }

	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status status) {
		// Only a successful update leads to MainActivity; any other status leaves this screen as
		// it is.
		if(status == ITaskCompleted.Status.SUCCESS) {
	        Intent intent = new Intent(AbstractActivity.this, MainActivity.class);
	        startActivity(intent);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The star menu is inflated only for an abstract with a session; otherwise the base menu
		// is used.
		if (hasSession) {
			getMenuInflater().inflate(R.menu.session, menu);
			this.menu = menu;
			updateMenu();
		}
		else
			super.onCreateOptionsMenu(menu);
		return true;
	}

	private void updateMenu() {
		if (menu == null)
			return;
		MenuItem item_on = menu.findItem(R.id.action_star_on);
		// Exactly one star item is visible at a time: the "on" item when the session is saved, the
		// "off" item when it is not.
		item_on.setVisible(isSessionSaved);
		MenuItem item_off = menu.findItem(R.id.action_star_off);
		item_off.setVisible(!isSessionSaved);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_star_off:
				// The off item shows only while the session is unsaved, so choosing it saves the
				// session, flips the flag and refreshes the menu so that the on item appears
				// instead.
				dataManager.saveSession(sessionId);
				isSessionSaved = true;
				updateMenu();
				setHelpView(null);
				Toast.makeText(this, getString(R.string.session_added), Toast.LENGTH_SHORT).show();
				return true;
			case R.id.action_star_on:
				// The reverse of the branch above: forgetting the session brings back the off
				// item.
				dataManager.forgetSession(sessionId);
				isSessionSaved = false;
				updateMenu();
				setHelpView(null);
				Toast.makeText(this, getString(R.string.session_removed), Toast.LENGTH_SHORT).show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
