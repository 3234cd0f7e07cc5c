package kandy.android.squareblock;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 得点記録クラス　Score（モード0）と ScoreMode1 の共通部分 */
public class ScoreClass implements Config {

	protected int[] score;
	protected String[] clear_date;
	private String file_name;

	/**
	 * Reads the record kept in file_name: one score#date line per slot, in the format of Global's
	 * settings file. A missing file leaves every slot empty.
	 */
	ScoreClass(Context context, String file_name, int size) {
		this.file_name = file_name;
		score = new int[size];
		clear_date = new String[size];
		String[] line = Global.readFile(file_name, context).split(Global.SEPARATOR_LV1);
		for(int i = 0; i < size; i++) {
			clear_date[i] = "";
			if(i >= line.length)
				continue;
			String[] column = line[i].split(Global.SEPARATOR_LV2);
			if(column.length < Global.COLUMNS)
				continue;
			score[i] = Integer.parseInt(column[0]);
			clear_date[i] = column[1];
		}
	}

	public int getScore(int i) {
		return score[i];
	}

	public String getClearDate(int i) {
		return clear_date[i];
	}

	/** Puts a score made now in slot i, kept at the ranking's display limit. */
	protected void put(int i, int new_score) {
		score[i] = Math.min(new_score, MAX_SCORE_VALUE);
		clear_date[i] = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
	}

	protected void save(Context context) {
		String str = "";
		for(int i = 0; i < score.length; i++) {
			str += score[i] + Global.SEPARATOR_LV2 + clear_date[i] + Global.SEPARATOR_LV1;
		}
		Global.saveFile(file_name, str, context);
	}
}
