/*
 * Shows one conference session in a two-screen Workspace, with a details screen and a lectures
 * screen, and lets the user star or unstar that session. onCreate reads the Session passed under
 * the "data" extra, loads the shared Data, and then calls setData. setData fills every section and
 * hides any section that has nothing to show. Every button created there sends its clicks to
 * onClick, which uses the view id to pick the action and the tag to find the Lecture or Abstract.
 * The saved state lives in isSessionSaved, and the options menu is built from it and toggles it.
 */
package pl.ixtano.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.Abstract;
import pl.ixtano.event.data.Data;
import pl.ixtano.event.data.Lecture;
import pl.ixtano.event.data.Person;
import pl.ixtano.event.data.ProgramSettings;
import pl.ixtano.event.data.Session;
import pl.ixtano.event.data.Sponsor;
import pl.ixtano.event.data.Theme;
import pl.ixtano.event.widget.Workspace;
import pl.ixtano.event.zptchp.BuildConfig;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.Convert;

public class SessionActivity extends ConfBaseActivity implements
		View.OnClickListener {

	/**
	 * Loaded in onCreate before setData runs, and read later by setData and onClick for section
	 * titles, which screen comes first, and whether ask and rate are on.
	 */
	private ProgramSettings programSettings;
	private Session session;
	private static final String PREFS_KEY_SESSION_HELP_DISPLAYED = "helpSessionDisplayed";
	private Workspace mWorkspace;
	/**
	 * A copy of session.id kept for the star menu handlers, which save or forget the session by
	 * this id.
	 */
	private String sessionId;
	/**
	 * Decides which of the two star actions the menu shows; onOptionsItemSelected flips it after
	 * each save or forget.
	 */
	private boolean isSessionSaved = false;
	/**
	 * Stays null until onCreateOptionsMenu runs, so updateMenu may only be called after that.
	 */
	private Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get data from previous activity
		Bundle bundle = getIntent().getExtras();
		// Each of these early exits runs before setContentView, so a missing session or missing
		// data closes the screen before any layout is built.
		if (bundle == null || !bundle.containsKey("data")) {
			finish();
			return;
		}
		session = (Session) bundle.getSerializable("data");
		if (session == null) {
			finish();
			return;
		}

		Data data = dataManager.getData();
		if (data == null) {
			finish();
			return;
		}

		programSettings = ProgramActivity.getProgramSettings(dataManager,
				ProgramActivity.getProgramSettingsDefault(this));
		isSessionSaved = dataManager.isSessionSaved(session.id);
		sessionId = session.id;

		setContentView(R.layout.activity_session);
		mWorkspace = (Workspace) findViewById(R.id.workspace);
		showHelpFirstTime(PREFS_KEY_SESSION_HELP_DISPLAYED,
				R.layout.help_session);
		setData(session, data,
				((ConfApplication) getApplicationContext())
						.getConfAssetManager());

	}

	/**
	 * Builds both screens in one pass; each block is filled when its list is non-empty after the
	 * ensure call and set to GONE otherwise. The lecture rows it creates carry their Lecture or
	 * Abstract as a tag for onClick.
	 */
	public void setData(final Session session, Data data,
			ConfAssetManager assetManager) {
		Button btnSwitch1 = (Button) findViewById(R.id.btnSwitchView1);
		btnSwitch1.setText(programSettings.sessionInfoTitle);
		btnSwitch1.setOnClickListener(this);
		Button btnSwitch2 = (Button) findViewById(R.id.btnSwitchView2);
		btnSwitch2.setText(programSettings.sessionLecturesTitle);
		btnSwitch2.setOnClickListener(this);
		// The match ignores case, so "Lectures" also opens the second screen (index 1) first.
		if ("lectures".equalsIgnoreCase(programSettings.sessionFirst)) {
			mWorkspace.setCurrentScreenNow(1, true);
		}

		((TextView) findViewById(R.id.sessionTitle1)).setText(session.name);
		((TextView) findViewById(R.id.sessionTitle2)).setText(session.name);

		/* date and location */
		session.ensureRoomDateLocationSet(this, data);
		TextView tvSubTitle = (TextView) findViewById(R.id.sessionSubtitle);
		tvSubTitle.setText(session.dateAndLocation);

		/* lecturers */
		TextView tvLecturers = (TextView) findViewById(R.id.lecturers);
		if (session.hasIdLecturers()) {
			session.ensureLecturersSet(data);
			if (session.hasLecturers()) {
				// The list starts with a bold heading and then one italic name per person, joined
				// by line breaks; a heading and two people give "<b>heading</b><br /><i>A</i><br
				// /><i>B</i>".
				ArrayList<String> lecturers = new ArrayList<String>();
				lecturers.add("<b>"
						+ getString(R.string.session_lecturers)
						+ "</b>");
				for (Person p : session.lecturers) {
					p.ensureDisplayStringSet();
					lecturers.add("<i>" + p.displayString + "</i>");
				}
				tvLecturers.setText(Html.fromHtml(TextUtils.join("<br />", lecturers)));
			} else {
				tvLecturers.setVisibility(View.GONE);
			}
		} else {
			tvLecturers.setVisibility(View.GONE);
		}

		/* themes */
		TextView tvThemes = (TextView) findViewById(R.id.themes);
		if (session.hasIdThemes()) {
			session.ensureThemesSet(data);
			if (session.hasThemes()) {
				ArrayList<String> themes = new ArrayList<String>();
				themes.add("<b>"
						+ getString(R.string.session_themes)
						+ "</b>");
				
				for (Theme theme : session.themes) {
					themes.add("<i>" + theme.name + "</i>");
				}
				tvThemes.setText(Html.fromHtml(TextUtils.join("<br />", themes)));
			} else {
				tvThemes.setVisibility(View.GONE);
			}
		} else {
			tvThemes.setVisibility(View.GONE);
		}

		/* sponsors */
		LinearLayout llSponsors = (LinearLayout) findViewById(R.id.sponsors);
		if (session.hasIdSponsors()) {
			session.ensureSponsorsSet(data);
			if (session.hasSponsors()) {
				for (Sponsor s : session.sponsors) {
					if (s.hasImage()) {
						ImageView img = new ImageView(this);
						// With a known size, the height comes from Convert.dpToPx applied to
						// image.height and the image is scaled to fit the row; otherwise the
						// height wraps the content.
						if (s.image.hasSize()) {
							img.setLayoutParams(new AbsListView.LayoutParams(
									AbsListView.LayoutParams.MATCH_PARENT, Convert.dpToPx(s.image.height, this)));
							img.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}
						else
						{
							img.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
						}
						
						img.setImageURI(assetManager.getFilesUri(s.image.url));
						llSponsors.addView(img);
					}
				}
			} else {
				llSponsors.setVisibility(View.GONE);
			}
		} else {
			llSponsors.setVisibility(View.GONE);
		}

		/* text */
		TextView tvText = (TextView) findViewById(R.id.additionalText);
		if (session.hasAdditionalText()) {
			tvText.setText(session.additionalText);
		} else {
			tvText.setVisibility(View.GONE);
		}

		/* lectures */

		LinearLayout llLectures = (LinearLayout) findViewById(R.id.lectures);
		if (session.hasIdLectures()) {
			session.ensureLecturesSet(data);
			if (session.hasLectures()) {

				// for every lecture..
				int lectureNumber = 1;
				// Each lecture gets its own inflated row; the counter numbers rows from 1, so the
				// first two show "1. " and "2. ".
				for (Lecture lecture : session.lectures) {

					// inflate
					final View lectureView = getLayoutInflater().inflate(
							R.layout.listview_row_lecture, null);

					// get UI controls
					TextView tvLectureIndex = (TextView) lectureView
							.findViewById(R.id.txtLectureIndex);
					TextView tvLectureTitle = (TextView) lectureView
							.findViewById(R.id.txtLectureTitle);
					TextView tvLectureHours = (TextView) lectureView
							.findViewById(R.id.txtLectureHours);
					TextView tvLectureAuthors = (TextView) lectureView
							.findViewById(R.id.txtLectureAuthors);
					TextView tvLectureAdditional = (TextView) lectureView
							.findViewById(R.id.txtLectureAdditional);
					LinearLayout llLectureAbstracts = (LinearLayout) lectureView
							.findViewById(R.id.llLectureAbstracts);
					Button btnAsk = (Button) lectureView
							.findViewById(R.id.btnAsk);
					Button btnRate = (Button) lectureView
							.findViewById(R.id.btnRate);

					// lecture number
					tvLectureIndex.setText(String.valueOf(lectureNumber++)
							+ ". ");

					// title
					tvLectureTitle.setText(lecture.name);

					// hours
					lecture.ensureDateRangeSet(this, data);
					if (lecture.hasDateRange()) {
						tvLectureHours.setText(lecture.dateRange);
					} else {
						tvLectureHours.setVisibility(View.GONE);
					}

					// authors
					if (lecture.hasIdLecturers()) {
						lecture.ensureLecturersSet(data);
						if (lecture.hasLecturers()) {
							ArrayList<String> authors = new ArrayList<String>();
							for (Person p : lecture.lecturers) {
								p.ensureDisplayStringSet();
								authors.add(p.displayString);
							}
							if (authors.isEmpty()) {
								tvLectureAuthors.setVisibility(View.GONE);
							} else {
								tvLectureAuthors.setText(TextUtils.join(", ",
										authors));
							}
						} else {
							tvLectureAuthors.setVisibility(View.GONE);
						}
					} else {
						tvLectureAuthors.setVisibility(View.GONE);
					}

					// additional text
					tvLectureAdditional
							.setVisibility(lecture.hasAdditionalText() ? View.VISIBLE
									: View.GONE);
					if (lecture.hasAdditionalText()) {
						// Windows line breaks become <br /> before Html.fromHtml parses the text,
						// because raw line breaks would be lost in the HTML.
						tvLectureAdditional.setText(Html.fromHtml(lecture.additionalText.replace("\r\n", "<br />")));
					}

					// ask
					if (programSettings.useAsk
							&& ((BuildConfig.USE_ASK_LECTURER && lecture
									.hasLecturers()) || !BuildConfig.USE_ASK_LECTURER)) {
						btnAsk.setVisibility(View.VISIBLE);
						btnAsk.setTag(lecture);
						btnAsk.setOnClickListener(this);
						// When the authors line is visible, the button's margins are reset to
						// zero.
						if (tvLectureAuthors.getVisibility() == View.VISIBLE) {
							((LinearLayout.LayoutParams) btnAsk
									.getLayoutParams())
									.setMargins(0, 0, 0, 0);
						}
					}

					// rate
					if (programSettings.useRate) {
						btnRate.setVisibility(View.VISIBLE);
						btnRate.setTag(lecture);
						btnRate.setOnClickListener(this);
						// This reads the Ask button's visibility, which was set just above, so the
						// Ask block must run before this one; the Rate button loses its margins
						// when no Ask button is shown.
						if (btnAsk.getVisibility() != View.VISIBLE) {
							((LinearLayout.LayoutParams) btnRate
									.getLayoutParams())
									.setMargins(0, 0, 0, 0);
						}
					}

					// abstracts
					if (lecture.hasIdAbstracts()) {
						lecture.ensureAbstractsSet(data);
						if (lecture.hasAbstracts()) {
							for (Abstract a : lecture.abstracts) {
								// inflate button
								Button btn = (Button) inflater.inflate(
										R.layout.button, null);
								// Every abstract button shares this id so onClick sends them all
								// to one case; the tag tells them apart.
								btn.setId(R.id.btnAbstractGet);
								btn.setTag(a);
								btn.setOnClickListener(this);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								params.setMargins(0, 0, 0, space);
								btn.setLayoutParams(params);
								// The label is the abstract forms joined by ", ", and it falls
								// back to the generic abstract label when it is still empty.
								if (a.hasIdAbstractForms()) {
									a.ensureAbstractFormsSet(data);
									if (a.hasAbstractForms()) {
										btn.setText(TextUtils.join(", ",
												a.abstractForms));
									}
								}
								if (TextUtils.isEmpty(btn.getText())) {
									btn.setText(getText(R.string.session_abstract));
								}
								llLectureAbstracts.addView(btn);
							}
						}
					} else {
						llLectureAbstracts.setVisibility(View.GONE);
					}

					llLectures.addView(lectureView);

				}

			} else {
				// With no lectures, the lectures screen is removed and its switch button is
				// hidden, so nothing can scroll to a screen that no longer exists.
				mWorkspace.removeView(findViewById(R.id.lecturesPart));
				btnSwitch1.setVisibility(View.GONE);
			}
		} else {
			mWorkspace.removeView(findViewById(R.id.lecturesPart));
			btnSwitch1.setVisibility(View.GONE);
		}

	}

	/**
	 * Swaps which of the two parts is visible, using the details part's current visibility to
	 * choose the direction.
	 */
	public void switchView() {
		View detailsPart = findViewById(R.id.detailsPart);
		View lecturesPart = findViewById(R.id.lecturesPart);
		if (detailsPart.getVisibility() == View.VISIBLE) {
			detailsPart.setVisibility(View.GONE);
			lecturesPart.setVisibility(View.VISIBLE);
		} else {
			detailsPart.setVisibility(View.VISIBLE);
			lecturesPart.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Abstract, Ask and Rate clicks come from the dynamic rows, and the two switch buttons
		// scroll the Workspace. btnSwitchView1 moves right to the lectures screen and
		// btnSwitchView2 moves back left.
		switch (v.getId()) {
		case R.id.btnAbstractGet:
			Intent intent = new Intent(this, AbstractActivity.class);
			intent.putExtra(
					android.content.Intent.EXTRA_TITLE,
					getString(R.string.abstract_abstract));
			intent.putExtra("data", (Abstract) v.getTag());
			startActivity(intent);
			break;
		case R.id.btnAsk:
			// Ask and Rate return early unless the tag is a Lecture set by setData.
			if (tag == null)
				return;
			if (!(tag instanceof Lecture))
				return;
			AskHelper.ask(this, session, (Lecture) tag, programSettings);

			break;
		case R.id.btnRate:
			if (tag == null)
				return;
			if (!(tag instanceof Lecture))
				return;
			RateHelper.rate(this, session, (Lecture) tag);

			break;
		case R.id.btnSwitchView1:
			mWorkspace.scrollRight();
			break;
		case R.id.btnSwitchView2:
			mWorkspace.scrollLeft();
			break;
		default:
			break;
		}
	}

	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status status) {
		// Only a successful update opens MainActivity; any other status leaves this screen as it
		// is.
		if (status == ITaskCompleted.Status.SUCCESS) {
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.session, menu);
		this.menu = menu;
		updateMenu();
		return true;
	}

	/**
	 * The two star items are mutually exclusive: exactly one is visible, chosen by isSessionSaved.
	 */
	private void updateMenu() {
		this.menu.findItem(R.id.action_star_on).setVisible(isSessionSaved);
		this.menu.findItem(R.id.action_star_off).setVisible(!isSessionSaved);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_star_off:

			// The saved state is stored first, then the local flag and the menu follow it, so the
			// shown star matches what was stored.
			dataManager.saveSession(sessionId);

			isSessionSaved = true;
			updateMenu();
			setHelpView(null);
			Toast.makeText(this, getString(R.string.session_added),
					Toast.LENGTH_SHORT).show();

			return true;
		case R.id.action_star_on:
			dataManager.forgetSession(sessionId);

			isSessionSaved = false;
			updateMenu();
			setHelpView(null);
			Toast.makeText(this, getString(R.string.session_removed),
					Toast.LENGTH_SHORT).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
