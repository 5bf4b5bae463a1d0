/*
 * Callbacks through which the inbox list adapter reports a tapped alert action and its position,
 * or a change to the seven-day cleanup switch.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import com.sybemex.forecastsdk.models.BSWeatherAlert;

interface BSAlertCellAdapterListener {

    void selectedAlerts(BSWeatherAlert alert, int pos);
    void selectedShare(BSWeatherAlert alert, int pos);
    void selectedDelete(BSWeatherAlert alert, int pos);
    void selectedMap(BSWeatherAlert alert, int pos);
    void changedDeleteSevenDays(boolean delete);
}
