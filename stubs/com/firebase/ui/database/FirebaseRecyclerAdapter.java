// Stand-in for FirebaseUI's FirebaseRecyclerAdapter (no served FirebaseUI fits the in-memory database, and the
// app uses two of its releases): lists a query's children in key order and follows their changes. Built
// from options it listens between startListening and stopListening; built from a model class and row layout
// (the older release) it listens from the start until cleanup.
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Query query;
    private final SnapshotParser<T> parser;
    private final Class<T> modelClass;
    private final int modelLayout;
    private final Class<VH> viewHolderClass;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private boolean listening;

    private final ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            int index = indexAfter(previousChildName);
            snapshots.add(index, snapshot);
            notifyItemInserted(index);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            int index = indexOf(snapshot.getKey());
            snapshots.set(index, snapshot);
            notifyItemChanged(index);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            int index = indexOf(snapshot.getKey());
            snapshots.remove(index);
            notifyItemRemoved(index);
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.query = options.query;
        this.parser = options.parser;
        this.modelClass = null;
        this.modelLayout = 0;
        this.viewHolderClass = null;
    }

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query query) {
        this.query = query;
        this.parser = null;
        this.modelClass = modelClass;
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        startListening();
    }

    public void startListening() {
        if (!listening) {
            listening = true;
            query.addChildEventListener(childListener);
        }
    }

    public void stopListening() {
        if (listening) {
            listening = false;
            query.removeEventListener(childListener);
            snapshots.clear();
            notifyDataSetChanged();
        }
    }

    public void cleanup() {
        stopListening();
    }

    private int indexOf(String key) {
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Key not found: " + key);
    }

    private int indexAfter(String previousChildName) {
        return previousChildName == null ? 0 : indexOf(previousChildName) + 1;
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    public T getItem(int position) {
        return parseSnapshot(snapshots.get(position));
    }

    protected T parseSnapshot(DataSnapshot snapshot) {
        return parser != null ? parser.parseSnapshot(snapshot) : snapshot.getValue(modelClass);
    }

    /** Inflates the row layout into a viewHolderClass(View); adapters built from options make their own holders. */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewHolderClass == null) {
            throw new IllegalStateException("An adapter built from options must create its view holders");
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(modelLayout, parent, false);
        try {
            return viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(viewHolderClass.getName() + " needs a public (View) constructor", e);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    /** Binds a row; the options release overrides this one. */
    protected void onBindViewHolder(VH holder, int position, T model) {
        populateViewHolder(holder, model, position);
    }

    /** Binds a row; the older release overrides this one. */
    protected void populateViewHolder(VH holder, T model, int position) {
    }
}
