/*
 * Base for all product requests. The host is read once at construction, but the API client signs
 * the URL from host, path and parameters on every getUrl call, so setAPIClient and setParameters
 * affect later calls. Subclasses start their own operations and report through handleResult and
 * handleError. Both of these check the canceled flag, which cancel sets before calling onCancel.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.IAPIClient;
import com.bradanor.velocityweather.Core.Client.IHostsController;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Utilities.Preconditions;

public abstract class ProductRequest
{
	@NonNull
	public final String host;

	@NonNull
	public final String path;

	@NonNull
	private APIParameters parameters;

	@NonNull
	private IAPIClient apiClient;

	/**
	 * Only cancel sets this flag and nothing shown clears it, so a canceled request stays silent.
	 */
	private boolean canceled = false;

	public ProductRequest(@NonNull IHostsController hostsController, @NonNull String path, @Nullable APIParameters parameters)
	{
		Preconditions.checkNotNull(hostsController, "hostsController cannot be null");
		Preconditions.checkNotEmpty(path, "path cannot be empty");

		this.host = hostsController.get();
		this.path = path;
		// A null parameter set becomes an empty one, so getUrl always has parameters to sign.
		this.parameters = parameters == null ? new APIParameters() : parameters;
		this.apiClient = SDKConfiguration.getAPIClient();
	}

	public void cancel() {
		// The flag is set before onCancel lets the subclass stop its operation.
		canceled = true;
		onCancel();
	}

	public abstract void onCancel();

	@NonNull
	public IAPIClient getAPIClient() {
		return apiClient;
	}

	@NonNull
	public APIParameters getParameters() {
		return parameters;
	}

	@NonNull
	protected String getUrl()
	{
		return apiClient.signURL(host, path, parameters);
	}

	// UI-thread callbacks are dispatched on the main looper; canceled requests deliver nothing
	protected void handleError(final APICallback callback, final Error error) {
		// UI-thread callbacks are posted to the main looper, and canceled is checked when the post
		// runs, so a cancel between posting and running still drops the error. Other callbacks run
		// on the current thread.
		if(callback instanceof UIThreadAPICallback) {
			new Handler(Looper.getMainLooper()).post(() -> {if (!canceled) callback.onError(error);});
		}
		else if(!canceled){
			callback.onError(error);
		}
	}

	protected <T> void handleResult(final APICallback<T> callback, final T result) {
		if(callback instanceof UIThreadAPICallback) {
			new Handler(Looper.getMainLooper()).post(() -> {if (!canceled) callback.onResponse(result);});
		}
		else if(!canceled){
			callback.onResponse(result);
		}
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public void setAPIClient(@NonNull IAPIClient apiClient)
	{
		Preconditions.checkNotNull(apiClient, "apiClient cannot be null");
		this.apiClient = apiClient;
	}

	public void setParameters(@NonNull APIParameters parameters)
	{
		Preconditions.checkNotNull(parameters, "parameters cannot be null");
		this.parameters = parameters;
	}
}
