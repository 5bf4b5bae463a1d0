/*
 * A host pool: get hands out hosts in rotation, and set replaces the pool with a non-empty list.
 */
package com.bradanor.velocityweather.Core.Client;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import java.util.List;

public interface IHostsController {
    /**
     * Returns the host in a circular way.
     *
     * @return a host
     */
    String get();

    /**
     * Set the host list.
     *
     * @param hosts hosts to set
     */
    void set(@NonNull @Size(min=1) final List<String> hosts);
}
