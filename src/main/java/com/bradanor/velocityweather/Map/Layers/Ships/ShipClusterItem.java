/*
 * Wraps one Ship for the clustering code. The position is taken from the ship's coordinate once,
 * at construction. Title and snippet are empty because ShipsLayer builds its own info window
 * content.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import com.bradanor.velocityweather.Core.Models.Observation.Ship;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;

final class ShipClusterItem implements ClusterItem {
    private LatLng position;
    private Ship ship;

    ShipClusterItem(Ship ship) {
        this.position = ship.coordinate;
        this.ship = ship;
    }

    public Ship getShip() {
        return this.ship;
    }

    @Override
    public LatLng getPosition() {
        return this.position;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSnippet() {
        return "";
    }

}
