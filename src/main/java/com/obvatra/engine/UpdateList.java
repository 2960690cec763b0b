/*
 * Collects updatables into pending through add, then freeze turns them into the fixed updates
 * array in insertion order, with count set to its length.
 */
package com.obvatra.engine;

import java.util.ArrayList;

public final class UpdateList {

    public Updatable[] updates;
    public int count = 0;
    ArrayList pending = null;
    private ArrayList spare = null;
    private Float[] cachedValues = null;
    public int index = 0;
    public Updatable[] fixedUpdates;

    public UpdateList() {
        super();
    }

    public final void freeze() {
        count = pending.size();
        this.updates = new Updatable[count];
        int i = 0;
        while (i != count) {
            this.updates[i] = (Updatable) this.pending.get(i);
            ++i;
        }
        // Once pending is null, any later add fails, so freeze must be the final step.
        this.pending.clear();
        this.pending = null;
        return;
    }

    public final void add(final Updatable u) {
        this.pending.add(u);
        return;
    }
}
