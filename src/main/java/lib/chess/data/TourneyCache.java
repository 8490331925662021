package lib.chess.data;

import com.dorvinex.live.ui.TourneyListFragment;
import com.dorvinex.live.vo.TourneyVO;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live tourneys as last loaded by the tourney list, looked up by id.
 */
public class TourneyCache {
    private static final TourneyCache instance = new TourneyCache();

    public static TourneyCache getInstance() {
        return instance;
    }

    /** Null when the list is not loaded or holds no tourney with that id. */
    public TourneyVO getTourney(String tid) {
        JSONArray tourneys = TourneyListFragment.tourneys;
        if (tourneys != null && tid != null) {
            for (int i = 0; i < tourneys.length(); i++) {
                JSONObject node = tourneys.optJSONObject(i);
                if (node != null && tid.equals(node.optString("id"))) {
                    return new Gson().fromJson(node.toString(), TourneyVO.class);
                }
            }
        }
        return null;
    }
}
