/*
 * Exposes DebugLog's logging under this package's own class name by subclassing it and adding
 * nothing.
 */
package com.telnevex.framework.events;

import common.logging.core.DebugLog;

public class IrgLog extends DebugLog {
}
