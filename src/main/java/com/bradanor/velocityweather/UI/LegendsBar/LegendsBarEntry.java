/*
 * One legend shown in the legends bar: its label, the product code and config it belongs to, and
 * the loaded legend.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

public class LegendsBarEntry {

  @Nullable
  private final String name;
  @NonNull
  private final String productCode;
  @NonNull
  private final String productConfig;
  @NonNull
  private final Legend legend;

  public LegendsBarEntry(@Nullable String name, @NonNull String productCode, @NonNull String productConfig, @NonNull Legend legend) {
    this.name = name;
    this.productCode = productCode;
    this.productConfig = productConfig;
    this.legend = legend;
  }

  @Nullable
  public String getName() {
    return name;
  }

  @NonNull
  public String getProductCode() {
    return productCode;
  }

  @NonNull
  public Legend getLegend() {
    return legend;
  }
}
