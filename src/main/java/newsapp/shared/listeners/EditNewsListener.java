package newsapp.shared.listeners;

public interface EditNewsListener {
    void onStart();

    /**
     * status is "1" when the server answered; msgCode and message are the server's.
     */
    void onResult(String status, String msgCode, String message);
}
