/*
 * Runs one authentication request at a time under a timeout. start() installs a fresh
 * ResultHandler, replaces the scheduled executor and schedules a timeout task, then requestAuth()
 * generates a key, stores it as the token and sends the request through AuthRequestManager. The
 * response callback and the timeout task both lock this object, check that the handler is still
 * set, and null it after reporting, so whichever runs first reports once and the other does
 * nothing. The callback also shuts the executor down, which cancels the pending timeout. Failures
 * are caught and reported, logged or ignored instead of being thrown.
 */
package com.mobile.auth.request;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.auth.crypto.AuthCrypto;
import com.mobile.auth.gatewayauth.ExceptionReporter;
import com.mobile.auth.monitor.EventTracker;
import com.mobile.auth.monitor.SdkLogger;
import com.mobile.auth.net.AuthRequestManager;
import com.mobile.auth.net.RequestCallback;
import com.mobile.auth.task.TaskConfig;

import java.net.URLDecoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AuthRequester {
    /**
     * Single-thread scheduler holding the timeout task of the latest start(); it is replaced on
     * each start() and nulled once shut down.
     */
    private ScheduledExecutorService executor;
    /**
     * Handler for the request in progress; it is null once a result, failure or timeout has been
     * reported, which is what both the callback and the timeout task check.
     */
    private ResultHandler handler;
    /**
     * Key of the most recent request; the callback decrypts with its own captured copy, so a later
     * request changing this field does not affect an earlier request's decryption.
     */
    private String token;

    private void requestAuth(final Context context, final int type) {
        try {
            EventTracker.track(context, "1002", "");
            String newToken = AuthCrypto.generateKey();
            // The callback decrypts with the local key, and reports only while the handler it was
            // started with is still current, so a later start() cannot be taken over by it.
            token = newToken;
            final ResultHandler current = handler;
            AuthRequestManager.getInstance().request(context, type, newToken, new RequestCallback() {
                @Override
                public void onResult(int status, String body) {
                    try {
                        synchronized (AuthRequester.this) {
                            if (handler == null || handler != current) {
                                return;
                            }
                            // Shutting the executor down here cancels the pending timeout task, so
                            // it cannot fire after a response has been handled.
                            shutdown(AuthRequester.this);
                            // Only status 1 is parsed as a JSON body; otherwise a non-empty body is
                            // passed on as the error text.
                            if (status == 1) {
                                try {
                                    JSONObject jSONObject = new JSONObject(body);
                                    String code = jSONObject.optString("code");
                                    String msg = jSONObject.optString("msg");
                                    String data = jSONObject.optString("data");
                                    // On code "0", data is decrypted with this request's key and URL-decoded as
                                    // UTF-8, and the whole decoded JSON goes to onSuccess;
                                    // accessCode is only used for tracking. Any other code passes
                                    // msg and the raw data to onFailure.
                                    if ("0".equals(code)) {
                                        // If decryption or decoding throws, or the decoded text is
                                        // not JSON, the catch below reports a parse error instead
                                        // of success.
                                        String decode = URLDecoder.decode(AuthCrypto.decrypt(data, newToken), "UTF-8");
                                        String accessCode = new JSONObject(decode).optString("accessCode");
                                        EventTracker.track(context, "1003", accessCode);
                                        handler.onSuccess(msg, decode);
                                    } else {
                                        EventTracker.track(context, "1004", "");
                                        handler.onFailure(msg, data);
                                    }
                                } catch (Exception e) {
                                    // The raw body is put in the error text, whether JSON parsing,
                                    // decryption or URL decoding failed.
                                    handler.onError("PC数据解析异常(" + body + ")");
                                }
                            } else if (TextUtils.isEmpty(body)) {
                                handler.onError("网络请求失败");
                            } else {
                                handler.onError(body);
                            }
                            // Clearing the handler marks the request finished, so a timeout task
                            // that still gets the lock finds nothing to report.
                            handler = null;
                        }
                    } catch (Throwable e) {
                        try {
                            ExceptionReporter.report(e);
                        } catch (Throwable e1) {
                            ExceptionReporter.report(e1);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            try {
                ExceptionReporter.report(e);
            } catch (Throwable e1) {
                ExceptionReporter.report(e1);
            }
        }
    }

    private void shutdownExecutor() {
        try {
            if (executor != null) {
                // shutdownNow drops the scheduled timeout and interrupts it if it is running;
                // nulling the field makes a second call a no-op.
                executor.shutdownNow();
                executor = null;
            }
        } catch (Exception ignored) {
        } catch (Throwable e) {
            // Exceptions are swallowed silently; only other Throwables, such as Errors, reach
            // ExceptionReporter.
            try {
                ExceptionReporter.report(e);
            } catch (Throwable e1) {
                ExceptionReporter.report(e1);
            }
        }
    }

    /**
     * Static entry point to shutdownExecutor(), used by both the callback and the timeout task; a
     * null argument causes a NullPointerException that is reported.
     */
    public static void shutdown(AuthRequester authRequester) {
        try {
            authRequester.shutdownExecutor();
        } catch (Throwable e) {
            try {
                ExceptionReporter.report(e);
            } catch (Throwable e1) {
                ExceptionReporter.report(e1);
            }
        }
    }

    /**
     * Returns the key of the most recent request, or null before any request.
     */
    public static String getToken(AuthRequester authRequester) {
        try {
            return authRequester.token;
        } catch (Throwable e) {
            try {
                ExceptionReporter.report(e);
                return null;
            } catch (Throwable e1) {
                ExceptionReporter.report(e1);
                return null;
            }
        }
    }

    public static ResultHandler getHandler(AuthRequester authRequester) {
        try {
            return authRequester.handler;
        } catch (Throwable e) {
            try {
                ExceptionReporter.report(e);
                return null;
            } catch (Throwable e1) {
                ExceptionReporter.report(e1);
                return null;
            }
        }
    }

    /**
     * Returns the handler it stored, so the call can be used as an expression.
     */
    public static ResultHandler setHandler(AuthRequester authRequester, ResultHandler resultHandler) {
        try {
            authRequester.handler = resultHandler;
            return resultHandler;
        } catch (Throwable e) {
            try {
                ExceptionReporter.report(e);
                return null;
            } catch (Throwable e1) {
                ExceptionReporter.report(e1);
                return null;
            }
        }
    }

    /**
     * timeoutMillis is the timeout in milliseconds and type is passed on to the request manager. A previous
     * handler is replaced without being notified.
     */
    public void start(final Context context, int timeoutMillis, int type, TaskConfig taskConfig) {
        try {
            // A fresh handler on every call makes an earlier request's callback see a different
            // handler and drop its result.
            handler = new ResultHandler();
            handler.setConfig(taskConfig);
            try {
                // The previous executor, with any pending timeout, is stopped first, so only the
                // latest start() can time out.
                shutdownExecutor();
                executor = Executors.newScheduledThreadPool(1);
                // The timeout reports only if the handler is still set: with timeoutMillis 5000
                // and no response within 5 s, it reports the timeout and stops its own executor.
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (AuthRequester.this) {
                                if (handler != null) {
                                    EventTracker.track(context, "1005", "");
                                    handler.onError("请求超时");
                                    handler = null;
                                    shutdown(AuthRequester.this);
                                }
                            }
                        } catch (Throwable e) {
                            try {
                                ExceptionReporter.report(e);
                            } catch (Throwable e1) {
                                ExceptionReporter.report(e1);
                            }
                        }
                    }
                }, (long) timeoutMillis, TimeUnit.MILLISECONDS);
                // The request is sent after the timeout is scheduled, so the timeout covers the
                // whole request.
                requestAuth(context, type);
            } catch (Exception e) {
                SdkLogger.logError(e.getMessage());
            }
        } catch (Throwable e) {
            try {
                ExceptionReporter.report(e);
            } catch (Throwable e1) {
                ExceptionReporter.report(e1);
            }
        }
    }
}
