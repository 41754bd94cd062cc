/*
 * Pairs a display name with an intent, with a visible flag that starts true.
 */
package com.obreza.youyuan;

import android.content.Intent;

public final class NamedIntent {
	public String name;
	public Intent intent;
	boolean visible = true;

	public NamedIntent(String n, Intent i) {
		name = n;
		intent = i;
	}
}
