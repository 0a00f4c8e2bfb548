package cz.galrania.aaa_auto.client.response;

/**
 * Base of every API response. The parser sets the error flag when the body held no usable
 * payload; errors reported inside the payload leave it false.
 */
public class Response {

    private boolean mError;

    public Response() {
    }

    public boolean isError() {
        return mError;
    }

    public void setError(boolean error) {
        mError = error;
    }
}
