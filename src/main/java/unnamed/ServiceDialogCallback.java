/*
 * One-method callback through which a result string is handed back.
 */
package unnamed;

/**
 * Answer of the agreement dialog (MLSdkUtils.serviceDialog): "ok" when the user accepts.
 */
public interface ServiceDialogCallback {
    void onFinish(String result);
}
