package com.bradanor.velocityweather.Core.Models;

/**
 * The base model from which all models are extended from.
 */
public abstract class APIModel {
}
