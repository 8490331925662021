// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso.a;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data of a game: its tags (in insertion order) and its move tree. Several {@link a} objects
 * may share one model; each keeps its own current position. Iterating gives the tag names.
 */
public class b implements Iterable<String> {

    final Map<String, String> tags = new LinkedHashMap<String, String>();
    private final d moves = new d();

    /** The move tree. */
    public d b() {
        return moves;
    }

    @Override
    public Iterator<String> iterator() {
        return java.util.Collections.unmodifiableSet(tags.keySet()).iterator();
    }
}
