/*
 * Rotates through a list of hosts and returns the next one on each call when more than one is
 * configured; set replaces the list in place. Both methods are synchronized, so the index and the
 * list change together.
 */
package com.bradanor.velocityweather.Core.Client;

import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.annotation.VisibleForTesting;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostsController implements IHostsController {

    @VisibleForTesting
    List<String> hosts = new CopyOnWriteArrayList<>();

    private int index = 0;

    public HostsController(@NonNull @Size(min=1) final List<String> hosts) {
        Preconditions.checkNotNullOrEmpty(hosts, "hosts cannot be null or empty");
        this.hosts.addAll(hosts);
    }

    @Override
    synchronized public String get() {
        if (this.hosts.size() == 1) {
            return this.hosts.get(0);
        }
        // The index moves before the read, so with hosts [A, B, C] successive calls return B, C,
        // A, B, and the wrap also covers a list that set has shortened.
        this.index ++;
        if (this.index >= this.hosts.size()) {
            this.index = 0;
        }

        return this.hosts.get(this.index);
    }

    @Override
    synchronized public void set(@NonNull @Size(min=1) final List<String> hosts) {
        Preconditions.checkNotNullOrEmpty(hosts, "hosts cannot be null or empty");
        this.hosts.clear();
        this.hosts.addAll(hosts);
    }
}
