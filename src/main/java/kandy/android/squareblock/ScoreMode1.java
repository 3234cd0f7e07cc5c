package kandy.android.squareblock;

import android.content.Context;

/** モード1の記録　ステージごとの最高得点 */
public class ScoreMode1 extends ScoreClass {

	ScoreMode1(Context context) {
		super(context, Global.FILE_NAME_SCORE_MODE1, MAX_STAGE);
	}

	/** Only a higher score replaces the stage's best. */
	public void setScore(int stage, int new_score, Context context) {
		if(new_score <= score[stage])
			return;
		put(stage, new_score);
		save(context);
	}
}
