/*
 * Fetches raw bytes, such as tile images, for a signed URL through a DataOperation that each
 * request creates for itself and stops on cancel.
 */
package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.IHostsController;
import com.bradanor.velocityweather.Core.Client.Operations.DataOperation;

public abstract class DataProductRequest extends ProductRequest
{
	private DataOperation operation;

	public DataProductRequest(@NonNull IHostsController hostsController, @NonNull String path, @Nullable APIParameters parameters) {
		super(hostsController, path, parameters);
		operation = new DataOperation();
	}

	@Nullable
	public byte[] executeSync() {
		// Blocks the calling thread and may return null. The URL is signed at call time, so
		// parameter changes made earlier are included.
		String internalUrl = getUrl();
		return operation.executeSync(internalUrl);
	}

	@Override
	public void onCancel() {
		operation.cancel();
	}
}
