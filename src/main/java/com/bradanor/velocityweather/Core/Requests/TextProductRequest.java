/*
 * Fetches a JSON text product, finds its data key and turns it into a model with the configured
 * parser, then delivers either the model or an error. A data array becomes an APIList, and an
 * empty list counts as no result; otherwise a data object is parsed on its own.
 */
package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.Operations.TextProductOperation;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.bradanor.velocityweather.Utilities.JsonHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextProductRequest<T extends APIModel>  extends APIProductRequest
{
	@NonNull
	private Parser parser;

	/**
	 * Protected so subclasses can run their own request flow on the same operation, which onCancel
	 * stops.
	 */
	@NonNull
	protected TextProductOperation mOperation;

	public TextProductRequest(@NonNull String path, @Nullable APIParameters parameters, @NonNull Class<? extends Parser> parserClass) throws IllegalAccessException, InstantiationException {
		super(path, parameters);
		Preconditions.checkNotNull(parserClass, "parserClass cannot be null");

		// The parser class needs an accessible no-argument constructor; otherwise this reflective
		// call throws the declared exceptions.
		this.parser = parserClass.newInstance();
		this.mOperation = new TextProductOperation();
	}

	public void executeAsync(@NonNull final APICallback<T> callback) {
		Preconditions.checkNotNull(callback, "callback cannot be null");
		mOperation.executeAsync(getUrl(), new APICallback() {
			@Override
			public void onError(@NonNull Error error) {
				handleError(callback, error);
			}

			@Override
			@SuppressWarnings("unchecked")
			public void onResponse(@NonNull Object result) {
				JSONObject asObj = (JSONObject) result;
				APIModel model = parseJsonResponse(asObj);
				if(model != null) {
					handleResult(callback, (T)model);
				} else {
					handleError(callback, new Error("parser has returned null"));
				}
			}
		});
	}

	@Override
	public void onCancel() {
		mOperation.cancel();
	}

	@Nullable
	protected APIModel parseJsonResponse(@NonNull JSONObject result)
	{
		// JsonHelper is asked for an array under data before an object, so an array always takes
		// the list path.
		JSONArray arr = JsonHelper.recursiveArrayForKey(result, "data");
		if (arr != null) {
			APIList array = parser.parse(arr);
			// An empty list returns null, which executeAsync reports as an error.
			if (array .isEmpty()) return null;
			return array;
		}
		JSONObject obj = JsonHelper.recursiveObjectForKey(result, "data");
		return (obj != null) ? parser.parse(obj) : null;
	}

	public TextProductRequest(@NonNull String path, @Nullable APIParameters parameters, @NonNull Parser parser) {
		super(path, parameters);
		Preconditions.checkNotNull(parser, "parser cannot be null");
		this.parser = parser;
		this.mOperation = new TextProductOperation();
	}
}
