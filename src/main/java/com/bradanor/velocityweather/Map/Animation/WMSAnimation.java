/*
 * Animation of a tiled product drawn as whole-view WMS images. collectFrames asks the instances
 * data source for the product's time steps and adds their dates to the controller's timeline.
 * loadFrames then fetches, for every timeline date, the image of the newest instance at or before
 * that date (the oldest one for dates before all instances) and keeps it decoded. During playback
 * each date's image goes to the delegate; a frame that failed to load is kept as null, so playback
 * goes on and the delegate skips it.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WMSAnimation extends Animation {

    private final float timestep;
    private final MapHelper.WMSMapRect rect;
    private final WMSAnimationDelegate delegate;
    private final WMSDataSource dataSource;
    private final WMSProductInstancesDataSource instancesDataSource;

    /**
     * Instances sorted oldest first, and the forecast issue time they belong to; set once the
     * instances arrive.
     */
    private volatile List<ProductInstance> instances = new ArrayList<>();
    private volatile String forecastIssuedTime;
    /**
     * Loaded frames by timeline date; a date maps to null when its image could not be had.
     */
    private final Map<Date, Bitmap> frames = Collections.synchronizedMap(new HashMap<>());
    private volatile boolean cancelled;

    public WMSAnimation(float timestep, @NonNull MapHelper.WMSMapRect rect, @NonNull WMSAnimationDelegate delegate,
                        @NonNull WMSDataSource dataSource, @NonNull WMSProductInstancesDataSource instancesDataSource) {
        this.timestep = timestep;
        this.rect = Preconditions.checkNotNull(rect, "rect cannot be null");
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
        this.dataSource = Preconditions.checkNotNull(dataSource, "dataSource cannot be null");
        this.instancesDataSource = Preconditions.checkNotNull(instancesDataSource, "instancesDataSource cannot be null");
    }

    @Override
    void collectFrames(@NonNull FrameCollector frameCollector) {
        TimelineFrameCollector collector = (TimelineFrameCollector) frameCollector;
        instancesDataSource.requestProductInstances(new WMSProductInstancesDataSource.InstancesCallback() {
            @Override
            public void onInstancesLoaded(ProductInstanceArray loaded, @Nullable String issuedTime) {
                List<ProductInstance> sorted = new ArrayList<>(loaded);
                Collections.sort(sorted, (a, b) -> a.date.compareTo(b.date));
                instances = sorted;
                forecastIssuedTime = issuedTime;
                synchronized (collector.frames) {
                    for (ProductInstance instance : sorted) {
                        collector.frames.add(instance.date);
                    }
                }
                collector.latch.countDown();
            }

            @Override
            public void onDataNotAvailable() {
                collector.latch.countDown();
            }
        });
    }

    @Override
    void cancelAnimation() {
        cancelled = true;
        dataSource.cancelWMSRequests();
        frames.clear();
        delegate.stopAnimation();
    }

    @Override
    boolean isFrameExist(@NonNull Date date) {
        return frames.containsKey(date);
    }

    @Override
    float getTimestep() {
        return timestep;
    }

    @Override
    void prepareAnimation() {
        delegate.prepareAnimation(rect);
    }

    @Override
    void startAnimation() {
        delegate.startAnimation();
    }

    @Override
    int loadFrames(@NonNull List<Date> dates, @NonNull FrameProgressListener frameProgressListener) {
        List<Date> timeline = new ArrayList<>(dates);
        int processed = 0;
        for (Date date : timeline) {
            if (cancelled) {
                break;
            }
            ProductInstance instance = instanceFor(date);
            Bitmap image = null;
            if (instance != null) {
                byte[] data = dataSource.requestWMSFrame(rect, instance, forecastIssuedTime);
                if (data != null) {
                    image = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
            if (cancelled) {
                break;
            }
            frames.put(date, image);
            processed++;
            frameProgressListener.notifyProgress(this, processed, timeline.size());
        }
        return timeline.size();
    }

    @Override
    void updateFrame(@NonNull Date datetime) {
        delegate.updateFrame(this, frames.get(datetime));
    }

    /**
     * The newest instance not after the date, or the oldest one when the date comes before all of
     * them; null without instances.
     */
    @Nullable
    private ProductInstance instanceFor(Date date) {
        List<ProductInstance> list = instances;
        if (list.isEmpty()) {
            return null;
        }
        ProductInstance found = list.get(0);
        for (ProductInstance instance : list) {
            if (instance.date.after(date)) {
                break;
            }
            found = instance;
        }
        return found;
    }
}
