// Stand-in for the one-click sign-in SDK's per-request settings.
package com.mobile.auth.task;

public class TaskConfig {
}
