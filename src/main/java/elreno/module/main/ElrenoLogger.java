/*
 * Routes status messages and errors to the user as styled toasts and, when debug logging is on, as
 * an indefinite snackbar whose SHOW action opens the full debug text in a dialog that can copy it
 * to the clipboard. Each public overload wraps its input (a Retrofit response, a throwable, a
 * Fan360Error or a plain string) in the nested ElrenoError and funnels into showErrorInternal.
 * There, an explicit message id takes precedence over a message string, and passing neither shows
 * no toast. ElrenoError builds its debug text lazily from whichever source it holds. StatusToast
 * keeps the most recent toast in static state so each new toast cancels the one before it.
 * shouldLogDebug returns false, so only the toast path runs.
 */
package elreno.module.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.melrera.fan360.error.Fan360Error;
import com.melrera.fan360.error.Fan360ErrorField;
import com.melrera.elreno.core.R;

import retrofit2.Response;

public final class ElrenoLogger {

    /**
     * Shows a short toast with the positive icon to the left of the text.
     */
    public static void showSuccess(Context context, int messageId) {
        ElrenoLogger.StatusToast.showSuccess(context, messageId);
    }

    public static void showSuccess(Context context, String message) {
        ElrenoLogger.StatusToast.showInfo(context, message);
    }

    public static void showInfo(Context context, int messageId) {
        ElrenoLogger.StatusToast.showInfo(context, messageId);
    }

    /**
     * Passes no error source, so only the generic error text is toasted and the debug path has
     * nothing to show.
     */
    public static void showOopsError(Context context) {
        showGenericError(context, (ElrenoError) null);
    }

    /**
     * The showGenericError overloads keep their source for debug output but always toast the fixed
     * status_msg_generic_error text.
     */
    public static void showGenericError(Context context, Fan360Error error) {
        showGenericError(context, new ElrenoError(error));
    }

    public static void showGenericError(Context context, Throwable throwable) {
        showGenericError(context, new ElrenoError(throwable));
    }

    public static void showGenericError(final Context context, Response<?> response) {
        showGenericError(context, new ElrenoError(response));
    }

    public static void showGenericError(Context context, String message) {
        showGenericError(context, new ElrenoError(message));
    }

    /**
     * The showPrettyError overloads pair an error source, used only for debug output, with the
     * user-facing text given as a string resource id or a literal string.
     */
    public static void showPrettyError(Context context, Fan360Error error, int messageId) {
        showPrettyError(context, new ElrenoError(error), messageId);
    }

    /**
     * Toasts the message of the first entry in error.fields and ignores any further entries; with
     * no fields it falls back to the generic text. The error must not be null, since its fields
     * are read before any check.
     */
    public static void showPrettyError(Context context, Fan360Error error) {
        if (error.fields != null && !error.fields.isEmpty()) {
            showPrettyError(context, error, error.fields.get(0).message);
        } else {
            showGenericError(context, error);
        }
    }

    private static void showPrettyError(Context context, Fan360Error error, String message) {
        showPrettyError(context, new ElrenoError(error), message);
    }

    public static void showPrettyError(final Context context, Throwable throwable, int messageId) {
        showPrettyError(context, new ElrenoError(throwable), messageId);
    }

    public static void showPrettyError(final Context context, Throwable throwable, String message) {
        showPrettyError(context, new ElrenoError(throwable), message);
    }

    public static void showPrettyError(final Context context, Response<?> response, int messageId) {
        showPrettyError(context, new ElrenoError(response), messageId);
    }

    public static void showPrettyError(final Context context, int messageId) {
        showPrettyError(context, (ElrenoError) null, messageId);
    }

    public static void showPrettyError(final Context context, String message) {
        showPrettyError(context, (ElrenoError) null, message);
    }

    /**
     * The first string is only wrapped as debug text, while the second is what the user sees in
     * the toast.
     */
    public static void showPrettyError(final Context context, String debugMessage, String errorMessage) {
        showPrettyError(context, new ElrenoError(debugMessage), errorMessage);
    }

    public static void showPrettyError(final Context context, String debugMessage, int errorMessage) {
        showPrettyError(context, new ElrenoError(debugMessage), errorMessage);
    }

    /**
     * The showDebugMessage overloads pass 0 as the message id, which showErrorInternal treats as
     * no message, so they never toast and can only show something through the debug snackbar or
     * log.
     */
    public static void showDebugMessage(final Context context, elreno.service.ElrenoError error) {
        showPrettyError(context, error, 0);
    }

    public static void showDebugMessage(final Context context, Throwable error) {
        showPrettyError(context, error, 0);
    }

    public static void showDebugMessage(final Context context, Response<?> response) {
        showPrettyError(context, response, 0);
    }

    /**
     * Resolves to the String and int overload, so the text becomes ElrenoError's message and is
     * reported through the last fallback branch of getDebugMessage.
     */
    public static void showDebugMessage(final Context context, String message) {
        showPrettyError(context, message, 0);
    }

    private static void showGenericError(Context context, ElrenoError error) {
        showPrettyError(context, error, R.string.status_msg_generic_error);
    }

    private static void showPrettyError(Context context, ElrenoError error, String message) {
        showErrorInternal(context, error, 0, message);
    }

    private static void showPrettyError(Context context, ElrenoError error, int messageId) {
        showErrorInternal(context, error, messageId, null);
    }

    /**
     * Two independent outputs: first the debug snackbar and log entry when shouldLogDebug allows
     * and there is debug text, then the toast. A nonzero messageId wins over message; with 0 and
     * an empty or null message no toast is shown, as for showDebugMessage(context, "x"), which
     * arrives with messageId 0 and message null.
     */
    private static void showErrorInternal(Context context, ElrenoError error, int messageId, String message) {
        if (shouldLogDebug(context)) {
            if (error != null && !TextUtils.isEmpty(error.getDebugMessage())) {
                // A Snackbar needs an activity's view hierarchy, so a non-Activity context gets
                // only the log output.
                if (context instanceof Activity) {
                    Snackbar bar = ElrenoSnackBar.make(((Activity) context), error.getDebugMessage(), Snackbar.LENGTH_INDEFINITE);
                    bar.setAction("SHOW", getShowClickedListener(context, error.getDebugMessage()));
                    bar.show();
                }
                error.printStackTrace();
            }
        } // if not debug, only print the status toast (below)

        if (messageId != 0) {
            StatusToast.showError(context, messageId);
        } else if (!TextUtils.isEmpty(message)) {
            StatusToast.showError(context, message);
        }
    }

    /**
     * The listener opens an AlertDialog with the full debug text and a Copy button.
     */
    private static View.OnClickListener getShowClickedListener(final Context context, final String message) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message);
                builder.setPositiveButton("Copy", getCopyClickedListener(context, message));
                builder.show();
            }
        };
    }

    private static DialogInterface.OnClickListener getCopyClickedListener(final Context context, final String message) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the text as plain-text clip data labelled "elreno error", replacing
                // whatever was on the clipboard.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("elreno error", message));
            }
        };
    }

    /**
     * Returns false for every context, so the snackbar and log branch of showErrorInternal does
     * not run.
     */
    private static boolean shouldLogDebug(Context context) {
        return false;
    }

    /**
     * Holds one error source. Each constructor sets exactly one field, and getDebugMessage checks
     * them in the order response, throwable, Fan360Error, message.
     */
    private static class ElrenoError {
        Throwable throwable;
        Response<?> response;
        Fan360Error error;
        private String debugMessage;
        private String message;

        ElrenoError(Response<?> response) {
            this.response = response;
        }

        ElrenoError(Throwable throwable) {
            this.throwable = throwable;
        }

        ElrenoError(Fan360Error error) {
            this.error = error;
        }

        public ElrenoError(String message) {
            this.message = message;
        }

        /**
         * Builds the text once and caches it in debugMessage, so later calls return the same
         * string, stack listing included, without rebuilding it.
         */
        String getDebugMessage() {
            if (!TextUtils.isEmpty(debugMessage)) {
                return debugMessage;
            }

            if (response != null) {
                // Reading the error body can throw, including when errorBody() returns null, and
                // the catch then keeps just the status line. Example: code 404, message Not Found
                // and body {} give 404 : Not Found, a new line, then {}.
                try {
                    debugMessage = response.code() + " : " + response.message() + "\n" + response.errorBody().string();
                } catch (Exception ignored) {
                    debugMessage = response.code() + " : " + response.message();
                }
            } else if (throwable != null) {
                // getLocalizedMessage can return null; then no stack listing is appended and null
                // is returned.
                debugMessage = throwable.getLocalizedMessage();
            } else if (error != null) {
                // Example: type VALIDATION, message Bad and one field with errorType EMAIL and
                // message invalid give VALIDATION: Bad, then a new line with EMAIL: invalid.
                debugMessage = "";
                if (error.type != null) {
                    debugMessage = error.type + ": ";
                }

                if (!TextUtils.isEmpty(error.message)) {
                    debugMessage += error.message;
                }

                if (error.fields != null && !error.fields.isEmpty()) {
                    for (Fan360ErrorField fields : error.fields) {
                        debugMessage += "\n";
                        if (fields.errorType != null) {
                            debugMessage += fields.errorType + ": ";
                        }

                        debugMessage += fields.message;
                    }
                }
            } else if (!TextUtils.isEmpty(message)) {
                debugMessage = message;
            }

            // Empty or null results are returned unchanged, which lets showErrorInternal's isEmpty
            // test skip the snackbar.
            if (!TextUtils.isEmpty(debugMessage)) {
                debugMessage += "\n" + createFakeStackTrace();
            }
            return debugMessage;
        }

        /**
         * Lists frames as lines of the form at class(File#method:line). For a throwable every
         * frame of its own trace is listed. Otherwise the current thread's trace is used, and
         * frames are skipped until the first ElrenoLogger frame, so the listing starts at the
         * logger's caller.
         */
        private String createFakeStackTrace() {
            StackTraceElement[] elements;
            if (throwable != null) {
                elements = throwable.getStackTrace();
            } else {
                elements = Thread.currentThread().getStackTrace();
            }

            boolean foundCurrentStackElement = throwable != null;

            String debugMessage = "";
            for (StackTraceElement el : elements) {
                boolean elementIsThisClass = false;
                // contains also matches nested classes such as ElrenoLogger$ElrenoError, so all
                // logger frames are left out.
                if (el.getClassName().contains(ElrenoLogger.class.getName())) {
                    elementIsThisClass = true;
                    foundCurrentStackElement = true;
                }

                if (foundCurrentStackElement && !elementIsThisClass) {
                    String at = "\n       at " + el.getClassName();
                    String lineNum = "(" + el.getFileName() + "#" + el.getMethodName() + ":" + el.getLineNumber() + ")";
                    debugMessage += at + lineNum;
                }
            }
            return debugMessage;
        }

        /**
         * Without a throwable, the built debug text is logged at error level under the
         * AndroidRuntime tag.
         */
        public void printStackTrace() {
            if (throwable != null) {
                throwable.printStackTrace();
            } else {
                Log.e("AndroidRuntime", getDebugMessage());
            }
        }
    }

    /**
     * Keeps the last shown toast in static fields so a new toast cancels the previous one instead
     * of queuing behind it.
     */
    private static final class StatusToast {

        private static Toast mLastToast = null;

        /**
         * Created without a looper argument, so it binds to the looper of the thread that first
         * initializes StatusToast; that first use must come from a looper thread such as the main
         * thread.
         */
        private static Handler mHandler = new Handler();
        /**
         * Releases the saved toast, and with it its context, 5 seconds after it was stored.
         */
        private static Runnable mClearReferencesRunnable = new Runnable() {
            @Override
            public void run() {
                mLastToast = null;
            }
        };

        static void showSuccess(Context context, int messageId) {
            makeStatusToast(context, StatusType.SUCCESS, messageId, Toast.LENGTH_SHORT).show();
        }

        static void showError(Context context, String message) {
            makeStatusToast(context, StatusType.ERROR, message, Toast.LENGTH_LONG).show();
        }

        static void showError(Context context, int messageId) {
            makeStatusToast(context, StatusType.ERROR, messageId, Toast.LENGTH_LONG).show();
        }

        static void showInfo(Context context, String message) {
            makeStatusToast(context, StatusType.NONE, message, Toast.LENGTH_SHORT).show();
        }

        static void showInfo(Context context, int messageId) {
            makeStatusToast(context, StatusType.NONE, messageId, Toast.LENGTH_SHORT).show();
        }

        static Toast makeStatusToast(Context context, StatusType type, String message, int length) {
            final Toast toast = Toast.makeText(context, message, length);
            makeStatusToast(context, toast, type);
            return toast;
        }

        static Toast makeStatusToast(Context context, StatusType type, int messageId, int length) {
            final Toast toast = Toast.makeText(context, messageId, length);
            makeStatusToast(context, toast, type);
            return toast;
        }

        /**
         * Cancels the previous toast first, then puts the type's icon to the left of the message
         * TextView. If that TextView is missing, the toast is returned unstyled and is not saved,
         * so the next toast will not cancel it.
         */
        private static Toast makeStatusToast(Context context, Toast toast, StatusType type) {
            cancel();
            final ViewGroup view = (ViewGroup) toast.getView();
            final TextView toastText = (TextView) view.findViewById(android.R.id.message);
            if (toastText == null) {
                return toast;
            }

            toastText.setGravity(Gravity.CENTER_VERTICAL);
            // Gap between icon and text, in pixels.
            toastText.setCompoundDrawablePadding(15);

            switch (type) {
                case ERROR:
                    toastText.setCompoundDrawablesWithIntrinsicBounds(
                            context.getResources().getDrawable(R.drawable.alert_negative_icon),
                            null, null, null);
                    break;
                case SUCCESS:
                    toastText.setCompoundDrawablesWithIntrinsicBounds(
                            context.getResources().getDrawable(R.drawable.alert_positive_icon),
                            null, null, null);
                    break;
                case NONE:
                default:
                    break;
            }
            // save this toast
            mLastToast = toast;
            // cancel removed any earlier clear callback, so at most one pending clear tracks the
            // current toast.
            mHandler.postDelayed(mClearReferencesRunnable, 5000); // 5 seconds
            return toast;
        }

        /**
         * Acts only when a toast is held; the field itself is overwritten by the next saved toast
         * or cleared by the callback.
         */
        static void cancel() {
            if (mLastToast != null) {
                mLastToast.cancel();
                mHandler.removeCallbacks(mClearReferencesRunnable);
            }
        }

        public enum StatusType {
            NONE, SUCCESS, ERROR
        }
    }
}
