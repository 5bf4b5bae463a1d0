/*
 * Holds one alert subscription: the alert type's identity, category and code, its display title
 * and description, and whether the user is subscribed. Title and description prefer the text
 * StringManager has for this uuid and fall back to the stored fields. clone copies through those
 * getters.
 */
package com.sybemex.forecastsdk.models;

import androidx.annotation.NonNull;

import com.sybemex.forecastsdk.controllers.StringManager;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Stores alert specific subscription data.
 */
public class BSSubscription implements Serializable {
    @Expose private String alertTitle; //Will return string based on the type uuid
    @Expose private String category;
    @Expose private String description; //Will return string based on the type uuid
    @Expose private boolean immutable;
    @Expose private boolean subscribed;
    @Expose private String code;
    @Expose private String uuid;

    public String getAlertTitle() {
        // The StringManager lookup runs on every call and wins over the stored title whenever it
        // returns non-null; the field is only the fallback.
        String result = StringManager.getInstance().getTitleForAlertTypeId(this.uuid);
        if (result != null) {
            return result;
        }
        return alertTitle;
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        // Same lookup order as the title: the StringManager text for the uuid comes first, and the
        // stored description is used only when that is null.
        String result = StringManager.getInstance().getDescriptionForAlertTypeId(this.uuid);
        if (result != null) {
            return result;
        }
        return description;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isImmutable() {
        return immutable;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImmutable(boolean immutable) {
        this.immutable = immutable;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @NonNull
    @Override
    public BSSubscription clone() {
        // Values are copied through the getters, so when StringManager has text for the uuid, the
        // clone stores that looked-up title and description in its fields instead of the raw ones.
        BSSubscription cloneSubscription = new BSSubscription();
        cloneSubscription.setUuid(this.getUuid());
        cloneSubscription.setAlertTitle(this.getAlertTitle());
        cloneSubscription.setCategory(this.getCategory());
        cloneSubscription.setDescription(this.getDescription());
        cloneSubscription.setSubscribed(this.isSubscribed());
        cloneSubscription.setImmutable(this.isImmutable());
        cloneSubscription.setCode(this.getCode());

        return cloneSubscription;
    }
}
