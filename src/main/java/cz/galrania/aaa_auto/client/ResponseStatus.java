package cz.galrania.aaa_auto.client;

/**
 * HTTP status of a finished call. The code stays -1 when the connection gave none.
 */
public class ResponseStatus {

    private int mStatusCode = -1;

    private String mStatusMessage;

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        mStatusMessage = statusMessage;
    }
}
