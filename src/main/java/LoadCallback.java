/**
 * Receives one of three load outcomes: success, cancellation, or an error.
 */
interface LoadCallback {
      void onSuccess();

      void onCancel();

      void onError(Exception error);
}
