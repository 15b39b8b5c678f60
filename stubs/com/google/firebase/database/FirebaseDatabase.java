/*
 * Stand-in for the Firebase Realtime Database client (no registry serves it): a small working
 * replacement, written for this project from its callers. It keeps the database in memory, one
 * tree shared by the whole process, as devices share the real server. Listeners get the node's
 * value when added and after every change of it, posted to the main Looper. A new listener's first
 * value goes ahead of the change notifications already waiting there (first values keep their own
 * order), so that a device's chain of first reads is not held behind other devices' changes. A
 * removed listener is told nothing more, and a transaction reads and writes its node in one step.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final ArrayDeque<Runnable> firstValues = new ArrayDeque<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        Object last;
        boolean removed;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<String>()).child(path);
    }

    static List<String> append(List<String> path, String child) {
        List<String> result = new ArrayList<>(path);
        for (String part : child.split("/"))
            if (!part.isEmpty())
                result.add(part);
        return result;
    }

    /** A copy of the value at path: a String (or other leaf), a map of children, or null. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map))
                return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        TreeMap<String, Object> result = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
            result.put((String) entry.getKey(), copy(entry.getValue()));
        return result;
    }

    /** Sets the value at path; null removes the node, and parents left empty with it. */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        if (value == null) {
            remove(root, path, 0);
        } else {
            TreeMap<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                Object next = node.get(key);
                if (!(next instanceof TreeMap)) {
                    next = new TreeMap<String, Object>();
                    node.put(key, next);
                }
                node = (TreeMap<String, Object>) next;
            }
            node.put(path.get(path.size() - 1), value);
        }
        for (Registration registration : registrations)
            deliverIfChanged(registration);
    }

    private static void remove(Map<?, ?> node, List<String> path, int depth) {
        String key = path.get(depth);
        if (depth == path.size() - 1) {
            node.remove(key);
            return;
        }
        Object child = node.get(key);
        if (child instanceof Map) {
            remove((Map<?, ?>) child, path, depth + 1);
            if (((Map<?, ?>) child).isEmpty())
                node.remove(key);
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        firstValues.add(delivery(registration, read(path)));
        if (firstValues.size() == 1)
            mainHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    for (Runnable next; (next = nextFirstValue()) != null; )
                        next.run();
                }
            });
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.removed = true;
                it.remove();
            }
        }
    }

    /** Runs the handler on the node's value and writes its result, with no other write between. */
    void transact(List<String> path, final Transaction.Handler handler) {
        final boolean committed;
        synchronized (this) {
            MutableData data = new MutableData(read(path));
            committed = handler.doTransaction(data).success;
            if (committed)
                write(path, data.value);
        }
        final DataSnapshot snapshot = new DataSnapshot(path.get(path.size() - 1), read(path));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, committed, snapshot);
            }
        });
    }

    private synchronized Runnable nextFirstValue() {
        return firstValues.poll();
    }

    private void deliverIfChanged(Registration registration) {
        Object value = read(registration.path);
        if (!Objects.equals(value, registration.last))
            mainHandler.post(delivery(registration, value));
    }

    private Runnable delivery(final Registration registration, Object value) {
        registration.last = value;
        List<String> path = registration.path;
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
        return new Runnable() {
            @Override
            public void run() {
                if (!registration.removed)
                    registration.listener.onDataChange(snapshot);
            }
        };
    }
}
