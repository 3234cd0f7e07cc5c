/*
 * Holds one row of the score list: a zero-based stage number, the best score and its clear date.
 * Title and the high score list fill it, and ScoreListAdapter reads it.
 */
package kandy.android.squareblock;

/** スコア一覧の1行　ステージ番号、最高得点、クリア日 */
public class ScoreListViewItem {
	private int stage_number;
	private int score;
	private String clear_date;

	public void setStageNumber(int stage_number) {
		this.stage_number = stage_number;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setClearDate(String clear_date) {
		this.clear_date = clear_date;
	}

	public int getStageNumber() {
		return stage_number;
	}

	public int getScore() {
		return score;
	}

	public String getClearDate() {
		return clear_date;
	}
}
