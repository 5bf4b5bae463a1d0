/*
 * Lists the available instances of a tile product from meta/tiles/product-instances/code/config.
 * The response is parsed by a ProductInstanceParser that receives the limit and a server offset. A
 * null or empty list is reported as an error instead of an empty result.
 */
package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.Operations.JSONArrayOperation;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.ProductInstanceParser;
import com.bradanor.velocityweather.Utilities.Preconditions;

import org.json.JSONArray;

public class ProductInstancesRequest extends APIProductRequest
{
	@NonNull
	private ProductInstanceParser productInstanceParser;
	@NonNull
	private JSONArrayOperation jsonArrayOperation;

	public ProductInstancesRequest(@NonNull String productCode, @NonNull String productConfig, @IntRange(from = 0) int limit) {
		this(productCode, productConfig, limit, 0);
	}

	public ProductInstancesRequest(@NonNull String productCode, @NonNull String productConfig) {
		// Limit 0 means no limit parameter is sent, and the offset is 0.
		this(productCode, productConfig, 0, 0);
	}

	public ProductInstancesRequest(@NonNull String productCode, @NonNull String productConfig, @IntRange(from = 0) int limit, int serverOffset) {
		// Limit 0 sends an empty parameter set, while limit 5 sends limit=5.
		super("meta/tiles/product-instances/" + productCode + "/" + productConfig, limit == 0 ? new APIParameters() : new APIParameters("limit", String.valueOf(limit)));
		// The parser receives the offset and the limit exactly as given.
		this.productInstanceParser = new ProductInstanceParser(serverOffset, limit);
		this.jsonArrayOperation = new JSONArrayOperation();
	}

	public void executeAsync(@NonNull final APICallback<ProductInstanceArray> callback) {
		Preconditions.checkNotNull(callback, "callback cannot be null");
		jsonArrayOperation.executeAsync(getUrl(), new APICallback<JSONArray>() {
			@Override
			public void onError(@NonNull Error error) {
				handleError(callback, error);
			}

			@Override
			public void onResponse(@NonNull JSONArray result) {

				APIList resultList = productInstanceParser.parse(result);

				if(resultList == null || resultList.isEmpty()) {
					handleError(callback, new Error("Parser return null or empty array"));
				} else{
					handleResult(callback, (ProductInstanceArray) resultList);
				}
			}
		});
	}

	@Override
	public void onCancel() {
		jsonArrayOperation.cancel();
	}
}
