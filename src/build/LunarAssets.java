/*
 * Precomputes the lunar text and 2-char label of all 42 days of every month grid, in both week
 * layouts. main fills the festival and solar-term tables first, because cell reads them. It then
 * walks each year and month, starts both grids with gridStart and calls cell once per day. cell
 * keeps finished cells in CELLS by solar date, because the grids of neighbouring months share
 * days. Label precedence in cell: lunar festival, New Year's Eve, a 2-char solar festival, solar
 * term, then the lunar day or month name.
 */
import com.alribex.bquick.MonthDay;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Build step (run by pom.xml after compile): writes the assets lunars/lunar_<year*100+month0>.srl
 * that CalendarUtil.loadTexts reads, for every month CalendarUtil lists (this year - 100 through
 * 2100). One line per cell of the 6x7 grid: [0,5) the lunar text "month-day" of MonthDay (the key
 * lunar reminders are matched by) and [6,8) the 2-char label (festival, solar term, or the lunar
 * day; the month name on its first day) for the Sunday-first grid, [9,14) and [15,17) the same for
 * the Monday-first grid. Usage: java -cp classes:lunar.jar LunarAssets.java <assets dir>
 */
public class LunarAssets {

	/**
	 * Lunar "month-day" text to festival label, filled from the pairs in main.
	 */
	private static final Map<String, String> FESTIVALS = new HashMap<>();
	private static final Map<String, String> TERMS = new HashMap<>();
	/**
	 * Finished cell strings by solar date, reused by every grid that shows the same day.
	 */
	private static final Map<String, String> CELLS = new HashMap<>();

	public static void main(String[] args) throws IOException {
		String[] festivals = {"正-初一", "春节", "正-十五", "元宵", "二-初二", "龙头", "五-初五", "端午", "七-初七", "七夕",
				"八-十五", "中秋", "九-初九", "重阳", "腊-初八", "腊八"};
		for (int i = 0; i < festivals.length; i += 2) {
			FESTIVALS.put(festivals[i], festivals[i + 1]);
		}
		int firstYear = Calendar.getInstance().get(Calendar.YEAR) - 100;
		// Runs to 2101, one year past the grids, so the January 2101 days that a December 2100
		// grid can reach still find their terms.
		for (int year = firstYear; year <= 2101; year++) {
			for (Map.Entry<String, Solar> term : Lunar.fromYmd(year, 6, 1).getJieQiTable().entrySet()) {
				// Keeps only table entries named by one of the 24 terms in MonthDay.solarTerms.
				if (MonthDay.solarTerms.contains(term.getKey())) {
					TERMS.put(term.getValue().toYmd(), term.getKey());
				}
			}
		}
		File dir = new File(args[0], "lunars");
		dir.mkdirs();
		for (int year = firstYear; year <= 2100; year++) {
			for (int month = 0; month < 12; month++) {
				Calendar sunday = gridStart(year, month, Calendar.SUNDAY);
				Calendar monday = gridStart(year, month, Calendar.MONDAY);
				StringBuilder lines = new StringBuilder();
				// 42 cells make six weeks. Both calendars move one day per line, so line i pairs
				// the i-th cell of each grid.
				for (int i = 0; i < 42; i++) {
					lines.append(cell(sunday)).append(' ').append(cell(monday)).append('\n');
					sunday.add(Calendar.DAY_OF_MONTH, 1);
					monday.add(Calendar.DAY_OF_MONTH, 1);
				}
				// March 2030 is month 2, so it is written as lunar_203002.srl.
				try (FileOutputStream out = new FileOutputStream(new File(dir, "lunar_" + (year * 100 + month) + ".srl"))) {
					out.write(lines.toString().getBytes("UTF-8"));
				}
			}
		}
	}

	/** The first cell of the grid, as SrlApplication.fillCalendar counts it. */
	private static Calendar gridStart(int year, int month, int firstDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Noon keeps the 24-hour step in cell on the next date even across a daylight-saving
		// change.
		calendar.set(year, month, 1, 12, 0);
		// A month starting on Wednesday (DAY_OF_WEEK 4) steps back (4-1+7)%7 = 3 days for the
		// Sunday grid and 2 for the Monday grid.
		calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7));
		return calendar;
	}

	private static String cell(Calendar calendar) {
		Solar solar = Solar.fromCalendar(calendar);
		String cell = CELLS.get(solar.toYmd());
		if (cell != null) {
			return cell;
		}
		MonthDay md = new MonthDay(calendar.getTime());
		// A leap month makes the text five characters, e.g. "闰四-初一", which is the width %-5s pads
		// shorter texts to.
		String text = md.getMonthText() + "-" + md.getDayText();
		String label = FESTIVALS.get(text);
		if (label == null && (md.getDayText().equals("廿九") || md.getDayText().equals("三十"))) {
			// 除夕 is the lunar year's last day, the eve of 正-初一.
			MonthDay next = new MonthDay(calendar.getTimeInMillis() + 24 * 3600 * 1000L);
			label = next.getMonthText().equals("正") && next.getDayText().equals("初一") ? "除夕" : null;
		}
		for (String name : solar.getFestivals()) {
			// Shown in 2 chars: "国庆节" as "国庆"; longer names are left out.
			String shortName = name.length() == 3 && name.endsWith("节") ? name.substring(0, 2) : name;
			// Sets label only while it is still null, so the first 2-char name wins and a lunar
			// festival is never replaced.
			label = label == null && shortName.length() == 2 ? shortName : label;
		}
		label = label == null ? TERMS.get(solar.toYmd()) : label;
		if (label == null) {
			// A leap month's first day reads 闰月, as a 2-char label must.
			label = !md.getDayText().equals("初一") ? md.getDayText() : md.getMonthText().length() > 1 ? "闰月" : md.getMonthText() + "月";
		}
		// E.g. "正-十五 元宵".
		cell = String.format("%-5s %s", text, label);
		CELLS.put(solar.toYmd(), cell);
		return cell;
	}
}
