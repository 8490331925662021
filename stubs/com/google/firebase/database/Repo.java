// Stand-in for the Firebase Realtime Database's storage (firebase-database is not served): the tree of one
// database in this process and the listeners on it, told of each change on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

final class Repo {
    static final List<String> ROOT = Collections.emptyList();

    /** Firebase's key order: keys that read as 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = intKey(a);
            Integer y = intKey(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    /** null, a leaf (String, Long, Double, Boolean) or an unmodifiable SortedMap of children; never changed in place. */
    private Object root;

    private static Integer intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof SortedMap)) {
                return null;
            }
            node = ((SortedMap<?, ?>) node).get(key);
        }
        return node;
    }

    /** A copy of node with the value at path[index..] replaced; empty parents disappear, as in Firebase. */
    private static Object replace(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof SortedMap) {
            for (Map.Entry<?, ?> entry : ((SortedMap<?, ?>) node).entrySet()) {
                children.put((String) entry.getKey(), entry.getValue());
            }
        }
        String key = path.get(index);
        Object child = replace(children.get(key), path, index + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : Collections.unmodifiableSortedMap(children);
    }

    /** What a query shows: its node, cut to the last children when it has a limit. */
    private Object view(Query query) {
        Object node = nodeAt(root, query.path);
        if (query.limit == 0 || !(node instanceof SortedMap)) {
            return node;
        }
        SortedMap<?, ?> children = (SortedMap<?, ?>) node;
        TreeMap<String, Object> last = new TreeMap<>(KEY_ORDER);
        int skip = children.size() - query.limit;
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            if (skip-- <= 0) {
                last.put((String) entry.getKey(), entry.getValue());
            }
        }
        return Collections.unmodifiableSortedMap(last);
    }

    synchronized void setValue(List<String> path, Object value) {
        root = replace(root, path, 0, value);
        for (Registration registration : new ArrayList<>(registrations)) {
            update(registration);
        }
    }

    synchronized void register(Registration registration) {
        registrations.add(registration);
        update(registration);
    }

    /** Drops the listener at the query's location; a query without a limit drops it from every query there. */
    synchronized void unregister(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.path.equals(query.path)
                    && (query.limit == 0 || registration.query.limit == query.limit)) {
                registration.removed = true;
                it.remove();
            }
        }
    }

    private void update(final Registration registration) {
        final Object after = view(registration.query);
        if (registration.started && Objects.equals(after, registration.last)) {
            return;
        }
        final Object before = registration.last;
        registration.last = after;
        registration.started = true;
        if (registration.once) {
            registrations.remove(registration);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!registration.removed) {
                    registration.deliver(before, after);
                }
            }
        });
    }

    abstract static class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        boolean started;
        volatile boolean removed;
        Object last;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }

        abstract void deliver(Object before, Object after);
    }

    static final class ValueRegistration extends Registration {
        ValueRegistration(Query query, ValueEventListener listener, boolean once) {
            super(query, listener, once);
        }

        @Override
        void deliver(Object before, Object after) {
            ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.getRef(), after));
        }
    }

    static final class ChildRegistration extends Registration {
        ChildRegistration(Query query, ChildEventListener listener) {
            super(query, listener, false);
        }

        @Override
        void deliver(Object before, Object after) {
            ChildEventListener childListener = (ChildEventListener) listener;
            SortedMap<?, ?> old = before instanceof SortedMap ? (SortedMap<?, ?>) before : Collections.emptySortedMap();
            SortedMap<?, ?> now = after instanceof SortedMap ? (SortedMap<?, ?>) after : Collections.emptySortedMap();
            DatabaseReference ref = query.getRef();
            for (Map.Entry<?, ?> entry : old.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    childListener.onChildRemoved(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<?, ?> entry : now.entrySet()) {
                String key = (String) entry.getKey();
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), entry.getValue());
                if (!old.containsKey(key)) {
                    childListener.onChildAdded(snapshot, previous);
                } else if (!entry.getValue().equals(old.get(key))) {
                    childListener.onChildChanged(snapshot, previous);
                }
                previous = key;
            }
        }
    }
}
