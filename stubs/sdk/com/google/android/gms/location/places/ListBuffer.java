// Stand-in for the old Places API (GeoDataApi), which no registry serves: only the members this app calls; not the real SDK.
package com.google.android.gms.location.places;

import android.os.Bundle;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A result that is a list with a status; released buffers refuse access. */
abstract class ListBuffer<T> implements DataBuffer<T>, Result {
    private final Status status;
    private List<T> items;

    ListBuffer(Status status, List<T> items) {
        this.status = status;
        this.items = new ArrayList<>(items);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T get(int position) {
        if (items == null) throw new IllegalStateException("buffer was released");
        return items.get(position);
    }

    @Override
    public Bundle getMetadata() {
        return null;
    }

    @Override
    public void release() {
        items = null;
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public boolean isClosed() {
        return items == null;
    }

    @Override
    public Iterator<T> iterator() {
        if (items == null) throw new IllegalStateException("buffer was released");
        return items.iterator();
    }

    @Override
    public Iterator<T> singleRefIterator() {
        return iterator();
    }
}
