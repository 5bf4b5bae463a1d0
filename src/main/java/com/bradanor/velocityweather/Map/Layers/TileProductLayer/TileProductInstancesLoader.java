/*
 * Issues product instance requests for one product code and config. requestProductInstances
 * fetches up to instancesLimit instances for animation, and requestNewestProductInstance fetches
 * one. Both keep their request so that cancel can reach every request still tracked. Limit and max
 * age can change, and new values affect only requests made afterwards.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TileProductInstancesLoader implements WMSProductInstancesDataSource {

    public interface ProductInstanceCallback {
        void onDataNotAvailable();
        void onInstanceLoaded(ProductInstance instance, String productIssuedTime);
    }

    private final String productCode;
    private final String productConfig;
    private int maxAge;
    private int instancesLimit;

    /**
     * Wrapped with Collections.synchronizedList, so iterating must hold the list's lock, which
     * cancel does.
     */
    private final List<ProductInstancesRequest> requests = Collections
            .synchronizedList(new ArrayList<ProductInstancesRequest>());

    public TileProductInstancesLoader(String code, String config, int limit, int maxAge) {
        productCode = code;
        productConfig = config;
        this.maxAge = maxAge;
        this.instancesLimit = limit;
    }

    @Override
    public void requestProductInstances(InstancesCallback callback) {

        // Captures the current instancesLimit and maxAge at the moment the request is built.
        ProductInstancesRequest request = new ProductInstancesRequest(productCode, productConfig, instancesLimit,
                maxAge);
        request.executeAsync(new InstancesResponseHandler(callback));
        // Requests are never removed when they finish, so the list keeps growing until cancel
        // clears it.
        requests.add(request);
    }

    public void requestNewestProductInstance(ProductInstanceCallback callback) {
        // A limit of 1 asks only for the newest instance, still filtered by the current maxAge.
        ProductInstancesRequest request = new ProductInstancesRequest(productCode, productConfig, 1, maxAge);
        request.executeAsync(new InstanceResponseHandler(callback));
        requests.add(request);
    }

    public void cancel()
    {
        synchronized(requests)
        {
            // cancel request just in case
            for(ProductInstancesRequest req : requests)
            {
                req.cancel();
            }
        }

        // clear runs outside the synchronized block; the synchronized list takes its own lock for
        // this call.
        requests.clear();
    }

    public void setInstancesLimit(int instancesLimit) {
        this.instancesLimit = instancesLimit;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }
}
