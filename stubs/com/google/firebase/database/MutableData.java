/*
 * Stand-in for the Firebase Realtime Database client: a node's value as a transaction sees and
 * changes it.
 */
package com.google.firebase.database;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
