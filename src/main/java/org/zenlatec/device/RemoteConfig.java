/*
 * Static getters for tunable settings. Each getter except getDefaultReminderHours reads the shared
 * Bundle under the same key "N/A" and passes its own default, so one stored value would answer
 * every getter of matching type. CalendarReminder reads isCalendarReminderEnabled,
 * getCalendarReminderDays and getDefaultReminderHours.
 */
package org.zenlatec.device;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

// Remote settings; the bundle is never filled here, so every getter yields its default
public class RemoteConfig {
	/**
	 * Static Bundle shared by all the getters below.
	 */
	private static Bundle defaults = new Bundle();
	
	
	public static boolean isRemoteFlagA() {
		return defaults.getBoolean("N/A", true);
	}
	
	public static boolean isRemoteFlagB() {
		return defaults.getBoolean("N/A", true);
	}
	
	public static boolean isRemoteFlagC() {
		return defaults.getBoolean("N/A", false);
	}
	
	public static boolean isRemoteFlagD() {
		return defaults.getBoolean("N/A", true);
	}
	
	public static boolean isRemoteFlagE() {
		return defaults.getBoolean("N/A", true);
	}
	
	public static boolean isRemoteFlagF() {
		return defaults.getBoolean("N/A", true);
	}
	
	public static boolean isRemoteFlagG() {
		return defaults.getBoolean("N/A", true);
	}

	public static int getRemoteIntH() {
		return defaults.getInt("N/A", 10);
	}

	public static boolean isRemoteFlagI() {
		return defaults.getBoolean("N/A", true);
	}

	public static boolean isRemoteFlagJ() {
		return defaults.getBoolean("N/A", false);
	}

	public static boolean isRemoteFlagK() {
		return defaults.getBoolean("N/A", false);
	}

	public static int getRemoteIntA() {
		return defaults.getInt("N/A", 2);
	}

	public static boolean isRemoteOptionB() {
		return defaults.getBoolean("N/A", true);
	}

	public static boolean isRemoteOptionC() {
		return defaults.getBoolean("N/A", false);
	}

	public static boolean isRemoteOptionD() {
		return defaults.getBoolean("N/A", false);
	}

	public static int getRemoteIntE() {
		return defaults.getInt("N/A", 2);
	}

	public static int getRemoteIntF() {
		return defaults.getInt("N/A", 1);
	}

	public static int getRemoteIntG() {
		return defaults.getInt("N/A", 50);
	}

	public static int getRemoteIntHAlt() { return defaults.getInt("N/A", 300); }

	/**
	 * getFloat returns the given default when the key is absent, as getInt and getBoolean do.
	 */
	public static float getRemoteFloatI() {
		return defaults.getFloat("N/A", 0.005f);
	}

	public static int getRemoteIntJ() {
		return defaults.getInt("N/A", 200);
	}

	public static int getRemoteIntK() {
		return defaults.getInt("N/A", 1);
	}

	public static int getRemoteIntL() {
		return defaults.getInt("N/A", 1);
	}

	public static float getRemoteFloatM() {
		return defaults.getFloat("N/A", 0.05f);
	}

	public static int getRemoteIntN() {
		return defaults.getInt("N/A", 40);
	}

	/**
	 * Default 30; CalendarReminder adds one day, so the recurrence ends 31 days ahead.
	 */
	public static int getCalendarReminderDays() {
		return defaults.getInt("N/A", 30);
	}

	/**
	 * Default true, so addCalendarEvents goes ahead unless this returns false.
	 */
	public static boolean isCalendarReminderEnabled() {
		return defaults.getBoolean("N/A", true);
	}

	/**
	 * Builds a new mutable list of 11 and 19 on each call, without using the Bundle, so callers
	 * may add to it without affecting later calls.
	 */
	public static List<Integer> getDefaultReminderHours() {
		List<Integer> reminderRawStatus = new ArrayList<>();
		reminderRawStatus.add(11);
		reminderRawStatus.add(19);
		return reminderRawStatus;
	}

	/**
	 * Unlike the other getters, these three return String defaults from the same key.
	 */
	public static String getDbChecksum() {
		return defaults.getString("N/A", "47095299777b8cd0ac6c270c89e9e99defc4d4e7");
	}

	public static String getDatabaseUrl() {
		return defaults.getString("N/A", "https://word.example/apps/cyhjw/chengyu_v13.db");
	}

	public static String getFeedbackUrl() {
		return defaults.getString("N/A", "https://service.vallara.net/feedback");
	}

	public static boolean isRemoteOptionU() {
		return defaults.getBoolean("N/A", true);
	}

	public static int getRemoteIntV() {
		return defaults.getInt("N/A", 15);
	}

	public static int getRemoteIntW() {
		return defaults.getInt("N/A", 3);
	}

	public static int getRemoteIntX() {
		return defaults.getInt("N/A", 3);
	}

	public static int getRemoteIntY() {
		return defaults.getInt("N/A", 5);
	}

	public static int getRemoteIntZ() {
		return defaults.getInt("N/A", 10);
	}
}
