package pl.ixtano.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.Data;
import pl.ixtano.event.data.Day;
import pl.ixtano.event.data.Session;
import pl.ixtano.event.data.SessionList;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.Convert;

/**
 * Shows sessions as a timetable: one column for each Session.col, each column in time order,
 * every session placed by its time.
 * With a "day" extra it shows that day's sessions; with the mode "userSessions" (the schedule
 * module) it shows the saved sessions day by day, with their columns made consecutive. The
 * timetable is rebuilt in onResume, so a session starred or forgotten meanwhile shows up at
 * once. With nothing to show the screen says so and closes.
 */
public class TimetableActivity extends ConfBaseActivity implements View.OnClickListener {

	public static final String MODE_USER_SESSIONS = "userSessions";

	/** Column width in dp. */
	private static final int COLUMN_WIDTH = 160;

	/** Height in dp of one minute. */
	private static final int MINUTE_HEIGHT = 2;

	/** Height in dp below which a short session's cell is not shrunk. */
	private static final int MIN_CELL_HEIGHT = 48;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timetable);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Bundle bundle = getIntent().getExtras();
		boolean userSessions = bundle != null
				&& MODE_USER_SESSIONS.equals(bundle.getString(EXTRA_MODE));
		if (!userSessions && (bundle == null || !bundle.containsKey(EXTRA_DAY))) {
			finish();
			return;
		}

		Data data = dataManager.getData();
		if (data == null) {
			finish();
			return;
		}

		LinearLayout timetable = (LinearLayout) findViewById(R.id.timetable);
		timetable.removeAllViews();

		int shown = 0;
		if (userSessions) {
			SessionList saved = dataManager.getSavedSessions(true);
			if (!saved.isEmpty()) {
				for (Day day : dataManager.getProgramDays(false)) {
					shown += addDay(timetable, data, day,
							data.getSessionsByDay(saved, day, false));
				}
			}
		} else {
			Day day = (Day) bundle.getSerializable(EXTRA_DAY);
			shown = addDay(timetable, data, day,
					data.getSessionsByDay(data.sessionList, day, true));
		}

		if (shown == 0) {
			Toast.makeText(this, getText(R.string.session_no_elements),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Adds the day's heading and its grid: one column for each Session.col that has sessions
	 * (empty columns are left out), each session placed by its time, from the day's first start,
	 * and as wide as the columns it spans.
	 * 
	 * @return how many sessions were placed
	 */
	private int addDay(LinearLayout timetable, Data data, Day day, SessionList daySessions) {
		if (day == null || daySessions.isEmpty()) {
			return 0;
		}

		// the columns that have sessions, each in time order
		int maxCol = daySessions.getMaxCol();
		ArrayList<Integer> colNumbers = new ArrayList<Integer>();
		ArrayList<SessionList> columns = new ArrayList<SessionList>();
		long dayStart = Long.MAX_VALUE;
		for (int col = 0; col <= maxCol; col++) {
			SessionList column = new SessionList();
			column.addAll(Data.getSessionsByDayAndColRange(daySessions,
					day.from.getTime(), day.to.getTime(), col, col));
			if (column.isEmpty()) {
				continue;
			}
			column.sortByDate();
			colNumbers.add(col);
			columns.add(column);
			for (Session session : column) {
				dayStart = Math.min(dayStart, session.from.getTime());
			}
		}
		if (columns.isEmpty()) {
			return 0;
		}

		int columnWidth = Convert.dpToPx(COLUMN_WIDTH, this);
		FrameLayout grid = new FrameLayout(this);
		grid.setLayoutParams(new LinearLayout.LayoutParams(columnWidth * columns.size(),
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// a session spanning several columns is placed once, in its first column
		ArrayList<Session> placed = new ArrayList<Session>();
		for (int k = 0; k < columns.size(); k++) {
			for (Session session : columns.get(k)) {
				if (placed.contains(session)) {
					continue;
				}
				placed.add(session);

				int span = 0;
				for (int j = k; j < colNumbers.size() && colNumbers.get(j) <= session.getColEnd(); j++) {
					span++;
				}
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						columnWidth * span,
						Math.max(toHeight(session.to.getTime() - session.from.getTime()),
								Convert.dpToPx(MIN_CELL_HEIGHT, this)));
				params.leftMargin = columnWidth * k;
				params.topMargin = toHeight(session.from.getTime() - dayStart);
				grid.addView(createSessionView(grid, session, data), params);
			}
		}

		TextView header = (TextView) inflater.inflate(R.layout.timetable_day, timetable, false);
		header.setText(ConfApplication.sdfDayName.format(day.from) + ", "
				+ ConfApplication.sdfDate.format(day.from));
		timetable.addView(header);
		timetable.addView(grid);
		return placed.size();
	}

	/**
	 * The height in pixels of a time span, MINUTE_HEIGHT dp for each minute.
	 */
	private int toHeight(long millis) {
		return Convert.dpToPx((int) (millis / DateUtils.MINUTE_IN_MILLIS) * MINUTE_HEIGHT, this);
	}

	private View createSessionView(ViewGroup parent, Session session, Data data) {
		View cell = inflater.inflate(R.layout.timetable_cell, parent, false);

		((TextView) cell.findViewById(R.id.txtSessionTitle)).setText(session.name);

		session.ensureRoomDateLocationSet(this, data);
		((TextView) cell.findViewById(R.id.txtSessionSubtitle)).setText(session.dateAndLocation);

		cell.findViewById(R.id.ivStar).setVisibility(
				dataManager.isSessionSaved(session.id) ? View.VISIBLE : View.GONE);

		session.ensureColorSet(data);
		if (session.hasColor()) {
			cell.findViewById(R.id.colorStrip).setBackgroundColor(session.color.getInt());
		}

		cell.setTag(session);
		cell.setOnClickListener(this);
		return cell;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (!(tag instanceof Session)) {
			return;
		}
		Intent intent = new Intent(this, SessionActivity.class);
		intent.putExtra(Intent.EXTRA_TITLE,
				getString(R.string.session_session));
		intent.putExtra(EXTRA_DATA, (Session) tag);
		startActivity(intent);
	}

	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status status) {
		if (status == ITaskCompleted.Status.SUCCESS) {
			startActivity(new Intent(this, MainActivity.class));
		}
	}

}
