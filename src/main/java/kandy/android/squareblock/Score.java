package kandy.android.squareblock;

import android.content.Context;

/** モード0のランキング　上位 SAVE_RANKING 件、高い順 */
public class Score extends ScoreClass {

	Score(Context context) {
		super(context, Global.FILE_NAME_SCORE_MODE0, SAVE_RANKING);
	}

	/** A score takes the place below those as high as it; one below all ten is dropped. */
	public void setScore(int new_score, Context context) {
		int rank = 0;
		while(rank < SAVE_RANKING && score[rank] >= new_score)
			rank++;
		if(rank == SAVE_RANKING)
			return;
		for(int i = SAVE_RANKING - 1; i > rank; i--) {
			score[i] = score[i - 1];
			clear_date[i] = clear_date[i - 1];
		}
		put(rank, new_score);
		save(context);
	}
}
