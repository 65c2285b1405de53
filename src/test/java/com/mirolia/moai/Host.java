package com.mirolia.moai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessTokenSource;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The engine's Android host for the tests and the example: its Activity, its main thread, and where results land. */
final class Host {

	static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	// Runs the main thread's tasks until done holds, while the SDKs' background threads work.
	static void await(BooleanSupplier done) {
		for (int waits = 0; !done.getAsBoolean(); waits++) {
			if (waits == 1000) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	// The analytics hits stored in GoogleAnalytics' database, each as its fields.
	static List<Map<String, String>> hits(File database) {
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor cursor = db.rawQuery("SELECT hit_string FROM hits2 ORDER BY hit_id", null)) {
			while (cursor.moveToNext()) {
				Map<String, String> hit = new HashMap<String, String>();
				for (String field : cursor.getString(0).split("&")) {
					String[] pair = field.split("=", 2);
					hit.put(pair[0], Uri.decode(pair[1]));
				}
				hits.add(hit);
			}
		} catch (SQLiteException e) {
			// No hit is stored yet.
		}
		return hits;
	}

	// Leaves a token in the Facebook SDK's cache, as a login does.
	static void cacheLogin(Context context, String token, List<String> permissions) {
		Bundle login = new Bundle();
		TokenCachingStrategy.putToken(login, token);
		TokenCachingStrategy.putExpirationDate(login, new Date(Long.MAX_VALUE));
		TokenCachingStrategy.putPermissions(login, permissions);
		TokenCachingStrategy.putSource(login, AccessTokenSource.WEB_VIEW);
		TokenCachingStrategy.putLastRefreshDate(login, new Date());
		new SharedPreferencesTokenCachingStrategy(context).save(login);
	}
}
