// Stand-in for the Qiyu SDK's notification settings (defaults only).
package com.qiyukf.unicorn.api;

public class StatusBarNotificationConfig {
}
