/*
 * Stand-in for the Firebase Realtime Database client: a path into the in-memory tree of
 * FirebaseDatabase (see there).
 */
package com.google.firebase.database;

import java.util.List;

/**
 * setValue and removeValue return nothing here, where Firebase returns a Task, and no listener is
 * ever cancelled, so onCancelled is never called.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.append(path, pathString));
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        database.listen(path, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                database.unlisten(path, this);
                listener.onDataChange(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onCancelled(databaseError);
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void runTransaction(Transaction.Handler handler) {
        database.transact(path, handler);
    }
}
