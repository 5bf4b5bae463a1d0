/*
 * Listener base with one empty hook for each "will update" and "did update" notice that
 * BSWeatherLocationModel posts on the main thread. Subclasses override only the events they need,
 * and the alert hook also receives the model that changed.
 */
package com.sybemex.forecastsdk.models;

public class BSWeatherLocationModelListener
{

  protected void willUpdateDailyForecast()
  {
  }

  protected void didUpdateDailyForecast()
  {
  }

  protected void willUpdateHourlyForecast()
  {
  }

  protected void didUpdateHourlyForecast()
  {
  }

  protected void willUpdateSunEvents()
  {
  }

  protected void didUpdateSunEvents()
  {
  }

  protected void willUpdateCurrentConditions()
  {
  }

  protected void didUpdateCurrentConditions()
  {
  }

  protected void willUpdateMoonPhases()
  {
  }

  protected void didUpdateMoonPhases()
  {
  }

  protected void willUpdateTodayForecast()
  {
  }

  protected void didUpdateTodayForecast()
  {
  }

  protected void willUpdateAlerts()
  {
  }

  protected void didUpdateAlerts(final BSWeatherLocationModel weatherLocationModel)
  {
  }
}
