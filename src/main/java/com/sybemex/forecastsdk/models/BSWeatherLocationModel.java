/*
 * Ties a stored location to a BSWeatherModel built for the same coordinate, keeps that model's
 * coordinate in step whenever the location moves, and drives refreshes of up to seven kinds of
 * weather data. Every refreshWeatherData overload ends in the list-based version. It posts a "will
 * update" notice for each requested type, asks the weather model to refresh that type, and on each
 * callback posts the matching "did update" notice and counts completions until the optional
 * completion handler fires. Notices run on the main looper over a snapshot of the listener list.
 * The accessors return whatever the weather model currently holds.
 */
package com.sybemex.forecastsdk.models;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSWeatherLocationModel extends BSCoreLocationModel
{

  /**
   * Registered observers, kept free of duplicates by addWeatherListener, which also recreates the
   * list if it is null. The notifiers iterate over a copy, so a listener may add or remove
   * listeners from inside its own callback.
   */
  private List<BSWeatherLocationModelListener> weatherListeners = new ArrayList<>();
  /**
   * Set to true when a refresh with valid coordinates starts, and back to false when the
   * completion count reaches the total.
   */
  private boolean refreshingWeather = false;
  /**
   * Bound to the main looper, so listener callbacks run on the UI thread whatever thread the
   * weather model calls back on.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Shared by every pending callback of the latest refresh. Starting another refresh resets both
   * counters, so callbacks still pending from an earlier refresh then count toward the new total.
   */
  int totalToComplete = 0;
  int numComplete = 0;
  /**
   * Final and assigned only after super(...) returns. If the superclass constructor calls an
   * overridden setter, this field is still null at that point, which is why set and setCoordinate
   * check it.
   */
  private final BSWeatherModel weather;

  /**
   * One constant per refresh branch and notifier pair. The parameterless refresh requests all
   * seven in this order.
   */
  public enum BSWeatherType
  {
    DAILY_FORECAST, HOURLY_FORECAST, SUN_EVENTS, CURRENT_CONDITIONS, TODAYS_FORECAST, MOON_PHASE, ALERTS
  }

  public BSWeatherLocationModel(JsonObject json, JsonDeserializationContext jContext)
  {
    super(json, jContext);
    weather = new BSWeatherModel(getCoordinate());
  }

  public BSWeatherLocationModel(BSLocationModel_v1 legacyLocation)
  {
    super(legacyLocation);
    weather = new BSWeatherModel(getCoordinate());
  }

  public BSWeatherLocationModel(LatLng coordinate, String uuid, String actualName, String nickName, String timezoneId)
  {
    super(coordinate, uuid, actualName, nickName, timezoneId);
    weather = new BSWeatherModel(getCoordinate());

  }

  /**
   * Delegates with a null uuid, name and timezone id.
   */
  public BSWeatherLocationModel(double latitude, double longitude)
  {
    this(latitude, longitude, null, null, null);

  }


  /**
   * The single name is used as both the actual name and the nickname.
   */
  public BSWeatherLocationModel(double latitude, double longitude, String uuid, String name, String timezoneId)
  {
    this(new LatLng(latitude, longitude), uuid, name, name, timezoneId);

  }


  /**
   * The base class applies the fix first, then the weather model gets the new latitude and
   * longitude. A null location leaves the weather coordinate unchanged.
   */
  @Override
  public void set(Location clientLocation)
  {
    super.set(clientLocation);

    if (weather != null && clientLocation != null)
    {
      weather.setCoordinate(clientLocation.getLatitude(), clientLocation.getLongitude());
    }
  }

  /**
   * The coordinate must be non-null once weather exists, since its latitude and longitude are read
   * directly.
   */
  @Override
  public void setCoordinate(LatLng coordinate)
  {
    super.setCoordinate(coordinate);
    if (weather != null)
    {
      weather.setCoordinate(coordinate.latitude, coordinate.longitude);
    }
  }

  /**
   * After the base update, the weather coordinate is re-synced only if "location_value" holds a
   * JSON string that parses to an object containing a "coordinates" array. Any JSON failure is
   * printed and the weather model is left unchanged.
   */
  @Override
  public void updateWithData(JSONObject jObj)
  {
    super.updateWithData(jObj);
    String location_value_string = null;

    try
    {
      // The value is a JSON-encoded string rather than a nested object, so it is read as text and
      // parsed a second time below.
      location_value_string = jObj.getString("location_value");
    } catch (JSONException e)
    {
      e.printStackTrace();
    }

    if (location_value_string != null)
    {
      JSONObject lvs_jObj = null;

      try
      {
        lvs_jObj = new JSONObject(location_value_string);
      } catch (JSONException e)
      {
        e.printStackTrace();
      }
      if (lvs_jObj != null)
      {
        JSONArray coordinates = null;

        try
        {
          coordinates = lvs_jObj.getJSONArray("coordinates");
        } catch (JSONException e)
        {
          e.printStackTrace();
        }

        if (coordinates != null)
        {
          // The array is only tested for presence. The values copied come from this model's own
          // latitude and longitude, as left by the superclass update.
          weather.setCoordinate(getLatitude(), getLongitude());
        }
      }
    }
  }


  /**
   * Each notifier below posts one Runnable to the main handler, so the notice runs later, after
   * the caller returns. It then calls one hook on every listener registered at the time the
   * Runnable runs.
   */
  private void notifyWillUpdateDailyForecast()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.willUpdateDailyForecast();
      }
    });

  }

  private void notifyDidUpdateDailyForecast()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.didUpdateDailyForecast();
      }
    });
  }


  private void notifyWillUpdateHourlyForecast()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.willUpdateHourlyForecast();
      }
    });
  }

  private void notifyDidUpdateHourlyForecast()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.didUpdateHourlyForecast();
      }
    });
  }

  private void notifyWillUpdateSunEvents()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.willUpdateSunEvents();
      }
    });
  }

  private void notifyDidUpdateSunEvents()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.didUpdateSunEvents();
      }
    });
  }

  private void notifyWillUpdateCurrentConditions()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.willUpdateCurrentConditions();
      }
    });
  }

  private void notifyDidUpdateCurrentConditions()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.didUpdateCurrentConditions();
      }
    });
  }

  private void notifyWillUpdateTodaysForecast()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.willUpdateTodayForecast();
      }
    });
  }

  private void notifyDidUpdateTodaysForecast()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.didUpdateTodayForecast();
      }
    });
  }

  private void notifyWillUpdateMoonPhase()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.willUpdateMoonPhases();
      }
    });
  }

  private void notifyDidUpdateMoonPhase()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.didUpdateMoonPhases();
      }
    });
  }

  private void notifyWillUpdateAlerts()
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.willUpdateAlerts();
      }
    });
  }

  /**
   * Unlike the other notices, this one hands the model to the listener, so a listener shared by
   * several locations can tell which one changed.
   */
  private void notifyDidUpdateAlerts(BSWeatherLocationModel locationModel)
  {
    handler.post(() ->
    {
      for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners))
      {
        listener.didUpdateAlerts(locationModel);
      }
    });
  }

  /**
   * Duplicates are detected with contains, so a listener equal to one already registered is
   * ignored.
   */
  public void addWeatherListener(BSWeatherLocationModelListener newListener)
  {
    if (weatherListeners == null)
    {
      weatherListeners = new ArrayList<>();
    }

    if (!weatherListeners.contains(newListener))
    {
      weatherListeners.add(newListener);
    }
  }

  public void removeWeatherListener(BSWeatherLocationModelListener listener)
  {
    if (weatherListeners != null)
    {
      weatherListeners.remove(listener);
    }
  }


  /**
   * Looks up the application context. If none is available, nothing is refreshed, neither base
   * data nor weather.
   */
  public void forceRefreshData()
  {
    Context context = ApplicationContextManager.getInstance().getAppContext();

    if (context != null)
    {
      forceRefreshData(context);
    }
  }

  /**
   * Refreshes base data, then forces every weather type with no completion handler.
   */
  @Override
  public void forceRefreshData(@NonNull Context context)
  {
    super.forceRefreshData(context);
    refreshWeatherData(true);
  }

  /**
   * Requests all types without forcing and without a completion handler.
   */
  public void refreshWeatherData()
  {
    refreshWeatherData(false, null);
  }

  public void refreshWeatherData(Boolean forceGet)
  {
    refreshWeatherData(forceGet, null);
  }

  /**
   * Builds the full list of all seven types in enum order and delegates with the caller's force
   * flag and handler.
   */
  public void refreshWeatherData(final Boolean forceGet, final CompletionHandler completionHandler)
  {

    List<BSWeatherType> types = new ArrayList<>();
    types.add(BSWeatherType.DAILY_FORECAST);
    types.add(BSWeatherType.HOURLY_FORECAST);
    types.add(BSWeatherType.SUN_EVENTS);
    types.add(BSWeatherType.CURRENT_CONDITIONS);
    types.add(BSWeatherType.TODAYS_FORECAST);
    types.add(BSWeatherType.MOON_PHASE);
    types.add(BSWeatherType.ALERTS);

    refreshWeatherData(types, forceGet, completionHandler);
  }

  public void refreshWeatherData(final List<BSWeatherType> weatherTypes, final Boolean forceGet)
  {
    refreshWeatherData(weatherTypes, forceGet, null);

  }

  /**
   * Example: with all seven types, totalToComplete is 7 and the handler fires when the seventh
   * callback raises numComplete to 7, in whatever order the weather model answers. An empty list
   * sets the total to 0 but starts no callbacks, so the handler is never called.
   */
  public void refreshWeatherData(final List<BSWeatherType> weatherTypes, final Boolean forceGet, final CompletionHandler completionHandler)
  {
    Log.d("TAG", "refreshing weather data");
    // Without valid coordinates, no notices are posted and the handler, if any, is told success at
    // once.
    if (hasValidCoordinates())
    {
      Logger.iLog("BSCombo!", "refreshing weather data lat: " + getLatitude() + " lon: " + getLongitude(),
          ApplicationContextManager.getInstance().getAppContext());
      refreshingWeather = true;
      // The total is set before any request starts, so a callback that arrives early cannot see a
      // smaller total and finish too soon.
      totalToComplete = weatherTypes.size();
      numComplete = 0;

      for (BSWeatherType type : weatherTypes)
      {

        switch (type)
        {


          case DAILY_FORECAST:
            notifyWillUpdateDailyForecast();
            // Only the daily forecast also receives the location's country and state.
            weather.refreshDailyForecast(getCountry(), getState(), forceGet, s ->
            {
              notifyDidUpdateDailyForecast();
              numComplete++;
              if (numComplete >= totalToComplete)
              {
                refreshingWeather = false;
                if (completionHandler != null)
                {
                  completionHandler.onSuccess();
                }
              }
            });

            break;
          case HOURLY_FORECAST:
            notifyWillUpdateHourlyForecast();
            weather.refreshHourlyForecast(forceGet, s ->
            {
              notifyDidUpdateHourlyForecast();
              numComplete++;
              if (numComplete >= totalToComplete)
              {
                refreshingWeather = false;
                if (completionHandler != null)
                {
                  completionHandler.onSuccess();
                }
              }
            });
            break;

          case SUN_EVENTS:
            notifyWillUpdateSunEvents();
            weather.refreshSunPositions(forceGet, s ->
            {
              notifyDidUpdateSunEvents();
              numComplete++;
              if (numComplete >= totalToComplete)
              {
                refreshingWeather = false;
                if (completionHandler != null)
                {
                  completionHandler.onSuccess();
                }
              }
            });
            break;

          case CURRENT_CONDITIONS:
            notifyWillUpdateCurrentConditions();
            weather.refreshCurrentWeather(forceGet, s ->
            {
              // The "did update" notice is skipped when no condition is available, but the
              // completion count still advances so the handler can fire.
              if (weather.getCondition() != null)
              {
                notifyDidUpdateCurrentConditions();
              }
              numComplete++;
              if (numComplete >= totalToComplete)
              {
                refreshingWeather = false;
                if (completionHandler != null)
                {
                  completionHandler.onSuccess();
                }
              }
            });
            break;

          case TODAYS_FORECAST:
            notifyWillUpdateTodaysForecast();
            weather.refreshTodaysForecast(forceGet, result ->
            {
              notifyDidUpdateTodaysForecast();
              numComplete++;
              if (numComplete >= totalToComplete)
              {
                refreshingWeather = false;
                if (completionHandler != null)
                {
                  completionHandler.onSuccess();
                }
              }
            });
            break;

          case MOON_PHASE:
            notifyWillUpdateMoonPhase();
            weather.refreshMoonPhase(forceGet, s ->
            {
              notifyDidUpdateMoonPhase();
              numComplete++;
              if (numComplete >= totalToComplete)
              {
                refreshingWeather = false;
                if (completionHandler != null)
                {
                  completionHandler.onSuccess();
                }
              }
            });
            break;

          case ALERTS:
            notifyWillUpdateAlerts();
            weather.refreshAlerts(forceGet, s ->
            {
              notifyDidUpdateAlerts(this);
              numComplete++;
              if (numComplete >= totalToComplete)
              {
                refreshingWeather = false;
                if (completionHandler != null)
                {
                  completionHandler.onSuccess();
                }
              }
            });
            break;

        }

      }
    }
    else if (completionHandler != null)
    {
      completionHandler.onSuccess();
    }
  }


  //Weather data accessors
  public Condition getCondition()
  {
    // Each accessor delegates to the weather model and returns null only when that model is
    // absent. Otherwise it returns whatever the model holds, which may be data from before the
    // latest refresh finished.
    if (weather != null)
    {
      return weather.getCondition();
    }
    else
    {
      return null;
    }
  }

  public SunEvents getSunEvents()
  {
    if (weather != null)
    {
      return weather.getSunEvents();
    }
    else
    {
      return null;
    }
  }

  public DailyForecast getTodayForecast()
  {
    if (weather != null)
    {
      return weather.getTodayForecast();
    }
    else
    {
      return null;
    }
  }

  public MoonPhase getMoonPhase()
  {
    if (weather != null)
    {
      return weather.getMoonPhase();
    }
    else
    {
      return null;
    }
  }

  public List<DailyForecast> getDailyForecasts()
  {
    if (weather != null)
    {
      return weather.getDailyForecasts();
    }
    else
    {
      return null;
    }
  }

  public List<HourlyForecast> getHourlyForecasts()
  {
    if (weather != null)
    {
      return weather.getHourlyForecasts();
    }
    else
    {
      return null;
    }
  }

  public List<Alert> getAlerts()
  {
    if (weather != null)
    {
      return weather.getAlerts();
    }
    else
    {
      return null;
    }
  }

}
