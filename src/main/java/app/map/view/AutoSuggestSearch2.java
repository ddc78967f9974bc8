/*
 * Runs a text auto-suggest search as a background SearchTask configured from the request's
 * inherited settings. The task posts its result or error to the UI thread through UiThreadPoster,
 * and it is delivered there to a weakly held listener. If that listener has been garbage-collected
 * by the time the task finishes, the outcome is dropped. Only the most recently started task is
 * kept in the field, so cancel reaches that one alone.
 */
package app.map.view;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class AutoSuggestSearch2 extends SearchRequest<List<AutoSuggest>> {

	private SearchTask<List<AutoSuggest>> task = null;

	@Override
	public void search(WeakReference<ResultListener<List<AutoSuggest>>> listenerRef) {
		// An empty or null query builds a task without query text, a non-empty query one with it;
		// both get the center, bounds, language, locale, sort and filter.
		if (TextUtils.isEmpty(query)) {
			task = new SearchTask<List<AutoSuggest>>(engine) {

				@Override
				public void onResult(final List<AutoSuggest> results) {
					// The weak reference is read when the task finishes; null here means the
					// listener is gone and nothing is posted.
					ResultListener<List<AutoSuggest>> listener = listenerRef.get();
					if (listener != null) {
						UiThreadPoster.post(new Runnable() {
							@Override
							public void run() {
								deliver(listener, results, ErrorCode.NONE);
							}
						});
					}

				}

				@Override
				public void onError(final Outcome outcome) {
					ResultListener<List<AutoSuggest>> listener = listenerRef.get();
					if (listener != null) {
						UiThreadPoster.post(new Runnable() {
							@Override
							public void run() {
								// Errors deliver null results together with the outcome's error
								// code.
								deliver(listener, null, outcome.getError());
							}
						});
					}
				}
			};
		} else {
			task = new SearchTask<List<AutoSuggest>>(engine, query) {

				@Override
				public void onResult(final List<AutoSuggest> results) {
					ResultListener<List<AutoSuggest>> listener = listenerRef.get();
					if (listener != null) {
						UiThreadPoster.post(new Runnable() {
							@Override
							public void run() {
								deliver(listener, results, ErrorCode.NONE);
							}
						});
					}

				}

				@Override
				public void onError(final Outcome outcome) {
					ResultListener<List<AutoSuggest>> listener = listenerRef.get();
					if (listener != null) {
						UiThreadPoster.post(new Runnable() {
							@Override
							public void run() {
								deliver(listener, null, outcome.getError());
							}
						});
					}
				}
			};
		}
		// Both branches share this setup, so a new search option needs adding only here.
		task.setCenter(center);
		task.setBounds(bounds);
		task.setLanguage(language);
		task.setLocale(locale);
		task.setSort(sort);
		task.setFilter(filter);

		task.execute();
	}

	@Override
	public boolean cancel() {
		if (task != null) {
			task.cancel(true);
		}
		return true;
	}

	@Override
	public ErrorCode getErrorCode() {
		return ErrorCode.NONE;
	}

	public AutoSuggestSearch2(String query) {
		super(SearchTypes.TEXT_AUTOSUGGEST);
		this.query = query;
	}

	public AutoSuggestSearch2() {
		super(SearchTypes.TEXT_AUTOSUGGEST);

	}
}
