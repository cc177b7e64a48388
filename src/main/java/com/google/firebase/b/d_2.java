/*
 * Process-wide single instance kept in an AtomicReference: a(Context) installs one if none exists,
 * a() returns it or null before that, and the other two methods keep no state.
 */
package com.google.firebase.b;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class d_2
{
	private d_2(Context ctx)
	{

	}

	private static final AtomicReference<d_2> instance = new AtomicReference<>();

	@Nullable
	public static d_2 a()
	{
		return instance.get();
	}

	public static d_2 a(Context ctx)
	{
		// compareAndSet keeps the first instance, so a later call still builds a new d_2 but
		// discards it.
		instance.compareAndSet(null, new d_2(ctx));
		return instance.get();
	}

	public static void a(@NonNull com.google.firebase.b.b_2 newToken) {}

	public static Set<String> b()
	{
		return Collections.emptySet();
	}
}
